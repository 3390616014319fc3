/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): the access a login asks for.
 */
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS, WALL, PHOTOS, DOCS
}
