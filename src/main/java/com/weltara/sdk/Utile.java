/*
 * Holds the SDK's debug flag and thin wrappers over Android's Log. Each one-argument method logs
 * under the shared tag, and each two-argument method logs under the caller's tag. Callers check
 * isDebug before they log. DEBUG is a compile-time constant set to true.
 */
package com.weltara.sdk;

import android.util.Log;

/**
 * Shared debug switch and logging for the SDK's classes.
 */
public class Utile {
    private static final String TAG = "WeltaraSDK";

    private static final boolean DEBUG = true;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void LogDebug(String msg) {
        LogDebug(TAG, msg);
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogWarn(String msg) {
        LogWarn(TAG, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String msg) {
        LogError(TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
