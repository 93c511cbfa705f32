// Stand-in for the interstitial ad SDK: no ad network is reachable here; callers override the
// callbacks they need.
package unnamed;

public abstract class StartAppListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
