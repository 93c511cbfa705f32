/*
 * Shows a full-screen splash, loads ad placement IDs from a remote config, and then opens
 * StartActivity, trying one interstitial network after another on the way. onCreate checks
 * connectivity. If online, fetchAdConfig POSTs the package name to the URL returned by
 * stringFromJNI and copies the fields of the first result object into public static IDs that other
 * screens read. It then starts the chain: showAdmobInterstitial, then showFacebookInterstitial
 * when that fails to load, then showAppnextInterstitial on error. Each step ends in
 * openMainAndFinish once an ad is closed, fails or is skipped. isActivityVisible, kept by the
 * lifecycle callbacks, stops an ad from being shown after the user has left the screen.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.savestatus.statusdownloader.savestatus.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StartAppListener;
import unnamed.AdRequest;
import unnamed.StartAppAd;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import unnamed.AdsInitializer;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class SplshActivity extends Activity {

    /**
     * Volley queue created in onCreate and stopped in onDestroy; it carries the single config
     * request.
     */
    public RequestQueue requestQueue;
    /**
     * True from onStart until onPause, onStop or onDestroy. Each loaded callback checks it, so an
     * ad that finishes loading after the user has left opens StartActivity instead of being shown.
     */
    public boolean isActivityVisible = true;
    static {
        // Runs when the class loads, so the library behind stringFromJNI and moreapp is present
        // before onCreate calls either of them.
        System.loadLibrary("native-lib");
    }


    /**
     * Static so screens opened later can still read them after this activity finishes.
     * fetchAdConfig fills them; those without a default below stay null until a config response is
     * parsed.
     */
    public static String fbNativeId,admobNativeId,appnextNativeId,moreAppUrl,fbInterstitialId,admobBannerId,admobInterstitialId,appnextInterstitialId,appnextBannerId,admobRewardId,fbNativeBannerId;
    public static String privacyPolicyUrl = "";
    public static String admobAppId = "";

    static {
        // "NA" is the value each show method compares against. A placement left at "NA" skips its
        // load and goes straight to openMainAndFinish.
        fbInterstitialId = "NA";
        admobBannerId = "NA";
        admobInterstitialId = "NA";
        appnextInterstitialId = "NA";
        appnextBannerId = "NA";
        admobRewardId = "NA";
    }

    /**
     * Static entry used once the config is in; it simply starts the chain at its first step with
     * the given intent.
     */
    public static void navigateTo(SplshActivity splshActivity, Intent intent) {
        splshActivity.showAdmobInterstitial(intent);
    }

    /**
     * Decides whether the config request is attempted at all. A null active network counts as
     * offline, and a connection that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // Second ad in the chain; on error falls back to Appnext.
    public void showFacebookInterstitial(final Intent intent) {

        try {
            // Uses the placement ID from the config. If it is still "NA", the check further down
            // skips loading.
            final InterstitialAd fbInterstitial = new InterstitialAd(this,fbInterstitialId);
            InterstitialAdListener fbInterstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the shown ad ends the chain at the intended screen.
                    openMainAndFinish(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A Facebook error moves on to the last network, passing the same intent so
                    // the final destination does not change.
                    showAppnextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Shows only if the ad is ready and the splash is still visible. Otherwise it
                    // navigates at once, so a late load cannot pop up over another screen.
                    if (fbInterstitial.isAdLoaded() && isActivityVisible) {
                        fbInterstitial.show();
                    } else {
                        openMainAndFinish(intent);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // The listener must be attached before loadAd, because navigation only happens from
            // its callbacks.
            fbInterstitial.buildLoadAdConfig().withAdListener(fbInterstitialAdListener);
            if (!fbInterstitial.getPlacementId().equals("NA")){
                fbInterstitial.loadAd();
            } else {
                openMainAndFinish(intent);
            }

        } catch (Exception e) {
            // A setup exception ends the chain here rather than trying the next network.
            openMainAndFinish(intent);
            e.printStackTrace();
        }
    }

    // First ad in the chain; on load failure falls back to Facebook.
    public final void showAdmobInterstitial(final Intent intent) {
        try {
            // The request is built up front but is only used when the unit ID below is not "NA".
            final AdRequest adRequest = new AdRequest.Builder().build();
            final StartAppAd startAppAd = new StartAppAd(this);

            startAppAd.setAdListener(new StartAppListener() {
                @Override
                public void onAdLoaded() {
                    // Same readiness and visibility guard as the other two networks.
                    if (startAppAd.isLoaded() && isActivityVisible) {
                        startAppAd.show();
                    }else {
                        openMainAndFinish(intent);
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {
                    // After the first ad closes, the chain stops and the main screen opens.
                    openMainAndFinish(intent);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A load failure hands the same intent to the second network.
                    showFacebookInterstitial(intent);
                }
            });



           // Uses the interstitial unit from the config, or "NA" if the config never set it.
           startAppAd.setAdUnitId(admobInterstitialId);
           if (!startAppAd.getAdUnitId().equals("NA")){
             startAppAd.loadAd(adRequest);
           }else {
               openMainAndFinish(intent);
           }

        } catch (Exception e) {
            openMainAndFinish(intent);
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if the feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splsh_screen);

        requestQueue = Volley.newRequestQueue(this);
        // The native result is stored statically so other screens can use it.
        moreAppUrl = moreapp();

        if (isNetworkAvailable()) {
            fetchAdConfig();
        } else {
            // Offline path: no config and no ads. After an 1800 ms delay it opens StartActivity
            // with the "ads" extra and finishes.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplshActivity.this, StartActivity.class);
                    intent.putExtra("ads", "ads");
                    startActivity(intent);
                    finish();
                }
            }, 1800);
        }

    }



    @Override
    public void onDestroy() {

        super.onDestroy();
        isActivityVisible = false;
        // Stops request dispatch so the config response is not handled after the activity is
        // destroyed.
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }


    @Override
    public void onStart() {
        // Set before super.onStart so the flag is already true when the screen becomes visible
        // again.
        isActivityVisible = true;
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        isActivityVisible = false;
    }


    /**
     * Sends the config request. Success stores the IDs and either skips or starts the ad chain;
     * every error path ends at StartActivity with the "ads" extra.
     */
    public void fetchAdConfig() {

        // getParams below supplies the form body of the POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                stringFromJNI(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Any missing key throws JSONException before the navigation below runs.
                        // In that case, as with an empty array, the catch opens the main screen.
                        JSONArray jsonResult = jsonObj.getJSONArray("result");

                        // Every field is read from element 0 of "result". The key strings must
                        // match the server's keys exactly, including "admob_ineterstitial".
                        admobAppId = jsonResult.getJSONObject(0).getString("admob_appid");
                        admobBannerId = jsonResult.getJSONObject(0).getString("admob_banner");
                        admobInterstitialId = jsonResult.getJSONObject(0).getString("admob_ineterstitial");
                        admobNativeId = jsonResult.getJSONObject(0).getString("admob_native");
                        fbNativeId = jsonResult.getJSONObject(0).getString("fb_native");
                        fbInterstitialId = jsonResult.getJSONObject(0).getString("fb_interstitial");
                        fbNativeBannerId = jsonResult.getJSONObject(0).getString("fb_nativeBanner");

                        appnextBannerId = jsonResult.getJSONObject(0).getString("appnext_banner");
                        appnextInterstitialId = jsonResult.getJSONObject(0).getString("appnext_inter");
                        appnextNativeId = jsonResult.getJSONObject(0).getString("appnext_native");

                        privacyPolicyUrl = jsonResult.getJSONObject(0).getString("privacy_policy");
                        admobRewardId = jsonResult.getJSONObject(0).getString("admob_reward");

                        if (!response.equals("")){
                            // The ad SDK is initialized with the fetched app ID before the chain
                            // loads its first ad.
                            AdsInitializer.initialize(SplshActivity.this, admobAppId);
                            Intent intent = new Intent(SplshActivity.this, StartActivity.class);
                            intent.putExtra("ads", "ads");
                            // When Preference reports that ads are removed, the main screen opens
                            // directly with no interstitial.
                            if (Preference.isAdsRemoved()) {
                                openMainAndFinish(intent);
                            } else {
                                navigateTo(SplshActivity.this, intent);
                            }
                        }else {
                            final Handler handler = new Handler();
                            // This delayed branch starts StartActivity without the "ads" extra,
                            // unlike the other exits.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplshActivity.this, StartActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Intent intent = new Intent(SplshActivity.this, StartActivity.class);
                        intent.putExtra("ads", "ads");
                        openMainAndFinish(intent);
                    }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // No config, as on the offline path: the main screen opens without the ad chain.
                Intent intent = new Intent(SplshActivity.this, StartActivity.class);
                intent.putExtra("ads", "ads");
                openMainAndFinish(intent);
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // The only form field sent is the package name, under the key "app_package".
                Map<String, String> params = new HashMap<>();
                params.put("app_package",getPackageName());
                return params;
            }
        };
        // Runs asynchronously; Volley delivers onResponse and onErrorResponse on the main thread,
        // so the UI calls in them are allowed.
        requestQueue.add(stringRequest);
    }


    // Last ad in the chain; any failure continues to the main screen.
    public void showAppnextInterstitial(final Intent intent) {
        try {

            // Uses the Appnext placement from the config; "NA" skips the load below.
            final Interstitial appnextInterstitial = new Interstitial(this,appnextInterstitialId);
            appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s) {

                    // Readiness and visibility guard, as in the earlier steps.
                    if (appnextInterstitial.isAdLoaded() && isActivityVisible) {
                        appnextInterstitial.showAd();
                    } else {
                        openMainAndFinish(intent);
                    }

                }
            });

            appnextInterstitial.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {

                }
            });

            appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {

                }
            });

            appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    openMainAndFinish(intent);
                }
            });

            appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    // An error here has no further fallback; the main screen opens.
                    openMainAndFinish(intent);
                }
            });

            if (!appnextInterstitial.getPlacementID().equals("NA")) {
                appnextInterstitial.loadAd();
            } else {
                openMainAndFinish(intent);
            }

        }catch (Exception e){
            openMainAndFinish(intent);
            e.printStackTrace();
        }

    }

    /**
     * Common exit of the chain and of the error paths. finish removes the splash from the back
     * stack, so Back from StartActivity does not return here.
     */
    public void openMainAndFinish(Intent intent) {

        startActivity(intent);
        finish();
    }
    /**
     * Its return value is used as the URL of the config POST.
     */
    public native String stringFromJNI();
    /**
     * Its return value is stored in moreAppUrl.
     */
    public native String moreapp();

}
