// Stand-in for the interstitial ad SDK: no ad network is reachable here, so every load reports
// "no fill" through the listener and nothing is ever shown.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {

    /** Error code passed to onAdFailedToLoad when no ad is available. */
    private static final int ERROR_NO_FILL = 3;

    private StartAppListener listener;
    private String adUnitId;

    public StartAppAd(Context context) {
    }

    public void setAdListener(StartAppListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Posts a "no fill" failure to the main thread; the listener is read when it is delivered. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StartAppListener current = listener;
                if (current != null) {
                    current.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
