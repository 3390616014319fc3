/*
 * Stand-in for Google Sign-In (a sign-in service; see GoogleSignIn): the client of one set of
 * options.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen; the host answers it as GoogleSignIn's top comment says. */
    public Intent getSignInIntent() {
        GoogleSignIn.sPendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_GAMES, options.games);
    }

    /** Succeeds with the account last signed in with the same kind of options, until signOut. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.sLastAccount;
        if (account != null && account.games == options.games) {
            return new Task<GoogleSignInAccount>(account, null);
        }
        return new Task<GoogleSignInAccount>(null, new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        return new Task<Void>(null, null);
    }
}
