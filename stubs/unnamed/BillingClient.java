// Stand-in for the billing service behind the "remove ads" screen: no store is reachable here, so
// every purchase answers unpaid. Tests may install a subclass that overrides isPurchased.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static BillingClient instance = new BillingClient();

    public static synchronized BillingClient getInstance() {
        return instance;
    }

    /** Installs the client getInstance returns; null restores the unpaid default. */
    public static synchronized void setInstance(BillingClient client) {
        instance = client != null ? client : new BillingClient();
    }

    protected boolean isPurchased(String sku) {
        return false;
    }

    /** Posts the result to the main thread after this call returns. */
    public void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseResult(isPurchased(sku));
                }
            }
        });
    }
}
