/*
 * Checks Permission's runtime and write-settings requests against Robolectric's shadow activity,
 * package manager and app ops. GameHost starts the game's activity and hands it Android's answers.
 * Permissions are asked for as one semicolon-separated string, and each answer lists name|result
 * pairs joined by semicolons, such as CAMERA|0. The first case makes five requests in turn and
 * checks the whole answer list at the end, so one missing or extra answer shifts every later
 * entry.
 */
package com.weltara.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.privotix.unityplugin.example.GameActivity;
import com.privotix.unityplugin.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions and write settings: Android's answers are handed on by the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final List<String> mAnswers = new ArrayList<String>();

    private final Permission.RequestCallback mCallback = new Permission.RequestCallback() {
        public void onSuccess(String results) { mAnswers.add("success " + results); }
        public void onFailed(String results) { mAnswers.add("failed " + results); }
        public void onShowRequestPermissionRationale(String results) { mAnswers.add("rationale " + results); }
    };

    @Test
    public void requestsAreAnsweredFromAndroidsResult() {
        GameActivity activity = GameHost.start();
        Permission permission = Permission.getInstance();
        permission.setShowRationale(false);

        permission.requestUserPermissions(activity, CAMERA, mCallback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.requestedPermissions));
        // The answer with requestCode + 1 must be ignored; only the matching code gives "success
        // CAMERA|0", where 0 is PERMISSION_GRANTED.
        GameHost.answerPermissions(activity, request.requestCode + 1, request.requestedPermissions, new int[] {0});
        GameHost.answerPermissions(activity, request.requestCode, request.requestedPermissions, new int[] {0});

        permission.requestUserPermissions(activity, CAMERA + ";" + Manifest.permission.RECORD_AUDIO, mCallback);
        // Two permissions are asked for, but the answer covers only CAMERA and is denied (-1), so
        // the callback gets "failed CAMERA|-1". The earlier requestCode is reused, so the code is
        // expected to stay the same between requests.
        GameHost.answerPermissions(activity, request.requestCode, new String[] {CAMERA}, new int[] {-1});

        // An empty request fails at once with an empty name: "failed |-1".
        permission.requestUserPermissions(activity, "", mCallback);

        permission.setShowRationale(true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // With rationale on and Android wanting one shown, the callback gets "rationale CAMERA|-1"
        // without waiting for any answer.
        permission.requestUserPermissions(activity, CAMERA, mCallback);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA, Manifest.permission.RECORD_AUDIO);
        // Both permissions are already granted, so success comes at once with each marked 0.
        permission.requestUserPermissions(activity, CAMERA + ";" + Manifest.permission.RECORD_AUDIO, mCallback);

        assertEquals(Arrays.asList("success " + CAMERA + "|0", "failed " + CAMERA + "|-1", "failed |-1",
                "rationale " + CAMERA + "|-1", "success " + CAMERA + "|0;" + Manifest.permission.RECORD_AUDIO + "|0"), mAnswers);
    }

    @Test
    public void writeSettingsOpensTheScreenUnlessAllowed() {
        GameActivity activity = GameHost.start();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes write settings not allowed, which sends the request to the system
        // settings screen.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        Permission.getInstance().requestWriteSettings(activity, granted -> mAnswers.add("write " + granted));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), screen.intent.getDataString());
        // No answer comes until the settings screen returns.
        assertEquals(new ArrayList<String>(), mAnswers);

        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The screen comes back cancelled, yet the answer is "write true". This shows the grant is
        // read from app ops, not from the result code.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, new Intent());
        Permission.getInstance().requestWriteSettings(activity, granted -> mAnswers.add("at once " + granted));
        // Once write settings is allowed, the answer comes at once and no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("write true", "at once true"), mAnswers);
    }
}
