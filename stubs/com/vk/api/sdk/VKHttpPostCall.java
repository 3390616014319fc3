/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): a file sent to an upload URL.
 */
package com.vk.api.sdk;

import android.net.Uri;

public class VKHttpPostCall {
    final String url;
    final String name;
    final Uri file;

    public VKHttpPostCall(String url, String name, Uri file) {
        this.url = url;
        this.name = name;
        this.file = file;
    }
}
