/*
 * Stand-in for Google Sign-In (a sign-in service that needs the Play services app and Google's
 * servers, neither of which is here).
 *
 * getSignInIntent() gives an Intent with action ACTION_SIGN_IN and the requested client id
 * (EXTRA_CLIENT_ID) and kind (EXTRA_GAMES). The host answers that screen as the Play services
 * app would: RESULT_OK with an Intent holding the chosen account's EXTRA_EMAIL and EXTRA_ID, or
 * RESULT_CANCELED with no Intent. An answer without an account may carry EXTRA_STATUS_CODE and
 * EXTRA_STATUS_MESSAGE; otherwise it fails as cancelled. The account gets an ID token issued for
 * the requested client id and, where the options ask for one, a server auth code.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.UUID;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_GAMES = "games";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInOptions sPendingOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
    static GoogleSignInAccount sLastAccount = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            return new Task<GoogleSignInAccount>(result.getSignInAccount(), null);
        }
        return new Task<GoogleSignInAccount>(null, new ApiException(result.getStatus()));
    }

    /** Turns the screen's answer into the account of the pending sign-in, or a failed Status. */
    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int code = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            String message = data == null ? null : data.getStringExtra(EXTRA_STATUS_MESSAGE);
            return new GoogleSignInResult(null, new Status(code, message == null ? "Sign in cancelled" : message));
        }
        GoogleSignInOptions options = sPendingOptions;
        String email = data.getStringExtra(EXTRA_EMAIL);
        String id = data.getStringExtra(EXTRA_ID);
        String idToken = null;
        if (options.serverClientId != null && !options.serverClientId.isEmpty()) {
            idToken = issueIdToken(options.serverClientId, id, email);
        }
        String serverAuthCode = options.serverAuthCode ? "4/" + UUID.randomUUID() : null;
        sLastAccount = new GoogleSignInAccount(email, id, idToken, serverAuthCode, options.games);
        return new GoogleSignInResult(sLastAccount, new Status(0, null));
    }

    /** An unsigned JWT whose audience is the client id and whose subject is the account. */
    private static String issueIdToken(String clientId, String id, String email) {
        try {
            JSONObject claims = new JSONObject().put("aud", clientId).put("sub", id).put("email", email)
                    .put("iat", System.currentTimeMillis() / 1000);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".";
        } catch (Exception e) {
            return null;
        }
    }
}
