// Stand-in for the ad manager: no ad network is reachable here, so there is never an ad to show.
package unnamed;

import android.content.Context;

public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void showAd(Context context) {
    }
}
