// Stand-in for the interstitial ad SDK: no ad network is reachable here; a request carries no
// data.
package unnamed;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
