/*
 * Adapts the Adjust attribution SDK to the AnalyticsBase interface as a lazily created singleton.
 * init only reads and keeps the Adjust app token. The SDK is built and started later, in
 * setUserInfo, once an accountID arrives, using that token, the debug flag and any Facebook app id
 * given through setExtraParams. Before starting, setUserInfo registers Adjust callbacks that turn
 * each session, event, attribution and deep link result into a JSON string for the host listener,
 * so setListener has to be called first for those callbacks to exist. trackEvent, resume, pause
 * and onReceive pass straight through to the static Adjust API, and GetReportData reads back
 * attribution fields saved by the callback.
 */
package com.weltara.sdk.analytics.adjust;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;
import com.weltara.sdk.tools.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAdjust extends AnalyticsBase {
    private final String TAG = "ShareAdjust";

    private static ShareAdjust mInstance = null;
    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner one stops two threads that both saw null from each creating an instance.
     */
    public static ShareAdjust getInstance() {
        if (null == mInstance) {
            synchronized (ShareAdjust.class) {
                if (null == mInstance) {
                    mInstance = new ShareAdjust();
                }
            }
        }
        return mInstance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private String appId = null;
    /**
     * Set by setExtraParams from its own "app_id" entry, which is distinct from the Adjust token
     * that init reads under the same key name in its map. It is applied to the config only if
     * non-empty when setUserInfo starts the SDK.
     */
    private String facebookAppId = null;
    /**
     * Built once, on the first start, and then kept, so a later start reuses it with a refreshed
     * log level, Facebook id and listeners.
     */
    private AdjustConfig mAdjustConfig = null;
    /**
     * Filled lazily by the attribution callback with network, campaign, adgroup and creative, and
     * read by GetReportData. It stays null until the first attribution arrives.
     */
    private HashMap<String, String> mapReportData = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private ShareAdjust() { }
    @Override
    public void init(Context c, HashMap<String, Object> parameters) {
        // With a missing or empty map nothing is stored. appId then stays null, so setUserInfo
        // later stops at its appId check and Adjust is never started.
        if(parameters != null && !parameters.isEmpty()) {
            setContext(c);
            try {
                // An "Enabled" value of "0" or "false" returns before appId is read, which
                // disables the integration for the rest of the run in the same way. Any other
                // value, or a failure while reading it, falls through to the token lookup.
                if (parameters.containsKey("Enabled")) {
                    String enabled = parameters.get("Enabled").toString();
                    if(enabled.equals("0") || enabled.equals("false")) {
                        if(isDebug())
                            Log.w(TAG, "init, Enabled: " + enabled);
                        return;
                    }
                }
            } catch (Throwable ignored) { }
            try {
                // Reset to empty first, so a missing key leaves "" rather than an earlier token.
                // "app_id" wins over "AppId" when both exist. An empty result is only logged, and
                // setUserInfo then declines to start Adjust.
                appId = "";
                if(parameters.containsKey("app_id")) {
                    appId = parameters.get("app_id").toString();
                }
                else if(parameters.containsKey("AppId")) {
                    appId = parameters.get("AppId").toString();
                }
                if(appId == null || appId.isEmpty()) {
                    if (isDebug())
                        Log.e(TAG, "init, appId is null or empty");
                }
            } catch (Throwable e) {
                if(isDebug())
                    Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
        else {
            if(isDebug())
                Log.e(TAG, "init, parameters is null or empty");
        }
    }

    @Override
    public void setExtraParams(HashMap<String, Object> parameters) {
        // Only the "app_id" entry is kept. It takes effect on the next SDK start in setUserInfo,
        // so calling this after the start changes nothing.
        if(parameters.containsKey("app_id")) {
            facebookAppId = (String)parameters.get("app_id");
            Log.e(TAG, "setExtraParams:" + facebookAppId);
        }
    }

    @Override
    public void setUserInfo(HashMap<String, Object> parameters) {
        super.setUserInfo(parameters);

        if(isDebug()) {
            Log.d(TAG, "setUserInfo2:" + appId + "," + parameters);
        }

        if(parameters != null && !parameters.isEmpty()) {
            // Without accountID nothing happens: no callback parameter is added and the SDK is not
            // started.
            if(!parameters.containsKey("accountID")) {
                if(isDebug())
                    Log.e(TAG, "setUserinfo, parameters not accountID");
                return;
            }
            // Set session Parameter callback
            String accountID = (String)parameters.get("accountID");
            // Added on every call, even after the SDK was started, so a new account id is attached
            // to later session callbacks.
            Adjust.addSessionCallbackParameter("account_id", accountID);   // Set callback

            // A null or empty appId means either init supplied no token or an earlier call already
            // started the SDK, since a successful start clears appId below.
            if (appId == null || appId.isEmpty()) {
                return;
            }

            // Debug builds use the sandbox environment with verbose SDK logging; other builds use
            // production with info level.
            String sdkMode = "production";
            LogLevel level = LogLevel.INFO;
            if (isDebug()) {
                sdkMode = "sandbox";
                level = LogLevel.VERBOSE;
                Log.e(TAG, "Adjust.SetDebug:" + sdkMode + "," + level);
            }
            if (mAdjustConfig == null) {
                mAdjustConfig = new AdjustConfig(getContext(), appId, sdkMode);
            }
            mAdjustConfig.setLogLevel(level);
            if(facebookAppId != null && !facebookAppId.isEmpty()) {
                mAdjustConfig.setFbAppId(facebookAppId);
                Log.w(TAG, "Adjust.setFbAppId:" + facebookAppId);
            }

            // Listeners must be on the config before Adjust.onCreate reads it. This step does
            // nothing if no host listener is set yet, and the session, event, attribution and deep
            // link callbacks are then never registered.
            setConfigListener();

            try{
                // The OAID reader is called only when its class resolves at runtime, so the
                // integration still starts when that optional module is absent from the app.
                Class.forName("com.adjust.sdk.oaid.AdjustOaid");
                AdjustOaid.readOaid(this.getContext());
            }
            catch(ClassNotFoundException ignored) { }

            try {
                // onResume right after onCreate starts tracking at once instead of waiting for the
                // next resume() call. Clearing appId afterwards makes every later setUserInfo stop
                // after adding the account parameter, so the SDK starts once. If onCreate throws,
                // appId is kept and a later call tries again.
                Adjust.onCreate(mAdjustConfig);
                Adjust.onResume();

                appId = null;
            }
            catch (Exception e) {
                Log.e(TAG, "Adjust Fail:" + e.toString());
            }

            Log.w(TAG,"Adjust setUserInfo end");
        }
        else {
            if(isDebug())
                Log.e(TAG, "setUserinfo, parameters is null or empty");
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        // The event name is passed to AdjustEvent as its event token. A null or empty name is only
        // logged and nothing is tracked.
        if(eventName != null && !eventName.isEmpty()) {
            try {
                AdjustEvent adjustEvent = new AdjustEvent(eventName);
                if (params != null && !params.isEmpty()) {
                    // Revenue needs both keys. For example, revenue "1.99" with currency "USD"
                    // becomes setRevenue(1.99, "USD"). A revenue string that Double.valueOf cannot
                    // parse throws into the outer catch, and the whole event is dropped.
                    if(params.containsKey("revenue") && params.containsKey("currency")) {
                        adjustEvent.setRevenue(Double.valueOf(params.get("revenue").toString()), params.get("currency").toString());
                    }
                    if(params.containsKey("orderId"))
                        adjustEvent.setOrderId(params.get("orderId").toString());
                    if(params.containsKey("callbackId"))
                        adjustEvent.setCallbackId(params.get("callbackId").toString());

                    // callbackParameters and partnerParameters arrive as JSON object strings, e.g.
                    // {"level":"5"}, and each value is sent as its toString. If parsing fails the
                    // map stays null, and the event is still tracked without those parameters.
                    if(params.containsKey("callbackParameters")) {
                        HashMap<String, Object> callbackMap = null;
                        try {
                            callbackMap = JsonUtil.jsonToHashMap(new JSONObject(params.get("callbackParameters").toString()));
                        }
                        catch(Throwable e) {
                            if(isDebug())
                                Log.e(TAG, "trackEvent, Parse callbackParameters Throwable: " + e.toString());
                        }
                        if(callbackMap != null) {
                            for( String key : callbackMap.keySet() ) {
                                adjustEvent.addCallbackParameter(key, callbackMap.get(key).toString());
                            }
                        }
                    }

                    if(params.containsKey("partnerParameters")) {
                        HashMap<String, Object> partnerMap = null;
                        try {
                            partnerMap = JsonUtil.jsonToHashMap(new JSONObject(params.get("partnerParameters").toString()));
                        }
                        catch(Throwable e) {
                            if(isDebug())
                                Log.e(TAG, "trackEvent, Parse PartnerParameters Throwable: " + e.toString());
                        }
                        if(partnerMap != null) {
                            for( String key : partnerMap.keySet() ) {
                                adjustEvent.addPartnerParameter(key, partnerMap.get(key).toString());
                            }
                        }
                    }
                }
                // Reached only when every step above succeeded. Any exception while building the
                // event skips this call, so a partly built event is never sent.
                Adjust.trackEvent(adjustEvent);
            }
            catch (Throwable e) {
                if(isDebug())
                    Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
        else {
            if(isDebug())
                Log.e(TAG, "trackEvent, eventToken is null or empty");
        }
    }

    /**
     * Each callback builds a JSON object from the SDK response and hands its string form to the
     * host listener, tagged AnalyticsType.adjust. A field that fails to be put is logged, and the
     * partial object is still delivered.
     */
    private void setConfigListener() {
        if(mAdjustConfig == null || mAnalyticsListener == null)
            return;

        mAdjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", sessionSuccessResponseData.adid);
                    jsonObject.put("message", sessionSuccessResponseData.message);
                    jsonObject.put("timestamp", sessionSuccessResponseData.timestamp);
                    jsonObject.put("jsonResponse", sessionSuccessResponseData.jsonResponse);
                } catch (Throwable e) {
                    if(isDebug())
                        Log.e(TAG, "setConfigListener, onFinishedSessionTrackingSucceeded, Build Json, Throwable: " + e.toString());
                }

                if(isDebug()) {
                    Log.d(TAG, "setConfigListener, onFinishedSessionTrackingSucceeded, " + jsonObject.toString());
                }
                mAnalyticsListener.onSessionTrackingSucceeded(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        mAdjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", sessionFailureResponseData.adid);
                    jsonObject.put("message", sessionFailureResponseData.message);
                    jsonObject.put("timestamp", sessionFailureResponseData.timestamp);
                    jsonObject.put("jsonResponse", sessionFailureResponseData.jsonResponse);
                    jsonObject.put("willRetry", sessionFailureResponseData.willRetry);
                } catch (Throwable e) {
                    if(isDebug())
                        Log.e(TAG, "setConfigListener, onFinishedSessionTrackingFailed, Build Json, Throwable: " + e.toString());
                }

                if(isDebug()) {
                    Log.d(TAG, "setConfigListener, onFinishedSessionTrackingFailed, " + jsonObject.toString());
                }
                mAnalyticsListener.onSessionTrackingFailed(AnalyticsType.adjust, jsonObject.toString());
            }
        });


        mAdjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", eventSuccessResponseData.adid);
                    jsonObject.put("message", eventSuccessResponseData.message);
                    jsonObject.put("timestamp", eventSuccessResponseData.timestamp);
                    jsonObject.put("eventToken", eventSuccessResponseData.eventToken);
                    jsonObject.put("callbackId", eventSuccessResponseData.callbackId);
                    jsonObject.put("jsonResponse", eventSuccessResponseData.jsonResponse);
                } catch (Throwable e) {
                    if(isDebug())
                        Log.e(TAG, "setConfigListener, onFinishedEventTrackingSucceeded, Build Json, Throwable: " + e.toString());
                }

                if(isDebug()) {
                    Log.d(TAG, "setConfigListener, onFinishedEventTrackingSucceeded, " + jsonObject.toString());
                }
                mAnalyticsListener.onEventTrackingSucceeded(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        mAdjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailureResponseData) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustEventFailureResponseData.adid);
                    jsonObject.put("message", adjustEventFailureResponseData.message);
                    jsonObject.put("timestamp", adjustEventFailureResponseData.timestamp);
                    jsonObject.put("eventToken", adjustEventFailureResponseData.eventToken);
                    jsonObject.put("callbackId", adjustEventFailureResponseData.callbackId);
                    jsonObject.put("jsonResponse", adjustEventFailureResponseData.jsonResponse);
                    jsonObject.put("willRetry", adjustEventFailureResponseData.willRetry);
                } catch (Throwable e) {
                    if(isDebug())
                        Log.e(TAG, "setConfigListener, onFinishedEventTrackingFailed, Build Json, Throwable: " + e.toString());
                }

                if(isDebug()) {
                    Log.d(TAG, "setConfigListener, onFinishedEventTrackingFailed, " + jsonObject.toString());
                }
                mAnalyticsListener.onEventTrackingFailed(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        mAdjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustAttribution.adid);
                    jsonObject.put("clickLabel", adjustAttribution.clickLabel);
                    jsonObject.put("creative", adjustAttribution.creative);
                    jsonObject.put("adgroup", adjustAttribution.adgroup);
                    jsonObject.put("campaign", adjustAttribution.campaign);
                    jsonObject.put("network", adjustAttribution.network);
                    jsonObject.put("trackerName", adjustAttribution.trackerName);
                    jsonObject.put("trackerToken", adjustAttribution.trackerToken);

                    // Only these four attribution fields are kept for GetReportData, and each new
                    // attribution overwrites the earlier values.
                    if(mapReportData == null) {
                        mapReportData = new HashMap<>();
                    }
                    mapReportData.put("network", adjustAttribution.network);
                    mapReportData.put("campaign", adjustAttribution.campaign);
                    mapReportData.put("adgroup", adjustAttribution.adgroup);
                    mapReportData.put("creative", adjustAttribution.creative);

                } catch (Throwable e) {
                    if(isDebug())
                        Log.e(TAG, "setConfigListener, onAttributionChanged, Build Json, Throwable: " + e.toString());
                }

                if(isDebug()) {
                    Log.d(TAG, "setConfigListener, onAttributionChanged, " + jsonObject.toString());
                }
                mAnalyticsListener.onAttributionChanged(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        // The received deep link is forwarded as a one-field JSON object, {"deeplink": ...},
        // through onAttributionChanged rather than a separate listener method.
        mAdjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                if (null != deeplink) {
                    String deeplinkStr = deeplink.toString();
                    Log.i(TAG, "deeplink: " + deeplinkStr);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("deeplink", deeplinkStr);
                    } catch (JSONException e) {
                        if(isDebug())
                            Log.e(TAG, "setConfigListener, onAttributionChanged, Build Json, Throwable: " + e.toString());
                    }
                    mAnalyticsListener.onAttributionChanged(AnalyticsType.adjust, jsonObject.toString());
                }

                // Returning false tells Adjust not to open the deep link itself, leaving that to
                // the host.
                return false;
            }
        });
    }

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            // A fresh receiver is created for each broadcast and handed the intent, so Adjust
            // processes the referrer data itself. Failures are only logged.
            AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
            adjustReferrerReceiver.onReceive(c, intent);
        }
        catch (Throwable e) {
            if(isDebug())
                Log.e(TAG, "onReceive, Throwable: " + e.toString());
        }
    }

    @Override
    public void resume() {
        try {
            // Lifecycle hooks forward to Adjust, and any exception is swallowed, so a lifecycle
            // call never propagates a failure into the host.
            Adjust.onResume();
        }
        catch (Throwable e) {
            if(isDebug())
                Log.e(TAG, "resume, Throwable: " + e.toString());
        }
    }

    @Override
    public void pause() {
        try {
            // Mirrors resume() for the pause side of the lifecycle.
            Adjust.onPause();
        }
        catch (Throwable e) {
            if(isDebug())
                Log.e(TAG, "pause, Throwable: " + e.toString());
        }
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    // Returns an attribution value stored by the attribution listener, or "" if absent
    public String GetReportData(String key) {
        // Yields "" for a null or empty key, a key outside the four stored ones (e.g.
        // "trackerName"), a key not yet set, or a stored null value. For example, "campaign"
        // returns the campaign from the latest attribution.
        String strResult = "";
        if(key!= null && !key.isEmpty()) {
            String strValue = "";
            if(mapReportData != null && !mapReportData.isEmpty() && mapReportData.containsKey(key)) {
                strValue = mapReportData.get(key);
            }
            strResult = strValue != null ? strValue : "";
        }
        return strResult;
    }

}
