// Stand-in for the Appnext SDK callbacks: no ad network is reachable here.
package com.appnext.core.callbacks;

public interface OnAdClicked {

    void adClicked();
}
