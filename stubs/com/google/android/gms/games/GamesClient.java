/*
 * Stand-in for Play Games (a sign-in service; see GoogleSignIn): keeps where its popups show.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;
    private int gravityForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }

    public int getGravityForPopups() {
        return gravityForPopups;
    }
}
