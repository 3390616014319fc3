package com.weltara.sdk.analytics.base;

/**
 * Receives an analytics service's answers, each as a JSON string.
 */
public interface IAnalyticsListener {
    void onSessionTrackingSucceeded(AnalyticsType type, String json);

    void onSessionTrackingFailed(AnalyticsType type, String json);

    void onEventTrackingSucceeded(AnalyticsType type, String json);

    void onEventTrackingFailed(AnalyticsType type, String json);

    void onAttributionChanged(AnalyticsType type, String json);
}
