package com.privotix.unityplugin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.tools.ActivityUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the game sets up before its scripts call the library, and the ways to watch it answer.
 */
public final class GameHost {

    /** Starts the game's activity and makes it the library's current activity. */
    public static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ActivityUtil.getInstance().setCurrentActivity(activity);
        return activity;
    }

    /** Android's answer to a permission request, delivered to the activity as Android does it. */
    public static void answerPermissions(Activity activity, int requestCode, String[] permissions, int[] results) {
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    /** The Unity messages sent so far, each "gameObject.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
