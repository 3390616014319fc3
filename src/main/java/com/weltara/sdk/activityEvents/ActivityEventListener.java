/*
 * Passes activity results out to registered listeners. Registration adds to one static list under
 * the class lock. onActivityResult copies that list under the same lock, then calls each listener
 * outside it.
 */
package com.weltara.sdk.activityEvents;

import android.content.Intent;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity hands every activity result to onActivityResult, which passes it on to each
 * registered listener. A listener registered twice is kept once.
 */
public class ActivityEventListener {
    private static final String TAG = "ActivityEventListener";

    private static final List<IOnActivityResult> mOnActivityResultListeners = new ArrayList<IOnActivityResult>();

    public static synchronized void RegisterOnActivityResult(IOnActivityResult listener) {
        if (listener != null && !mOnActivityResultListeners.contains(listener)) {
            mOnActivityResultListeners.add(listener);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<IOnActivityResult> listeners;
        synchronized (ActivityEventListener.class) {
            // Because of the copy, a listener can register another listener during a callback
            // without a ConcurrentModificationException, and the lock stays free while callbacks
            // run.
            listeners = new ArrayList<IOnActivityResult>(mOnActivityResultListeners);
        }
        for (IOnActivityResult listener : listeners) {
            try {
                // A listener that throws is only logged, and only in debug mode, so the rest of
                // the listeners still get the result.
                listener.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                if (Utile.isDebug())
                    Utile.LogError(TAG, "onActivityResult, Throwable: " + e.toString());
            }
        }
    }
}
