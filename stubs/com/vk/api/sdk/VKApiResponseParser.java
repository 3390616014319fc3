/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): turns a response text into a
 * command's value.
 */
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response) throws Exception;
}
