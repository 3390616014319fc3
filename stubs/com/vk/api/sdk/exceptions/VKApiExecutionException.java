/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): an error the API answered. Its
 * text is "code: CODE; EXTRA; MESSAGE", where EXTRA is an error's extra data, which none of this
 * stand-in's errors carries.
 */
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends Exception {
    public VKApiExecutionException(int code, String errorMsg) {
        super("code: " + code + "; ; " + errorMsg);
    }
}
