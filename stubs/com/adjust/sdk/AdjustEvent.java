/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): an event to track.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;
    String orderId;
    String callbackId;
    final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

    /**
     * This stub accepts any event token, such as buy1. The real Adjust SDK checks the token's
     * format.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }
}
