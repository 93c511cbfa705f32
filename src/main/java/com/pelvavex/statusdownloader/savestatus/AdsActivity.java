/*
 * Offers a one-time purchase that turns ads off. The remove button asks BillingClient to buy
 * REMOVE_ADS_SKU, and the listener's answer picks between recording the removal in Preference and
 * showing a failure toast. The back button only finishes the activity.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.savestatus.statusdownloader.savestatus.R;

import unnamed.BillingClient;

/**
 * "Remove ads": asks the billing service for the purchase; a paid answer records ads removed.
 */
public class AdsActivity extends AppCompatActivity {

    /**
     * Product id passed to BillingClient.purchase on every tap of the remove button.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.remove_ads_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AdsActivity.this is passed explicitly, because inside the anonymous listener
                // plain this is the listener. Each tap sends a new purchase request.
                BillingClient.getInstance().purchase(AdsActivity.this, REMOVE_ADS_SKU, new BillingClient.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        if (paid) {
                            // Stores the flag and also sets Preference.adsEnabled to false, so
                            // later ad checks see the change without a restart.
                            Preference.setAdsRemoved(true);
                            Toast.makeText(AdsActivity.this, "Ads removed", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AdsActivity.this, "The purchase did not go through", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
