/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): listener.
 */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
