/*
 * Drives the ShareAdjust singleton through the Adjust stub in name order, so each case starts from
 * the state the case before it left. A disabled init and an init with no account report nothing.
 * The first accountID starts one session, events echo their parameters, and an install-referrer
 * broadcast yields an attribution. LISTENER records each answer as its kind plus the JSON, and
 * lastAnswer parses the JSON back after that prefix.
 */
package com.weltara.sdk.analytics.adjust;

import android.content.Intent;

import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adjust tracking and attribution. The singleton and Adjust keep their state from one case to the next: they run in order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareAdjustTest {
    /**
     * Never cleared, so the sizes asserted later count every answer since the class loaded: 1
     * after case b, 2 after buy1.
     */
    private static final List<String> sAnswers = new ArrayList<String>();

    private static final IAnalyticsListener LISTENER = new IAnalyticsListener() {
        public void onSessionTrackingSucceeded(AnalyticsType type, String json) { sAnswers.add("session " + json); }
        public void onSessionTrackingFailed(AnalyticsType type, String json) { sAnswers.add("session failed " + json); }
        public void onEventTrackingSucceeded(AnalyticsType type, String json) { sAnswers.add("event " + json); }
        public void onEventTrackingFailed(AnalyticsType type, String json) { sAnswers.add("event failed " + json); }
        public void onAttributionChanged(AnalyticsType type, String json) { sAnswers.add("attribution " + json); }
    };

    private static HashMap<String, Object> map(String... keysAndValues) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Reads the arguments in key-then-value pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException at the last key. Every value stays a string, so "1.5"
            // reaches ShareAdjust as text.
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static JSONObject lastAnswer(String kind) throws Exception {
        String last = sAnswers.get(sAnswers.size() - 1);
        assertTrue(last, last.startsWith(kind + " "));
        // Skips the kind and its space, so "event {...}" parses from the brace. A "session failed"
        // line would pass the prefix check for kind session but then fail to parse here.
        return new JSONObject(last.substring(kind.length() + 1));
    }

    @Test
    public void a_nothingStartsWhileDisabledOrWithoutAccount() {
        ShareAdjust adjust = ShareAdjust.getInstance();
        adjust.setListener(LISTENER);
        adjust.init(RuntimeEnvironment.getApplication(), map("Enabled", "false", "app_id", "disabled"));
        adjust.setUserInfo(map("accountID", "p0"));
        // Both AppId and app_id are given; case b expects the session's app_token to be winner.
        adjust.init(RuntimeEnvironment.getApplication(), map("AppId", "loser", "app_id", "winner"));
        adjust.setUserInfo(map("name", "no account"));
        // The stub drops events until tracking has started, so an empty list also shows that no
        // session began.
        adjust.trackEvent("early", map());
        assertEquals(new ArrayList<String>(), sAnswers);
    }

    @Test
    public void b_accountStartsTrackingOnce() throws Exception {
        // The first accountID starts tracking. p1 can only show in callback_params if it is added
        // before the start, because the stub reads session parameters at that moment.
        ShareAdjust.getInstance().setUserInfo(map("accountID", "p1"));
        JSONObject response = lastAnswer("session").getJSONObject("jsonResponse");
        assertEquals("winner", response.getString("app_token"));
        assertEquals("p1", response.getJSONObject("callback_params").getString("account_id"));
        // A second account leaves the count at 1, since the stub ignores a start once a config is
        // set.
        ShareAdjust.getInstance().setUserInfo(map("accountID", "p2"));
        assertEquals(1, sAnswers.size());
    }

    @Test
    public void c_eventsCarryTheirParameters() throws Exception {
        ShareAdjust adjust = ShareAdjust.getInstance();
        adjust.trackEvent("buy1", map("revenue", "1.5", "currency", "EUR", "orderId", "o1", "callbackId", "c1",
                "callbackParameters", "{\"level\":3}", "partnerParameters", "{\"sku\":\"gem\"}"));
        JSONObject event = lastAnswer("event");
        assertEquals("c1", event.getString("callbackId"));
        JSONObject response = event.getJSONObject("jsonResponse");
        // Keys come in the stub's put order. Revenue becomes the number 1.5, but level becomes "3"
        // because event parameters are string maps.
        assertEquals("{\"event_token\":\"buy1\",\"revenue\":1.5,\"currency\":\"EUR\",\"order_id\":\"o1\","
                + "\"callback_params\":{\"level\":\"3\"},\"partner_params\":{\"sku\":\"gem\"}}", response.toString());

        // A revenue that is not a number tracks nothing, so the count stays at the session plus
        // buy1.
        adjust.trackEvent("buy2", map("revenue", "lots", "currency", "EUR"));
        assertEquals(2, sAnswers.size());

        // Callback parameters that fail to parse give an empty object, and the partner parameters
        // still arrive.
        adjust.trackEvent("buy3", map("callbackParameters", "{broken", "partnerParameters", "{\"sku\":\"gem\"}"));
        response = lastAnswer("event").getJSONObject("jsonResponse");
        assertEquals(0, response.getJSONObject("callback_params").length());
        assertEquals("gem", response.getJSONObject("partner_params").getString("sku"));
    }

    @Test
    public void d_referrerAttributionIsReportedAndKept() throws Exception {
        ShareAdjust adjust = ShareAdjust.getInstance();
        adjust.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads_net%26utm_campaign%3Dspring%26utm_content%3Dg1%26utm_term%3Dbanner"));
        assertEquals("spring", lastAnswer("attribution").getString("campaign"));
        assertEquals("ads_net", adjust.GetReportData("network"));
        assertEquals("banner", adjust.GetReportData("creative"));
        // clickLabel is not in the referrer and comes back as an empty string, not null.
        assertEquals("", adjust.GetReportData("clickLabel"));
    }
}
