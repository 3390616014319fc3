/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): a call's answer.
 */
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
