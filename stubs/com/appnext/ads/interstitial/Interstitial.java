// Stand-in for the Appnext SDK: no ad network is reachable here, so every load reports "No Ads"
// through the error callback and nothing is ever shown.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {

    private final String placementId;
    private OnAdLoaded loadedCallback;
    private OnAdOpened openedCallback;
    private OnAdClicked clickedCallback;
    private OnAdClosed closedCallback;
    private OnAdError errorCallback;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        loadedCallback = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        openedCallback = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        clickedCallback = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        closedCallback = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        errorCallback = callback;
    }

    public String getPlacementID() {
        return placementId;
    }

    /** Posts "No Ads" to the main thread; the error callback is read when it is delivered. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnAdError current = errorCallback;
                if (current != null) {
                    current.adError("No Ads");
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void showAd() {
    }
}
