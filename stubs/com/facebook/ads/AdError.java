// Stand-in for the Facebook Audience Network SDK: no ad network is reachable here; the only error
// ever reported is NO_FILL.
package com.facebook.ads;

public class AdError {

    /** Reported by every load, since no ad is ever available. */
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
