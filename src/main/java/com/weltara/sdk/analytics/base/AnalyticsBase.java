/*
 * Base class for an analytics service. It holds a Context and the listener that subclasses call
 * back through mAnalyticsListener. Init, event tracking, lifecycle and broadcast handling are left
 * to each subclass.
 */
package com.weltara.sdk.analytics.base;

import android.content.Context;
import android.content.Intent;

import com.weltara.sdk.Utile;

import java.util.HashMap;

/**
 * Common surface of the analytics services: the game calls these, and each service reports back
 * to mAnalyticsListener.
 */
public abstract class AnalyticsBase {
    private static final String TAG = "AnalyticsBase";

    /**
     * This field is only set through setContext. Init receives its own Context argument, so
     * whether the two match is up to the subclass.
     */
    private Context mContext = null;
    protected IAnalyticsListener mAnalyticsListener = null;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebug() {
        return Utile.isDebug();
    }

    public void setListener(IAnalyticsListener listener) {
        mAnalyticsListener = listener;
    }

    /**
     * The base version stores nothing. It only logs the map when debug is on.
     */
    public void setUserInfo(HashMap<String, Object> parameters) {
        if (isDebug())
            Utile.LogDebug(TAG, "setUserInfo, " + parameters);
    }

    public abstract void init(Context c, HashMap<String, Object> parameters);

    public abstract void setExtraParams(HashMap<String, Object> parameters);

    public abstract void trackEvent(String eventName, HashMap<String, Object> params);

    public abstract void onReceive(Context c, Intent intent);

    public abstract void resume();

    public abstract void pause();

    public abstract String getSDKVersion();
}
