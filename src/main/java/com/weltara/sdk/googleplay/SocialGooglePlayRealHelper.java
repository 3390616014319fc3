/*
 * Runs Google Sign-In for an Activity and reports the account's email, id and ID token to a
 * listener. signIn builds a new GoogleSignInClient and starts its sign-in intent with
 * startActivityForResult. The outcome returns through onActivityResult, which must be delivered to
 * this object, and then handleSignIn or onSignInFailed sets the signed-in flag and notifies the
 * listener. isSignedIn needs both a created client and a successful result, so calling signIn
 * again after a success only repeats the success callback with the cached values.
 */
package com.weltara.sdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.weltara.sdk.Utile;
import com.weltara.sdk.activityEvents.IOnActivityResult;

public class SocialGooglePlayRealHelper implements IOnActivityResult{
    private static final String TAG = "SocialGooglePlayRealHelper";

    /**
     * Request code for the sign-in activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_SIGN_IN    = 9005;

    private Activity                    mActivity          = null;

    /**
     * Server client id passed to requestIdToken, so the ID token is issued for this audience.
     */
    private String                      mClientId          = "";
    private SignInListener              mSignInListener    = null;
    private boolean                     mIsSignedIn        = false;

    private GoogleSignInClient          mGoogleSignInClient = null;

    /**
     * Account fields cached after a successful sign-in; nulls are stored as "", so the listener
     * always gets non-null strings.
     */
    private String                      mEmail             = "";
    private String                      mId                = "";
    private String                      mIdToken           = "";

    public SocialGooglePlayRealHelper(Context context, String clientId) {
        // The context must be an Activity because it starts the sign-in activity and builds the
        // client; any other Context throws ClassCastException here.
        this.mActivity = (Activity) context;
        this.mClientId = clientId;
    }

    public void setSignInListener(SignInListener listener) {
        this.mSignInListener = listener;
    }

    public void signIn() {
        // Already signed in: replay success with the cached email, id and token without showing
        // any UI.
        if (isSignedIn()) {
            onSignInSucceeded();
            return;
        }

        mIsSignedIn = false;

        // Each interactive attempt builds a new client that replaces the old one; isSignedIn stays
        // false until the result arrives.
        mGoogleSignInClient = createGoogleApiClient();

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        if (!isSignedIn()) {
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "signOut, isSignedIn: false");
            return;
        }

        if (mGoogleSignInClient == null) {
            mIsSignedIn = false;

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "signOut, completed");
            return;
        }

        try {
            // The returned Task is not waited on; the flag is cleared right away, and also when
            // the call throws.
            mGoogleSignInClient.signOut();
            mIsSignedIn = false;
        }
        catch (Throwable tr) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "signOut, Throwable: " + tr.toString());
            mIsSignedIn = false;

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "signOut, completed");
        }
    }

    /**
     * True only when a client exists and the last attempt succeeded; sign-out and failure clear
     * the flag but keep the client.
     */
    public boolean isSignedIn() {
        if (mGoogleSignInClient == null)
            return false;
        if (mIsSignedIn == false)
            return false;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", responseCode: " + responseCode + ", data: " + data);

        if (requestCode == RC_SIGN_IN) {
            // getResult(ApiException.class) throws on a failed or cancelled sign-in; that
            // exception's message goes to the listener prefixed with "status: ".
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignIn(account);
            }
            catch (ApiException ex) {
                Utile.LogDebug(TAG, "signInResult:failed code=" + ex.getStatusCode());
                onSignInFailed("status: " + ex.getMessage());
            }
        }
    }

    private GoogleSignInClient createGoogleApiClient() {
        // DEFAULT_SIGN_IN extended with email, account id and an ID token for mClientId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(mClientId)
                .build();
        return GoogleSignIn.getClient(mActivity, gso);
    }

    /**
     * Any Throwable here, for example from a null account, is reported through onSignInFailed
     * rather than propagated.
     */
    private void handleSignIn(GoogleSignInAccount account) {
        try {
            mEmail = account.getEmail();
            if (mEmail == null)
                mEmail = "";
            mId = account.getId();
            if (mId == null)
                mId = "";
            mIdToken = account.getIdToken();
            if (mIdToken == null)
                mIdToken = "";

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "handleSignIn, email: " + mEmail + ", id: " + mId + ", hasIdToken: " + !mIdToken.isEmpty());

            onSignInSucceeded();
        }
        catch (Throwable tr) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "handleSignIn, Throwable: " + tr.toString());

            onSignInFailed(tr.toString());
        }
    }

    private void onSignInSucceeded() {
        // The flag is set before the callback, so a listener that calls isSignedIn sees true.
        mIsSignedIn = true;

        if (mSignInListener != null)
            mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
    }

    private void onSignInFailed(String errorMsg) {
        // A null message is replaced by fixed default text, so listeners never receive null.
        if (errorMsg == null)
            errorMsg = "Unkhown Error";

        if (Utile.isDebug())
            Utile.LogDebug(TAG, "onSignInFailed, errorMsg: " + errorMsg);

        mIsSignedIn = false;

        if (mSignInListener != null)
            mSignInListener.onSignInFailed(errorMsg);
    }

    /**
     * Callbacks for the result of each sign-in attempt, including replays of an earlier success.
     */
    public interface SignInListener {

        void onSignInSucceeded(String email, String id, String idToken);

        void onSignInFailed(String errorMsg);
    }
}
