/*
 * Stand-in for the Unity engine's player (the game host, not available here): the activity the
 * game runs in, and UnitySendMessage, which logs each message as one line under the tag "Unity",
 * "gameObject.method(message)", for a run to show and a test to read back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
