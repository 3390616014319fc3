/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): a tracked session.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;
    public JSONObject jsonResponse;
}
