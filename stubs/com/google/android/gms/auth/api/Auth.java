/*
 * Stand-in for Google Sign-In (a sign-in service; see GoogleSignIn): the older entry through
 * Auth.GoogleSignInApi.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.getSignInResultFromIntent(data);
        }
    }
}
