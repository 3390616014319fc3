/*
 * Stand-in for Adjust (an ad-attribution service, not rebuilt here; see Adjust): log levels.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}
