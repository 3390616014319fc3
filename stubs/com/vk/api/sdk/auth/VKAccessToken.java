/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): a login's token, its user, the
 * scopes granted and its expiry (0 for never).
 */
package com.vk.api.sdk.auth;

import java.util.Arrays;
import java.util.List;

public class VKAccessToken {
    private final int userId;
    private final String accessToken;
    private final List<String> scopes;
    private final long expiresAt;

    public VKAccessToken(int userId, String accessToken, String scopes, long expiresAt) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.scopes = Arrays.asList(scopes.split(","));
        this.expiresAt = expiresAt;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasScope(VKScope scope) {
        return scopes.contains(scope.name().toLowerCase());
    }

    public boolean isValid() {
        return expiresAt == 0 || System.currentTimeMillis() < expiresAt;
    }

    @Override
    public String toString() {
        return "VKAccessToken{userId=" + userId + ", scopes=" + scopes + "}";
    }
}
