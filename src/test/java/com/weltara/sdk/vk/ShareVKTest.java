/*
 * Runs ShareVK's login, profile and wall post against the VK classes under Robolectric. VK's login
 * screen is answered by handing a result intent to the game's activity. Login results arrive
 * through mCallback, while the cancel and share results arrive as Unity messages, read back from
 * GameHost as object.method(argument). startGame logs out first, so each case begins without a
 * session.
 */
package com.weltara.sdk.vk;

import android.app.Activity;
import android.content.Intent;

import com.privotix.unityplugin.example.GameActivity;
import com.privotix.unityplugin.example.GameHost;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VK login and wall post: VK's login screen is answered through the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ShareVKTest {
    private final List<String> mAnswers = new ArrayList<String>();
    private GameActivity mActivity;
    private ShareVK mShareVK;

    private final ShareVK.LoginCallback mCallback = new ShareVK.LoginCallback() {
        public void onLoginSuccess() { mAnswers.add("success"); }
        public void onLoginFailed(String desc) { mAnswers.add("failed " + desc); }
    };

    private void startGame() {
        mActivity = GameHost.start();
        mShareVK = new ShareVK(mActivity);
        // The activity is given this ShareVK so it can pass the login screen's result on to it.
        mActivity.shareVK = mShareVK;
        ShareVK.setGameObject("VK");
        // The app id, secret and API version here are only test values.
        mShareVK.configDeveloperInfo("123", "secret", "5.131");
        mShareVK.logout();
    }

    /** Logs in; the screen answers with a user whose photo_big is empty (or who has no photos), or with a cancel. */
    private void login(int resultCode, String scopes, String lastName, boolean photos) {
        mShareVK.login(mCallback);
        ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(VK.ACTION_LOGIN, screen.intent.getAction());
        Intent answer = new Intent().putExtra(VK.EXTRA_USER_ID, 9).putExtra(VK.EXTRA_ACCESS_TOKEN, "t9")
                .putExtra(VK.EXTRA_SCOPES, scopes).putExtra("first_name", "First");
        if (photos) {
            // photo_big is empty, so the tests expect photoURL to fall back to photo_max
            // (max.jpg).
            answer.putExtra("photo_big", "").putExtra("photo_max", "max.jpg").putExtra("photo", "small.jpg");
        }
        if (lastName != null) {
            answer.putExtra("last_name", lastName);
        }
        shadowOf(mActivity).receiveResult(screen.intent, resultCode, answer);
        // The wait is capped at 1.5 s because a cancelled or paused login never calls mCallback.
        long end = System.currentTimeMillis() + 1500;
        GameHost.idleUntil(() -> !mAnswers.isEmpty() || System.currentTimeMillis() > end);
    }

    @Test
    public void loginFetchesTheProfileOnce() {
        startGame();
        login(Activity.RESULT_OK, "wall,photos", "Last", true);
        assertEquals(Arrays.asList("success"), mAnswers);
        // name joins first_name and last_name with a space.
        assertEquals("First Last", mShareVK.getValue("name"));
        assertEquals("max.jpg", mShareVK.getValue("photoURL"));
        assertEquals("t9", mShareVK.getValue("token"));

        mShareVK.login(mCallback);
        // While logged in, a second login opens no screen and answers success at once.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("success", "success"), mAnswers);

        mShareVK.logout();
        mAnswers.clear();
        login(Activity.RESULT_OK, "wall", "Last", false);
        assertEquals(Arrays.asList("success"), mAnswers);
        // A user with no photos gets VKApiManager.DEFAULT_PHOTO.
        assertEquals(VKApiManager.DEFAULT_PHOTO, mShareVK.getValue("photoURL"));
    }

    @Test
    public void cancelPauseAndBadProfile() {
        startGame();
        login(Activity.RESULT_CANCELED, "", "Last", true);
        // A cancel reaches Unity as __VK_LoginCanceled on the object set in startGame, not through
        // mCallback.
        assertEquals(Collections.singletonList("VK.__VK_LoginCanceled(VKError (Canceled))"), GameHost.unityMessages());

        mShareVK.onPause();
        // While paused, the login's result is held back; onResume delivers the success.
        login(Activity.RESULT_OK, "wall", "Last", true);
        assertEquals(new ArrayList<String>(), mAnswers);
        mShareVK.onResume();
        assertEquals(Arrays.asList("success"), mAnswers);

        mShareVK.logout();
        assertEquals("", mShareVK.getValue("name"));
        mAnswers.clear();
        // Without last_name, the profile fails with a JSONException and id stays empty.
        login(Activity.RESULT_OK, "wall", null, true);
        assertTrue(mAnswers.get(0), mAnswers.get(0).startsWith("failed org.json.JSONException"));
        assertEquals("", mShareVK.getValue("id"));
    }

    private HashMap<String, String> shareMap() throws Exception {
        File photo = File.createTempFile("shot", ".png");
        // Writes a three-byte file so that url names a real file to upload.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", photo.getPath());
        map.put("description", "Record!");
        map.put("link", "https://example.com/game");
        return map;
    }

    @Test
    public void shareToTheWall() throws Exception {
        startGame();
        HashMap<String, String> map = shareMap();
        mShareVK.Share(map);
        assertTrue(GameHost.idleUntil(() -> !GameHost.unityMessages().isEmpty()));
        // Sharing while logged out fails with a VK API error sent to Unity.
        assertTrue(GameHost.unityMessages().get(0).startsWith("VK.__VK_ShareFailed(com.vk.api.sdk.exceptions.VKApiExecutionException: code: 5;"));

        login(Activity.RESULT_OK, "wall,photos", "Last", true);
        // Counts the posts first, so the new post can be found at that index.
        int posts = VK.getApiManager().getWall(9).size();
        mShareVK.Share(map);
        assertTrue(GameHost.idleUntil(() -> GameHost.unityMessages().size() == 2));
        assertEquals("VK.__VK_ShareSuccess()", GameHost.unityMessages().get(1));
        JSONObject post = VK.getApiManager().getWall(9).get(posts);
        assertEquals("Record!", post.getString("text"));
        // The post attaches the uploaded photo as photo9_<id>, followed by the link.
        assertTrue(post.getString("attachments"), post.getString("attachments").matches("photo9_\\d+,https://example.com/game"));

        mShareVK.logout();
        // Logged in with only the wall scope, the share sends no message and adds no post within
        // the one-second wait.
        login(Activity.RESULT_OK, "wall", "Last", true);
        mShareVK.Share(shareMap());
        long end = System.currentTimeMillis() + 1000;
        GameHost.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, GameHost.unityMessages().size());
        assertEquals(posts + 1, VK.getApiManager().getWall(9).size());
    }
}
