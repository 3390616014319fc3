/*
 * Stand-in for Adjust's optional OAID module (an ad-attribution service; see Adjust). OAID is a
 * device id of Chinese Android builds; this machine has no provider, so nothing is read.
 */
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    public static void readOaid(Context context) {
    }
}
