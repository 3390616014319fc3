/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here: its servers can't be had).
 * onCreate starts tracking once, makes an adid and reports the session to the config's listener;
 * trackEvent reports each event after the start and drops those before it; the referrer receiver
 * reports an attribution made from the install referrer. Each jsonResponse echoes what the
 * service was given. Answers come at once, on the calling thread.
 */
package com.adjust.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    static AdjustConfig sConfig = null;
    static String sAdid = null;
    private static boolean sIsInForeground = false;
    private static final Map<String, String> sSessionCallbackParameters = new LinkedHashMap<String, String>();

    public static synchronized void onCreate(AdjustConfig config) {
        if (sConfig != null) {
            return;
        }
        sConfig = config;
        sAdid = UUID.randomUUID().toString().replace("-", "");
        if (config.onSessionTrackingSucceededListener == null) {
            return;
        }
        AdjustSessionSuccess session = new AdjustSessionSuccess();
        session.adid = sAdid;
        session.message = "Session tracked";
        session.timestamp = timestamp();
        try {
            session.jsonResponse = new JSONObject()
                    .put("app_token", config.appToken)
                    .put("environment", config.environment)
                    .put("callback_params", new JSONObject(sSessionCallbackParameters));
        } catch (JSONException ignored) { }
        config.onSessionTrackingSucceededListener.onFinishedSessionTrackingSucceeded(session);
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sSessionCallbackParameters.put(key, value);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (sConfig == null || sConfig.onEventTrackingSucceededListener == null) {
            return;
        }
        AdjustEventSuccess success = new AdjustEventSuccess();
        success.adid = sAdid;
        success.message = "Event tracked";
        success.timestamp = timestamp();
        success.eventToken = event.eventToken;
        success.callbackId = event.callbackId;
        try {
            success.jsonResponse = new JSONObject()
                    .put("event_token", event.eventToken)
                    .put("revenue", event.revenue)
                    .put("currency", event.currency)
                    .put("order_id", event.orderId)
                    .put("callback_params", new JSONObject(event.callbackParameters))
                    .put("partner_params", new JSONObject(event.partnerParameters));
        } catch (JSONException ignored) { }
        sConfig.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
    }

    public static void onResume() {
        sIsInForeground = true;
    }

    public static void onPause() {
        sIsInForeground = false;
    }

    static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }
}
