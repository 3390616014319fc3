/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): a login's answer; error code 1
 * is a cancelled login.
 */
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
