/*
 * Stand-in for Google Sign-In (a sign-in service; see GoogleSignIn): a signed-in account.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Unlike the real account, it offers no display name, photo or granted scopes.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    final boolean games;

    GoogleSignInAccount(String email, String id, String idToken, String serverAuthCode, boolean games) {
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.games = games;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
