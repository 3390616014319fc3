/*
 * Stand-in for Google Sign-In (a sign-in service that needs the Play services app and Google's
 * servers, neither of which is here): the options a sign-in asks for. See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, false);

    final boolean games;
    final String serverClientId;
    final boolean serverAuthCode;

    private GoogleSignInOptions(boolean games, String serverClientId, boolean serverAuthCode) {
        this.games = games;
        this.serverClientId = serverClientId;
        this.serverAuthCode = serverAuthCode;
    }

    public static final class Builder {
        private final boolean games;
        private String serverClientId;
        private boolean serverAuthCode;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            serverClientId = options.serverClientId;
            serverAuthCode = options.serverAuthCode;
        }

        /** Email and id always come with the chosen account in this stand-in. */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            serverAuthCode = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, serverClientId, serverAuthCode);
        }
    }
}
