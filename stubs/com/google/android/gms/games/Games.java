/*
 * Stand-in for Play Games (a sign-in service; see GoogleSignIn): one games client per activity.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.WeakHashMap;

public class Games {
    private static final WeakHashMap<Activity, GamesClient> sClients = new WeakHashMap<Activity, GamesClient>();

    public static synchronized GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        GamesClient client = sClients.get(activity);
        if (client == null) {
            client = new GamesClient();
            sClients.put(activity, client);
        }
        return client;
    }
}
