/*
 * Connects the VK Android SDK to a Unity game: it initialises the SDK, logs the user in with
 * friends, wall, photos and docs scopes, fetches the user's profile, and posts a local image with
 * text and a link to the wall. Login results come back through onActivityResult into
 * mVKAuthCallback, which stores the token and runs VKUserCommand. Its listener fills mUserProfile
 * and reports to the one pending LoginCallback. Login results are held while the game is paused
 * and replayed by onResume. Share results go by UnitySendMessage to the game object named in
 * setGameObject. mContext must be an Activity, since several methods cast it to run work on the UI
 * thread.
 */
package com.weltara.sdk.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class ShareVK
{
    private static final String TAG         		= "ShareVK";
    /**
     * Permissions asked for on every interactive login; they are turned into a list when passed to
     * VK.login.
     */
    private static final VKScope[] sMyScope = new VKScope[] { VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.DOCS };
	/**
	 * Static, so it is shared by all instances; while it is null or empty, share results are not
	 * sent to Unity.
	 */
	private static String mGameObjectName 			= null; // UnitySendMessage

	/**
	 * Codes stored in mPendingAction while paused; 0 means nothing is waiting.
	 */
	private static int PENDING_ACTION_LOGIN_SUCCESS	= 1;
	private static int PENDING_ACTION_LOGIN_FAILED	= 2;

    protected ShareVK mAdapter;
    protected Context mContext      		= null;

    /**
     * Set only by mVKAuthCallback.onLogin and cleared only by logout; token expiry does not clear
     * it.
     */
    private VKAccessToken mAccessToken 		= null;
	/**
	 * After a profile fetch succeeds it holds the keys token, id, name, email and photoURL;
	 * getValue reads from it.
	 */
	private Hashtable<String, String>      mUserProfile  	= new Hashtable<String, String>();
	private HashMap<String, String>  	   mShareDictionary = new HashMap<String, String>();    
	private Map<String, Object>             mSendMessageParameters = new HashMap<String, Object>();

	private int mPendingAction 				= 0;
	/**
	 * True once the profile has been parsed; it lets login report success again without a network
	 * call.
	 */
	private boolean mIsLoginSuccess 		= false;
	private boolean mIsGamePaused           = false;
    private boolean mIsInited               = false;

	/**
	 * Only one callback is kept: a new login call replaces an earlier one that has not fired yet.
	 * It is set to null after it fires, so each callback runs at most once.
	 */
	private LoginCallback mLoginCallback 	= null;

    // ------------------------------------------------------------
    public ShareVK(Context context)
    {
        mContext            = context;

        mAdapter = this;
    }

    public static void setGameObject(String gameObjectName)
    {
    	mGameObjectName = gameObjectName;
    }


	/**
	 * Hands the result to the VK SDK with mVKAuthCallback; returns false if the SDK throws, so the
	 * caller can treat the result as unhandled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    boolean ret = false;
        try {
    	    ret = VK.onActivityResult(requestCode, resultCode, data, mVKAuthCallback);
        }catch (Throwable e){
            if(Utile.isDebug()) Utile.LogError(TAG+"onActivityResult, error: "+e.toString());
        }
	    return ret;
	}


    public void configDeveloperInfo(String appID, String appSecret, String apiVer) {
        // mIsInited is set before the UI-thread work runs, so a later call does nothing even if
        // initialisation failed.
        if(true == mIsInited){
            return;
        }

        if(Utile.isDebug()) Utile.LogDebug(TAG+"configDeveloperInfo, appId: "+appID+", appSecret: ***, apiVer: "+apiVer);
        mIsInited = true;

        final Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() { public void run()
        {
            try{

                VK.addTokenExpiredHandler(mVkAccessTokenTracker);
                VK.initialize(mContext);

            }catch (Throwable e){
                if(Utile.isDebug()) Utile.LogWarn(TAG+"configDeveloperInfo, customInitialize, error: "+e.toString());

                // If registering the expiry handler or the first initialise throws, initialisation
                // is tried once more without the handler.
                try {
                    VK.initialize(mContext);
                }catch (Throwable exc) {
                    if(Utile.isDebug()) Utile.LogWarn(TAG+"configDeveloperInfo, initialize, error: "+exc.toString());
                }
            }
        }});
    }

    /**
     * Three paths: a parsed profile reports success at once; a valid stored token fetches the
     * profile again; otherwise the VK login UI opens and the answer arrives through
     * onActivityResult.
     */
    public void login(LoginCallback loginCallback){
        mLoginCallback = loginCallback;

        if(true == mIsLoginSuccess){
            if(Utile.isDebug()) Utile.LogDebug(TAG+"login, is login, sendLoginSuccess");
            sendLoginSuccess();
            return;
        }

        if(true == isLoggedIn()){
            if(Utile.isDebug()) Utile.LogDebug(TAG+"login, is login, getUserInformation");
            getUserInformation();
            return;
        }

        final Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() { public void run()
        {
    		try {
                if(Utile.isDebug()) Utile.LogDebug(TAG+"login");
                VK.login(activity, Arrays.asList(sMyScope));
    		}catch (Throwable e){
                if(Utile.isDebug()) Utile.LogError(TAG+"login, error: "+e.toString());
    		}
        }});
    }

    /**
     * Local state is cleared before VK.logout, so it is reset even if the SDK throws; any pending
     * login callback is kept.
     */
    public void logout(){
    	// Reset data
    	mUserProfile.clear();
    	mIsLoginSuccess = false;
    	mAccessToken = null;

        try {
            VK.logout();
            if(Utile.isDebug()) Utile.LogDebug(TAG+"logout");
        } catch (Throwable e) {
            if(Utile.isDebug()) Utile.LogError(TAG+"logout, error: "+e.toString());
        }
    }
    /**
     * Unknown keys give an empty string, so before login getValue("id") returns "".
     */
    public String getValue(String key){
        if(mUserProfile != null && mUserProfile.containsKey(key)) {
            return mUserProfile.get(key);
        }else{
            return "";
        }
    }

    /**
     * Runs VKUserCommand on the UI thread; mLoginRequestListener parses the reply and reports the
     * result.
     */
    private void getUserInformation() {
        if (mAccessToken == null) {
            if(Utile.isDebug()) Utile.LogError(TAG, "getUserInformation, error: currentToken is null");
            return;
        }

        final Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() { public void run()
        {
            try {
                VK.execute(new VKUserCommand(), mLoginRequestListener);
            }catch (Throwable e){
                if(Utile.isDebug()) Utile.LogError(TAG, "getUserInformation, error: "+e.toString());
            }
        }});
    }
    private boolean isLoggedIn(){
        if(mAccessToken == null){
            return false;
        }
        // A token that exists but is no longer valid counts as logged out, which makes login open
        // the VK UI again.
        return mAccessToken.isValid();
    }

    private void sendLoginSuccess(){
        // While paused only the outcome is recorded; the callback stays set so onResume can
        // deliver it.
        if(true == mIsGamePaused){
            mPendingAction = PENDING_ACTION_LOGIN_SUCCESS;
            return;
        }
        mPendingAction = 0;

        if(mLoginCallback != null){
            mLoginCallback.onLoginSuccess();
            mLoginCallback = null;
        }
    }
    private void sendLoginFailed(String errorMessage){
        if(true == mIsGamePaused){
            mPendingAction = PENDING_ACTION_LOGIN_FAILED;
            return;
        }
        mPendingAction = 0;

        if(mLoginCallback != null){
            mLoginCallback.onLoginFailed(errorMessage);
            mLoginCallback = null;
        }
    }


	/**
	 * The map must hold "url" (a local file path), "description" and "link"; its entries are copied,
	 * so the caller's map is left as it is. A missing "url" makes new File throw; that is caught and
	 * only logged, so Unity gets no share message.
	 */
	public void Share(HashMap<String, String> map){
		mShareDictionary.clear();
		mShareDictionary.putAll(map);

        final Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() {
			public void run() {
                try {
                    // With no stored token the user id passed to the wall post stays 0.
                    int vkId = 0;
                    if (mAccessToken != null) {
                        vkId = mAccessToken.getUserId();
                    }

                    File photo = new File(mShareDictionary.get("url"));
                    // Uri.fromFile gives a file: URI for the local path taken from "url".
                    Uri photoUri = Uri.fromFile(photo);

                    try{
                        String message = mShareDictionary.get("description");
                        String link = mShareDictionary.get("link");

                        VKWallPostCommand command = new VKWallPostCommand(message, photoUri, link, vkId, false, false);
                        VK.execute(command , mShareDialogListener);

                    }catch (Throwable e) {
                        if(Utile.isDebug()) Utile.LogError(TAG, "Share, show, Throwable: "+e.toString());
                    }
                }catch (Throwable e){
                    if(Utile.isDebug()) Utile.LogError(TAG, "Share, error: "+e.toString());
                }
			}
        });
	}
    // ------------------------------------------------------------------------------------
    // Unity Callback
    private void VKShareSuccess() {
		if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareSuccess", "");
		}
	}
	private void VKShareFailed(String message) {
		if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            // Errors whose text contains "code: 200; ; access denied" in either case are only
            // logged, so Unity gets no failure message for them.
            if(message != null && (true == message.contains("code: 200; ; access denied") || true == message.contains("code: 200; ; Access denied"))){
                if(Utile.isDebug()) Utile.LogDebug(TAG, "VKShareFailed, "+message);
                return;
            }
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareFailed", message);
		}
	}
	private void VKShareCanceled() {
		if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareCanceled", "");
		}
	}




    public void onPause()
    {
        mIsGamePaused = true;
    }
    public void onResume()
    {
        try {
            // The pause flag is cleared first; otherwise sendLoginSuccess and sendLoginFailed
            // would only record the action again.
            mIsGamePaused = false;

            if (PENDING_ACTION_LOGIN_SUCCESS == mPendingAction) {
                sendLoginSuccess();
                mPendingAction = 0;
            }

            // sendLoginSuccess sets mPendingAction to 0, so at most one of these two branches
            // fires on each resume.
            if (PENDING_ACTION_LOGIN_FAILED == mPendingAction) {
                // A queued failure is replayed with the text "onResume"; the original error
                // message is not kept.
                sendLoginFailed("onResume");
                mPendingAction = 0;
            }
        }catch (Throwable e){
        }
    }

    // ------------------------------------------------------------
    // Interface
    public interface LoginCallback {
        public void onLoginSuccess();
        public void onLoginFailed(String desc);
    }

    // ------------------------------------------------------------
    // Login callback
	private final VKAuthCallback mVKAuthCallback = new VKAuthCallback() {
        @Override
        public void onLogin(VKAccessToken accessToken) {
            if(accessToken != null){
                if(Utile.isDebug()) Utile.LogDebug(TAG+"onActivityResult, accessToken: "+accessToken.toString());

                mAccessToken = accessToken;
                getUserInformation();
            }
        }
        @Override
        public void onLoginFailed(int errorCode) {
            // Error code 1 is sent to Unity as a cancel without checking mGameObjectName; every
            // other code is only logged, and the LoginCallback gets no result in either case.
            if(errorCode == 1){
                UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_LoginCanceled", "VKError (Canceled)");
            }
            if(Utile.isDebug()) Utile.LogError(TAG+"onActivityResult, onLoginFailed, errorCode: "+errorCode);
        }
    };
    private final VKTokenExpiredHandler mVkAccessTokenTracker = new VKTokenExpiredHandler() {
        @Override
        public void onTokenExpired() {
            // Token was given from VK, but there was an error when trying to update it or it has expired.
            if(Utile.isDebug()) Utile.LogWarn(TAG+"onTokenExpired, newToken is null");

            // The stored token stays, so isLoggedIn still decides by its isValid result.
            mUserProfile.clear();
            mIsLoginSuccess = false;
        }
    };
    private final VKApiCallback<String> mLoginRequestListener  = new VKApiCallback<String>() {
        @Override
        public void success(String result) {
            try{
                if(Utile.isDebug()) Utile.LogDebug(TAG+"mLoginRequestListener, onComplete, result: "+result);

                // check token
                String token = "";
                // The token entry stays an empty string when no token is held or its text is
                // empty.
                if(mAccessToken != null && false == mAccessToken.getAccessToken().isEmpty()){
                    token = mAccessToken.getAccessToken();
                }

                // get user information
                JSONObject json = new JSONObject(result).getJSONArray("response").getJSONObject(0);

                String userID = json.getString("id");
                String fullName = json.getString("first_name")+" "+json.getString("last_name");

                // Takes the first non-empty value of photo_big, photo_max, photo_medium, photo and
                // photo_max_orig. Because getString throws on a missing key, a reply with
                // photo_big empty and no photo_max fails the whole login.
                String photoURL = json.getString("photo_big");
                if(true == photoURL.isEmpty()){
                    photoURL = json.getString("photo_max");
                }
                if(true == photoURL.isEmpty()){
                    photoURL = json.getString("photo_medium");
                }
                if(true == photoURL.isEmpty()){
                    photoURL = json.getString("photo");
                }
                if(true == photoURL.isEmpty()){
                    photoURL = json.getString("photo_max_orig");
                }

                mUserProfile.put("token", token);
                mUserProfile.put("id", userID);
                mUserProfile.put("name", fullName);
                // The email entry holds the full name, not an address.
                mUserProfile.put("email", fullName);
                mUserProfile.put("photoURL", photoURL);

                mIsLoginSuccess = true;
                sendLoginSuccess();

            } catch (Throwable e) {
                if(Utile.isDebug()) Utile.LogError(TAG+"mLoginRequestListener, onComplete, error: "+e.toString());
                // Failure is reported before logout, so the callback runs while the old state is
                // still there; logout then clears the profile and the token.
                sendLoginFailed(e.toString());
                logout();
            }
        }

        @Override
        public void fail(Exception error) {
            if(Utile.isDebug()) Utile.LogError(TAG+"mLoginRequestListener, fail, error: "+error.toString());
            sendLoginFailed(error.toString());
        }
    };

    // ------------------------------------------------------------
    // Share callback
    private final VKApiCallback<Integer> mShareDialogListener = new VKApiCallback<Integer>() {
        @Override
        public void success(Integer postID) {
            // The new post id is not used; Unity only gets an empty success message.
            VKShareSuccess();
        }
        @Override
        public void fail(Exception error) {
            VKShareFailed(error.toString());
        }
    };
}
