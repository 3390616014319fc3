/*
 * Signs a player in to Google Play Games and reports email, id and a token to a listener, using
 * UnityPlayer.currentActivity as the Activity throughout. signInSilently first tries a sign-in
 * without UI and calls signIn if that fails. signIn starts the sign-in intent, and its result
 * arrives through onActivityResult. Both paths end in handleSignIn, which caches the account
 * fields, or in onSignInFailed. The flags mIsSignInSilently and mIsSignedIn decide whether a later
 * call replays cached results or starts again. If no ID token is returned, the server auth code is
 * reported in its place.
 */
package com.weltara.sdk.googleplaygames;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.weltara.sdk.Utile;
import com.weltara.sdk.activityEvents.IOnActivityResult;
import com.unity3d.player.UnityPlayer;

public class MUFGooglePlayGamesHelper implements IOnActivityResult{
    private static final String TAG = "MUFGooglePlayGamesHelper";

    /**
     * Request code for the sign-in activity; onActivityResult handles only results that carry it.
     */
    private static final int RC_SIGN_IN    = 9001;

    private String                      mClientId          = "";
    private SignInListener              mSignInListener    = null;
    /**
     * Set by signInSilently and cleared by signIn; signIn replays a cached success only while this
     * is false.
     */
    private boolean                     mIsSignInSilently  = false;
    private boolean                     mIsSignedIn        = false;

    private GoogleSignInClient          mGoogleSignInClient = null;

    private String                      mEmail             = "";
    private String                      mId                = "";
    private String                      mIdToken           = "";

    public MUFGooglePlayGamesHelper(String clientId) {
        this.mClientId = clientId;
    }

    public void setSignInListener(SignInListener listener) {
        this.mSignInListener = listener;
    }

    public void signInSilently() {
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "signInSilently");

        // Replays the cached values straight to the listener; neither flag changes.
        if (isSignedIn()) {
            if (mSignInListener != null)
                mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
            return;
        }

        mIsSignInSilently = true;
        mIsSignedIn = false;

        mGoogleSignInClient = createGoogleApiClient();

        // The listener is scoped to the current Activity, so the Tasks API drops the callback if
        // that activity stops first.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    // Popup setup runs before handleSignIn; its errors are caught in showPopups
                    // and never block the sign-in.
                    showPopups(account);
                    handleSignIn(account);
                }
                else {
                    // Any silent failure falls back to the interactive sign-in screen.
                    signIn();
                }
            }
        });
    }

    private void showPopups(GoogleSignInAccount account){
        try {
            // Play Games popups are anchored to the activity's content view, at top centre.
            View view = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            GamesClient client = Games.getGamesClient(UnityPlayer.currentActivity, account);
            client.setViewForPopups(view);
            client.setGravityForPopups(Gravity.CENTER|Gravity.TOP);
        }catch ( Throwable tr){
            if (Utile.isDebug())
                Utile.LogError(TAG, "showPopups, Throwable: " + tr.toString());
        }
    }

    public void signIn() {
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "signIn");

        // Example: after a silent success, mIsSignInSilently is true and mIsSignedIn is true, so
        // the condition is false and the UI opens again; after an interactive success the flag is
        // false and the cached result is replayed.
        if (isSignedIn() && !mIsSignInSilently) {
            onSignInSucceeded();
            return;
        }

        mIsSignInSilently = false;
        mIsSignedIn = false;

        mGoogleSignInClient = createGoogleApiClient();

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        UnityPlayer.currentActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        // Returns early when no client exists or the last attempt did not succeed.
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
            // The flag is cleared in both branches, so a throwing signOut still leaves the helper
            // signed out.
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
     * True only when a client exists and the last attempt succeeded.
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
            // A null or unsuccessful result becomes a message built from the status code and
            // status message, or default text if there is no status.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                handleSignIn(account);
            }
            else {
                String errorMsg = "Unkhown Error";
                if (result != null) {
                    Status status = result.getStatus();
                    if (status != null)
                        errorMsg = "status: " + status.getStatusCode() + ", statusMessage: " + status.getStatusMessage();
                }
                onSignInFailed(errorMsg);
            }
        }
    }

    private GoogleSignInClient createGoogleApiClient() {
        // DEFAULT_GAMES_SIGN_IN adds the Games sign-in scope on top of the requested email, id,
        // ID token and server auth code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(mClientId)
                .requestServerAuthCode(mClientId)
                .build();
        // The client is built against whichever Activity is current at call time; every sign-in
        // attempt rebuilds it.
        return GoogleSignIn.getClient(UnityPlayer.currentActivity, gso);
    }

    /**
     * Any Throwable, for example from a null account, is reported through onSignInFailed.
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
            // Fall back to the server auth code when no ID token was returned
            if(mIdToken == null || mIdToken.isEmpty())
            {
                // The listener receives this code in the idToken argument, so receivers cannot
                // tell which kind of value they got; hasIdToken in the log below is true for
                // either.
                mIdToken = account.getServerAuthCode();
                if (mIdToken == null)
                    mIdToken = "";
                Utile.LogDebug(TAG, "handleSignInServerAuthCode, received: " + !mIdToken.isEmpty());
            }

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
        // The flag is set before the callback, so a listener that checks isSignedIn sees true.
        mIsSignedIn = true;

        if (mSignInListener != null)
            mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
    }

    private void onSignInFailed(String errorMsg) {
        // A null message is replaced by fixed default text before the flag is cleared and the
        // listener is told.
        if (errorMsg == null)
            errorMsg = "Unkhown Error";

        if (Utile.isDebug())
            Utile.LogDebug(TAG, "onSignInFailed, errorMsg: " + errorMsg);

        mIsSignedIn = false;

        if (mSignInListener != null)
            mSignInListener.onSignInFailed(errorMsg);
    }

    /**
     * Callbacks for every sign-in outcome; the idToken argument may carry a server auth code.
     */
    public interface SignInListener {

        void onSignInSucceeded(String email, String id, String idToken);

        void onSignInFailed(String errorMsg);
    }
}
