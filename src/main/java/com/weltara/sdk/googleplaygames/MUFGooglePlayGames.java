/*
 * Static bridge from Unity to MUFGooglePlayGamesHelper. Init must run first: it stores the target
 * Unity object name, creates the helper, registers it for activity results and installs a listener
 * that turns sign-in outcomes into UnitySendMessage calls. Login, LoginWithoutToken and Logout do
 * nothing until Init has run.
 */
package com.weltara.sdk.googleplaygames;

import com.weltara.sdk.activityEvents.ActivityEventListener;
import com.unity3d.player.UnityPlayer;

public class MUFGooglePlayGames {
    private static final String TAG = "MUFGooglePlayGames";

    private static String mClientId = "";

    private static String mUnityGameObject = "";
    private static MUFGooglePlayGamesHelper mHelper = null;

    public static void Init(String clientId,String gameObject)
    {
        mClientId = clientId;
        mUnityGameObject = gameObject;

        mHelper = new MUFGooglePlayGamesHelper(clientId );
        ActivityEventListener.RegisterOnActivityResult(mHelper);

        // setup listener
        mHelper.setSignInListener(new MUFGooglePlayGamesHelper.SignInListener() {
            @Override
            public void onSignInSucceeded(String email, String id, String idToken) {
                // Email, account id and token are sent before OnSignInSucceeded, so the Unity
                // object already has them when success arrives; nothing is sent if the object name
                // is null or empty.
                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetEmail", email);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetAccount", id);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetToken", idToken);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInSucceeded", "");
                }
            }

            @Override
            public void onSignInFailed(String errorMsg) {
                // Null messages are replaced by default text before they are sent to Unity.
                if (errorMsg == null)
                    errorMsg = "Unkhown Error";

                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInFailed", errorMsg);
                }
            }
        });
    }

    /**
     * Tries silent sign-in first; the helper falls back to the interactive screen when that fails.
     */
    public static void LoginWithoutToken(){
        if(mHelper==null) return;
        mHelper.signInSilently();
    }
    public static void Login(){
        if(mHelper==null) return;
        mHelper.signIn();
    }

    public static void Logout(){
        if(mHelper==null) return;
        mHelper.signOut();
    }



}
