// Stand-in for the banner ad SDK's adaptive size: no ad network is reachable here; it only holds
// the requested width.
package unnamed;

import android.content.Context;

public final class AdSizeHelper {

    /** The banner width in dp that the caller asked for. */
    private final int widthDp;

    private AdSizeHelper(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSizeHelper forWidth(Context context, int widthDp) {
        return new AdSizeHelper(widthDp);
    }
}
