package com.weltara.sdk.vk;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.internal.ApiCommand;

/**
 * Asks users.get for the logged-in user with the photo sizes ShareVK reads, and returns the
 * response text as the API sends it: {"response":[{"id":…,"first_name":…,…}]}.
 */
public class VKUserCommand extends ApiCommand<String> {
    private static final String FIELDS = "photo_big,photo_max,photo_medium,photo,photo_max_orig";

    @Override
    protected String onExecute(VKApiManager manager) throws Exception {
        VKMethodCall call = new VKMethodCall.Builder()
                .method("users.get")
                .args("fields", FIELDS)
                .build();
        return manager.execute(call, new VKApiResponseParser<String>() {
            @Override
            public String parse(String response) {
                return response;
            }
        });
    }
}
