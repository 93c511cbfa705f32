package com.pelvavex.statusdownloader.savestatus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences, so they survive a restart. SaverApplication hands it
 * the application context once at start.
 */
public class Preference {

    /** True unless the user has removed ads. */
    public static boolean adsEnabled = true;

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("status_saver", Context.MODE_PRIVATE);
        adsEnabled = !isAdsRemoved();
    }

    public static boolean isAdsRemoved() {
        return prefs.getBoolean("ads_removed", false);
    }

    public static void setAdsRemoved(boolean removed) {
        prefs.edit().putBoolean("ads_removed", removed).apply();
        adsEnabled = !removed;
    }

    /** "on" or "off"; "off" by default. */
    public static String getAutoSave() {
        return prefs.getString("auto_save", "off");
    }

    public static void setAutoSave(String value) {
        prefs.edit().putString("auto_save", value).apply();
    }

    /** "on" or "off"; "off" by default. */
    public static String getAutoDelete() {
        return prefs.getString("auto_delete", "off");
    }

    public static void setAutoDelete(String value) {
        prefs.edit().putString("auto_delete", value).apply();
    }
}
