/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): an event that failed. This stand-in has no
 * server that refuses, so it never reports one.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String message;
    public String timestamp;
    public String adid;
    public String eventToken;
    public String callbackId;
    public boolean willRetry;
    public JSONObject jsonResponse;
}
