/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): a command made of API calls,
 * run by VK.execute.
 */
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;

public abstract class ApiCommand<T> {

    public final T execute(VKApiManager manager) throws Exception {
        return onExecute(manager);
    }

    protected abstract T onExecute(VKApiManager manager) throws Exception;
}
