package com.weltara.sdk.activityEvents;

import android.content.Intent;

/**
 * Receives the host activity's results once registered with ActivityEventListener.
 */
public interface IOnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
