/*
 * Bridges Google Play sign-in between a Unity game and SocialGooglePlayRealHelper through static
 * state. Init must run before InitSocialGooglePlayReal, because the helper is built with whatever
 * client id is stored at that moment. The helper then reports sign-in outcomes back to a named
 * Unity object. Login and Logout only forward to the helper.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;

import com.weltara.sdk.Utile;
import com.weltara.sdk.activityEvents.ActivityEventListener;
import com.weltara.sdk.googleplay.SocialGooglePlayRealHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Social GooglePlay Real
 */
public class SocialGooglePlayReal {
    private static final String TAG = "SocialGooglePlayReal";

    private static Context mContext = null;
    /**
     * Name of the Unity object that receives every callback; while it is empty, sign-in results
     * are dropped.
     */
    private static String mUnityGameObject = "";

    private static SocialGooglePlayRealHelper mSocialGooglePlayHelper;
    private static final int RC_SIGN_IN = 9005;
    private static String mClientId = "";

    /**
     * A null map only logs an error. A missing or empty clientId entry leaves the id from an
     * earlier call in place.
     */
    public static void Init(Map<String, Object> dict)
    {
        if (dict == null) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG + ", Init, Error: parameters is null");
            }
            return;
        }

        String clientId = "";
        if (dict.containsKey("clientId")) {
            clientId = dict.get("clientId").toString();
        }
        if(Utile.isDebug()) {
            Utile.LogDebug(TAG + ", Init, clientId: " + clientId);
        }

        if (clientId != null && !clientId.isEmpty()) {
            mClientId = clientId;
        }
    }

    public static void InitSocialGooglePlayReal(final Activity mainActivity, final String gameObjectName) {
        mContext = mainActivity;
        mUnityGameObject = gameObjectName;

        // Each call builds a new helper and registers it again for activity results, using the
        // value mClientId holds right now.
        mSocialGooglePlayHelper = new SocialGooglePlayRealHelper(mainActivity, mClientId);
        ActivityEventListener.RegisterOnActivityResult(mSocialGooglePlayHelper);
        mSocialGooglePlayHelper.setSignInListener(new SocialGooglePlayRealHelper.SignInListener() {
            @Override
            public void onSignInSucceeded(String email, String account, String token) {
                // Email, account and token go out as separate messages before OnSignInSucceeded,
                // so the Unity side already holds all three when the success message arrives.
                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetEmail", email);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetAccount", account);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetToken", token);

                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInSucceeded", "");
                }
            }

            @Override
            public void onSignInFailed(String errorString) {
                if (errorString == null) {
                    errorString = "Unkhown Error";
                }

                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInFailed", errorString);
                }
            }
        });
    }

    /**
     * Before InitSocialGooglePlayReal has run this is a no-op; Logout below follows the same rule.
     */
    public static void Login() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }

        mSocialGooglePlayHelper.signIn();
    }

    public static void Logout() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }

        mSocialGooglePlayHelper.signOut();
    }
}
