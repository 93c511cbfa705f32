// Stand-in for the Facebook Audience Network SDK: no ad network is reachable here; this is the
// type passed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
