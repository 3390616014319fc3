/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): a session that failed. This stand-in has no
 * server that refuses, so it never reports one.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustSessionFailure {
    public String message;
    public String timestamp;
    public String adid;
    public boolean willRetry;
    public JSONObject jsonResponse;
}
