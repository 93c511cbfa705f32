package unnamed;

import android.content.Context;

/**
 * Boolean flags kept in SharedPreferences, such as whether the reels service should run.
 */
public class ServicePrefs {

    private static final String PREFS_NAME = "service_prefs";

    public static void putBoolean(Context context, boolean value, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
