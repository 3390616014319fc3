/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): told when a call finds the
 * token past its expiry.
 */
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
