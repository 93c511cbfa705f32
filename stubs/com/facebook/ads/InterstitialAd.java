// Stand-in for the Facebook Audience Network SDK: no ad network is reachable here, so every load
// reports a no-fill error through the attached listener and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** The returned config attaches its listener to this ad. */
    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Posts a no-fill error to the main thread; the listener is read when it is delivered. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener current = listener;
                if (current != null) {
                    current.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }

    public class LoadConfig {

        public LoadConfig withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }
    }
}
