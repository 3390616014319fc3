/*
 * A single Robolectric test that calls each bridge in turn, as a game script would: Google and
 * Play Games sign-in, traceroute, analytics, permissions, notifications and toasts, then VK. Each
 * step answers the screen its bridge started through answer, which feeds the result into
 * GameActivity so it reaches the library's handlers. printUnity prints only the Unity messages
 * logged since its last call. All steps share one activity in a fixed order, so a screen one step
 * leaves unanswered would be taken by the next step's answer.
 */
package com.privotix.unityplugin.example;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.privotix.unityplugin.SocialGooglePlayReal;
import com.privotix.unityplugin.TracRoute;
import com.vk.api.sdk.VK;
import com.weltara.sdk.analytics.adjust.ShareAdjust;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;
import com.weltara.sdk.googleplaygames.MUFGooglePlayGames;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.HEX;
import com.weltara.sdk.vk.ShareVK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: calls each bridge once as a game script would, answers each screen that
 * a stand-in opens, and prints every Unity message and callback that comes back. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Index of the first Unity message not yet printed. It only grows, so each printUnity call
     * prints just the new messages.
     */
    private int mPrinted = 0;
    private GameActivity mActivity;

    @Test
    public void play() throws Exception {
        // This must come first: it makes the activity current for UnityPlayer and ActivityUtil,
        // which the bridges below use.
        mActivity = GameHost.start();
        googleSignIn();
        playGamesSignIn();
        traceroute();
        adjust();
        permissions();
        notificationsAndToasts();
        vk();
    }

    private void googleSignIn() {
        System.out.println("== Google sign-in");
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("clientId", "1234-example.apps.googleusercontent.com");
        SocialGooglePlayReal.Init(config);
        SocialGooglePlayReal.InitSocialGooglePlayReal(mActivity, "GoogleLogin");
        SocialGooglePlayReal.Login();
        // The sign-in screen is answered with an email and an account id, just as the real screen
        // returns them.
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com")
                .putExtra(GoogleSignIn.EXTRA_ID, "10001"));
        // Logout runs before printing, so the printed list holds the sign-in messages followed by
        // whatever Logout sends.
        SocialGooglePlayReal.Logout();
        printUnity();
    }

    private void playGamesSignIn() {
        System.out.println("== Play Games sign-in");
        MUFGooglePlayGames.Init("", "PlayGames");
        MUFGooglePlayGames.LoginWithoutToken();
        // The Play Games screen is not started within the call, so the test idles until an intent
        // is waiting before answering it.
        GameHost.idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "gamer@example.com")
                .putExtra(GoogleSignIn.EXTRA_ID, "20002"));
        // No screen is answered for these two calls. The idle below lets what they post run before
        // Logout.
        MUFGooglePlayGames.LoginWithoutToken();
        MUFGooglePlayGames.Login();
        GameHost.idleUntil(() -> true);
        MUFGooglePlayGames.Logout();
        printUnity();
    }

    private void traceroute() {
        System.out.println("== Traceroute to 127.0.0.1");
        TracRoute tracRoute = new TracRoute();
        tracRoute.UnityMessageObj = "Trace";
        // The trace is allowed up to five hops. StopTrac only comes after the finish message has
        // been seen.
        tracRoute.StartTrac("127.0.0.1", 5);
        GameHost.idleUntil(() -> GameHost.unityMessages().contains("Trace.OnTraceFinished()"));
        tracRoute.StopTrac(true);
        printUnity();
    }

    private void adjust() {
        System.out.println("== Adjust");
        // getInstance is called once, and every call below goes to that same object.
        ShareAdjust adjust = ShareAdjust.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", "abc123def456");
        adjust.init(mActivity, params);
        adjust.setListener(new IAnalyticsListener() {
            public void onSessionTrackingSucceeded(AnalyticsType type, String json) { System.out.println("session: " + json); }
            public void onSessionTrackingFailed(AnalyticsType type, String json) { System.out.println("session failed: " + json); }
            public void onEventTrackingSucceeded(AnalyticsType type, String json) { System.out.println("event: " + json); }
            public void onEventTrackingFailed(AnalyticsType type, String json) { System.out.println("event failed: " + json); }
            public void onAttributionChanged(AnalyticsType type, String json) { System.out.println("attribution: " + json); }
        });
        // One map object is reused. app_id is overwritten here, and the map is cleared and
        // refilled before setUserInfo and again before trackEvent.
        params.put("app_id", "fb-4242");
        adjust.setExtraParams(params);
        params.clear();
        params.put("accountID", "player-7");
        adjust.setUserInfo(params);
        params.clear();
        params.put("revenue", "0.99");
        params.put("currency", "EUR");
        params.put("orderId", "order-1");
        // Unlike the other values, callbackParameters is passed as JSON text.
        params.put("callbackParameters", "{\"level\":\"3\"}");
        adjust.trackEvent("x1y2z3", params);
        adjust.resume();
        adjust.pause();
        // The quotes make an empty version string visible in the output.
        System.out.println("SDK version: '" + adjust.getSDKVersion() + "'");
        // The install-referrer broadcast is handed straight to onReceive. The report data for
        // network and campaign is then read back.
        adjust.onReceive(mActivity, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dexample_net%26utm_campaign%3Dwinter"));
        System.out.println("report network: " + adjust.GetReportData("network") + ", campaign: " + adjust.GetReportData("campaign"));
    }

    private void permissions() {
        System.out.println("== Permissions");
        Permission permission = Permission.getInstance();
        // With this flag set, a permission for which Android would show a rationale goes to
        // onShowRequestPermissionRationale instead of a request.
        permission.setShowRationale(true);
        Permission.RequestCallback callback = new Permission.RequestCallback() {
            public void onSuccess(String results) { System.out.println("permission success: " + results); }
            public void onFailed(String results) { System.out.println("permission failed: " + results); }
            public void onShowRequestPermissionRationale(String results) { System.out.println("permission rationale: " + results); }
        };
        // Camera case: the application is granted the permission and the activity receives a
        // granted answer, so the callback's success path runs.
        permission.requestUserPermissions(mActivity, Manifest.permission.CAMERA, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        GameHost.answerPermissions(mActivity, request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // Record-audio case: the rationale flag sends requestUserPermissions to the rationale
        // callback. requestPermissionsAfterShowRationale then makes the request, which is answered
        // as denied.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        permission.requestUserPermissions(mActivity, Manifest.permission.RECORD_AUDIO, callback);
        permission.requestPermissionsAfterShowRationale(mActivity, Manifest.permission.RECORD_AUDIO);
        request = shadowOf(mActivity).getLastRequestedPermission();
        GameHost.answerPermissions(mActivity, request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // With the WRITE_SETTINGS app op errored, requestWriteSettings starts a screen, which is
        // peeked and printed. The mode is switched to allowed before the screen is answered.
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), mActivity.getPackageName(), AppOpsManager.MODE_ERRORED);
        permission.requestWriteSettings(mActivity, granted -> System.out.println("write settings: " + granted));
        System.out.println("settings screen: " + shadowOf(mActivity).peekNextStartedActivityForResult().intent);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), mActivity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        answer(Activity.RESULT_OK, null);
    }

    private void notificationsAndToasts() throws Exception {
        System.out.println("== Notification, vibration, toast, hex");
        // Every value in the notification JSON is a string, including the id and progress. The
        // notification is then read back under id 7.
        ActivityUtil.getInstance().UpdateNotification("{\"ntf_id\":\"7\",\"ntf_title\":\"Download\",\"ntf_content\":\"Level pack\","
                + "\"ntf_channel_id\":\"downloads\",\"ntf_channel_name\":\"Downloads\",\"ntf_progress\":\"100\",\"ntf_vibrate_end\":\"true\"}");
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notification 7: " + shadowOf(manager).getNotification(7).extras);
        ActivityUtil.vibrate(mActivity, 50);
        System.out.println("vibrated for " + shadowOf((android.os.Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        // ShowToast is called from a non-UI thread, as a script would call it. After join, the
        // main looper runs until a toast appears.
        Thread script = new Thread(() -> ActivityUtil.getInstance().ShowToast("Saved!"));
        script.start();
        script.join();
        GameHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The printed line shows whether the task ran on the main looper when it was started from
        // another thread.
        script = new Thread(() -> ActivityUtil.runTaskOnUIThread(
                () -> System.out.println("task runs on the UI thread: " + (Looper.myLooper() == Looper.getMainLooper()))));
        script.start();
        script.join();
        GameHost.idleUntil(() -> true);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Round trip: the bytes of "Unity" go to hex and back, and the decoded text is printed
        // next to the hex.
        String hex = HEX.byte2Hex("Unity".getBytes("UTF-8"));
        System.out.println("hex: " + hex + " -> " + new String(HEX.hex2Byte(hex), "UTF-8"));
    }

    private void vk() throws Exception {
        System.out.println("== VK");
        ShareVK shareVK = new ShareVK(mActivity);
        // The activity gets the ShareVK instance so GameActivity forwards activity results to it
        // before the login screen is answered.
        mActivity.shareVK = shareVK;
        ShareVK.setGameObject("VKShare");
        shareVK.configDeveloperInfo("51234567", "secret", "5.131");
        shareVK.login(new ShareVK.LoginCallback() {
            public void onLoginSuccess() { System.out.println("VK login success"); }
            public void onLoginFailed(String desc) { System.out.println("VK login failed: " + desc); }
        });
        // The login answer sets photo_big to empty and photo_max to a value, so the printed
        // photoURL shows which field ShareVK ends up with.
        answer(Activity.RESULT_OK, new Intent().putExtra(VK.EXTRA_USER_ID, 777).putExtra(VK.EXTRA_ACCESS_TOKEN, "vk-token")
                .putExtra(VK.EXTRA_SCOPES, "friends,wall,photos,docs").putExtra("first_name", "Ivan").putExtra("last_name", "Petrov")
                .putExtra("photo_big", "").putExtra("photo_max", "https://example.com/ivan.jpg"));
        // getValue("id") stays empty until the login's follow-up work has run on the looper, so
        // the test idles until it is filled.
        GameHost.idleUntil(() -> !shareVK.getValue("id").isEmpty());
        for (String key : new String[] {"token", "id", "name", "email", "photoURL"}) {
            System.out.println("VK " + key + ": " + shareVK.getValue(key));
        }
        // A small temporary file is used as the photo to share. Its path goes in under "url".
        File photo = File.createTempFile("screenshot", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        HashMap<String, String> share = new HashMap<String, String>();
        share.put("url", photo.getPath());
        share.put("description", "My new record!");
        share.put("link", "https://example.com/game");
        shareVK.Share(share);
        // Sharing finishes asynchronously, so the test waits for the success message.
        GameHost.idleUntil(() -> GameHost.unityMessages().contains("VKShare.__VK_ShareSuccess()"));
        // The wall is read for 777, the user id from the login answer.
        System.out.println("VK wall: " + VK.getApiManager().getWall(777));
        shareVK.onPause();
        shareVK.onResume();
        shareVK.logout();
        printUnity();
    }

    /** Answers the screen that was opened last, as the screen would, through the game's activity. */
    private void answer(int resultCode, Intent data) {
        // This consumes the screen that was opened next, so each screen is answered exactly once.
        ShadowActivity.IntentForResult opened = shadowOf(mActivity).getNextStartedActivityForResult();
        System.out.println("screen " + opened.intent.getAction() + " answered with " + resultCode);
        shadowOf(mActivity).receiveResult(opened.intent, resultCode, data);
        GameHost.idleUntil(() -> true);
    }

    private void printUnity() {
        java.util.List<String> messages = GameHost.unityMessages();
        // The loop starts at mPrinted and leaves it at the list's size, so messages already
        // printed are skipped next time.
        for (; mPrinted < messages.size(); mPrinted++) {
            System.out.println("Unity: " + messages.get(mPrinted));
        }
    }
}
