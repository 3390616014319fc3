/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): listener.
 */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
