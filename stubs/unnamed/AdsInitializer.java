// Stand-in for the ad SDK initializer: no ad network is reachable here, so there is nothing to
// initialize.
package unnamed;

import android.content.Context;

public final class AdsInitializer {

    private AdsInitializer() {
    }

    public static void initialize(Context context, String appId) {
    }
}
