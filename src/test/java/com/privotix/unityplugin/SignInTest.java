/*
 * Robolectric tests that drive the Google sign-in bridge and the Play Games bridge through the
 * game's activity, then check the Unity messages each step logs. Each test starts a fresh
 * activity, sets its bridge up once and runs its cases in order. Later assertions index into the
 * message list that earlier steps filled, so reordering or removing a step shifts those indexes.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.privotix.unityplugin.example.GameActivity;
import com.privotix.unityplugin.example.GameHost;
import com.weltara.sdk.googleplaygames.MUFGooglePlayGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Play Games sign-in: each bridge is set up once, as a game does, and its cases run in order. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private GameActivity mActivity;

    /** Answers the sign-in screen through the game's activity, which hands the result on. */
    private void answer(int resultCode, Intent data) {
        // This takes the pending started intent off the activity, so a second call returns null
        // when no new screen was opened. The repeated Login check relies on that.
        ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        shadowOf(mActivity).receiveResult(screen.intent, resultCode, data);
        // With an always-true condition, idleUntil skips its loop and idles the main looper once.
        // This lets callbacks posted by the result handler run before messages are read.
        GameHost.idleUntil(() -> true);
    }

    private static Intent account(String email, String id) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID, id);
    }

    @Test
    public void googleSignInAndOut() {
        mActivity = GameHost.start();
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("clientId", "web-client");
        SocialGooglePlayReal.Init(config);
        SocialGooglePlayReal.InitSocialGooglePlayReal(mActivity, "Google");

        SocialGooglePlayReal.Login();
        answer(Activity.RESULT_OK, account("a@b.c", "42"));
        java.util.List<String> sent = GameHost.unityMessages();
        // A successful answer sends four messages in this order: email, account id, token,
        // success.
        assertEquals(Arrays.asList("Google.OnSetEmail(a@b.c)", "Google.OnSetAccount(42)"), sent.subList(0, 2));
        assertTrue(sent.get(2).startsWith("Google.OnSetToken(ey"));
        assertEquals("Google.OnSignInSucceeded()", sent.get(3));

        // A second Login while signed in starts no screen, yet the count goes from four to eight,
        // so the same four messages are sent again.
        SocialGooglePlayReal.Login();
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertEquals(8, GameHost.unityMessages().size());

        SocialGooglePlayReal.Logout();
        SocialGooglePlayReal.Login();
        answer(Activity.RESULT_CANCELED, null);
        // After Logout, a cancelled screen adds the ninth message, at index 8.
        assertEquals("Google.OnSignInFailed(status: 12501: Sign in cancelled)", GameHost.unityMessages().get(8));
    }

    @Test
    public void playGamesSilentThenScreen() {
        mActivity = GameHost.start();
        MUFGooglePlayGames.Init("", "Games");

        MUFGooglePlayGames.LoginWithoutToken();
        // The screen is not started within the call itself, so the test idles until an intent is
        // waiting.
        GameHost.idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7)
                .putExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE, "Network error"));
        // An OK result that carries a status code still ends in failure. It is the only message so
        // far.
        assertEquals(Collections.singletonList("Games.OnSignInFailed(status: 7, statusMessage: Network error)"),
                GameHost.unityMessages());

        MUFGooglePlayGames.LoginWithoutToken();
        GameHost.idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        answer(Activity.RESULT_OK, account("g@b.c", "7"));
        // The failure sits at index 0, so this success sends email, account and token at indexes 1
        // to 3, followed by its success message.
        assertTrue(GameHost.unityMessages().get(3).startsWith("Games.OnSetToken(4/"));

        // The game starts its scripts again: the account signed in before comes back silently.
        MUFGooglePlayGames.Init("", "Games");
        MUFGooglePlayGames.LoginWithoutToken();
        // After Init runs again, the silent login needs no screen. Its four messages arrive at
        // indexes 5 to 8, and no intent is started.
        assertTrue(GameHost.idleUntil(() -> GameHost.unityMessages().size() == 9));
        assertEquals("Games.OnSetEmail(g@b.c)", GameHost.unityMessages().get(5));
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        // Play Games popups are placed at the top centre of the activity.
        assertEquals(Gravity.CENTER | Gravity.TOP, Games.getGamesClient(mActivity, null).getGravityForPopups());
    }
}
