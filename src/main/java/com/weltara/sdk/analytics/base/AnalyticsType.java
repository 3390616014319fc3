package com.weltara.sdk.analytics.base;

/**
 * Names the analytics service that an answer comes from.
 */
public enum AnalyticsType {
    adjust
}
