/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): a tracked event.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {
    public String message;
    public String timestamp;
    public String adid;
    public String eventToken;
    public String callbackId;
    public JSONObject jsonResponse;
}
