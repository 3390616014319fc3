/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): an install's attribution.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
