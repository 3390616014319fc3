/*
 * Stand-in for the VK SDK (a sign-in and social service whose app, login page and servers can't
 * be had here). Its API side is VKApiManager, which keeps profiles, photos and walls in memory.
 *
 * login(activity, scopes) starts an Intent with action ACTION_LOGIN for result under
 * LOGIN_REQUEST_CODE. The host answers as VK's screen would: RESULT_OK with an Intent holding
 * EXTRA_USER_ID (int), EXTRA_ACCESS_TOKEN, EXTRA_SCOPES (the granted VKScope names joined with ','),
 * optionally EXTRA_EXPIRES_IN (seconds, 0 for never) and the account's profile as string extras
 * (first_name, last_name, photo_big, photo_max, photo_medium, photo, photo_max_orig), which the API
 * side keeps; or RESULT_CANCELED. onActivityResult turns that into onLogin or onLoginFailed(1).
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VK {
    public static final String ACTION_LOGIN = "com.vk.api.sdk.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 282;
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "photo_big", "photo_max", "photo_medium", "photo", "photo_max_orig"};

    private static Context sContext = null;
    private static final VKApiManager sApiManager = new VKApiManager();
    private static final List<VKTokenExpiredHandler> sTokenExpiredHandlers = new ArrayList<VKTokenExpiredHandler>();
    static volatile VKAccessToken sToken = null;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        sTokenExpiredHandlers.add(handler);
    }

    static void notifyTokenExpired() {
        final List<VKTokenExpiredHandler> handlers;
        synchronized (VK.class) {
            handlers = new ArrayList<VKTokenExpiredHandler>(sTokenExpiredHandlers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (VKTokenExpiredHandler handler : handlers) {
                handler.onTokenExpired();
            }
        });
    }

    public static VKApiManager getApiManager() {
        return sApiManager;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        if (sContext == null) {
            throw new IllegalStateException("VK is not initialized");
        }
        StringBuilder names = new StringBuilder();
        for (VKScope scope : scopes) {
            names.append(names.length() > 0 ? "," : "").append(scope.name().toLowerCase());
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPES, names.toString()), LOGIN_REQUEST_CODE);
    }

    /** Returns whether the result was the login screen's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            callback.onLoginFailed(1);
            return true;
        }
        int userId = data.getIntExtra(EXTRA_USER_ID, 0);
        long expiresIn = data.getIntExtra(EXTRA_EXPIRES_IN, 0);
        String scopes = data.getStringExtra(EXTRA_SCOPES);
        JSONObject profile = new JSONObject();
        try {
            for (String field : PROFILE_FIELDS) {
                if (data.hasExtra(field)) {
                    profile.put(field, data.getStringExtra(field));
                }
            }
        } catch (Exception ignored) { }
        sApiManager.putProfile(userId, profile);
        sToken = new VKAccessToken(userId, data.getStringExtra(EXTRA_ACCESS_TOKEN), scopes == null ? "" : scopes,
                expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
        callback.onLogin(sToken);
        return true;
    }

    public static void logout() {
        sToken = null;
    }

    /** Runs the command off the main thread and answers the callback on the main thread. */
    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final T result = command.execute(sApiManager);
                main.post(() -> callback.success(result));
            } catch (final Exception e) {
                main.post(() -> callback.fail(e));
            }
        }).start();
    }
}
