/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): the install
 * referrer's receiver. The intent's "referrer" is a URL-encoded query; its utm_source,
 * utm_campaign, utm_content and utm_term make the attribution's network, campaign, adgroup and
 * creative, adjust_reftag its tracker token and a "deeplink" parameter goes to the deeplink
 * listener. Nothing is reported before Adjust.onCreate.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        AdjustConfig config = Adjust.sConfig;
        if (referrer == null || config == null) {
            return;
        }
        Uri query = Uri.parse("referrer://?" + Uri.decode(referrer));
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = Adjust.sAdid;
        attribution.trackerToken = query.getQueryParameter("adjust_reftag");
        attribution.network = query.getQueryParameter("utm_source");
        attribution.campaign = query.getQueryParameter("utm_campaign");
        attribution.adgroup = query.getQueryParameter("utm_content");
        attribution.creative = query.getQueryParameter("utm_term");
        attribution.trackerName = attribution.network + "::" + attribution.campaign + "::"
                + attribution.adgroup + "::" + attribution.creative;
        if (config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
        String deeplink = query.getQueryParameter("deeplink");
        if (deeplink != null && config.onDeeplinkResponseListener != null) {
            config.onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse(deeplink));
        }
    }
}
