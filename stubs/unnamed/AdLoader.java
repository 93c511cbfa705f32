// Stand-in for the banner ad loader: no ad network is reachable here, so no banner ever loads and
// both banner views are left empty.
package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AdLoader {

    public AdLoader(Activity activity) {
    }

    public void loadBanner(LinearLayout facebookBanner, FrameLayout adContainer, AdSizeHelper size) {
        if (facebookBanner != null) {
            facebookBanner.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }
}
