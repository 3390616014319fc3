/*
 * Sends ActivityUtil JSON notification requests and a toast call, then reads the results back from
 * Robolectric's notification manager, vibrator and toast shadows. ntf builds the request text. Its
 * channel argument is either a JSON fragment ending in a comma or empty, to leave the channel
 * fields out.
 */
package com.weltara.sdk.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.privotix.unityplugin.example.GameActivity;
import com.privotix.unityplugin.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Progress notification, vibration and toast, read back from Android's notification manager, vibrator and toasts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    private static String ntf(String id, String channel, String progress, String vibrateEnd) {
        return "{\"ntf_id\":\"" + id + "\",\"ntf_title\":\"Download\",\"ntf_content\":\"Pack 2\"," + channel
                + "\"ntf_progress\":\"" + progress + "\",\"ntf_vibrate_end\":\"" + vibrateEnd + "\"}";
    }

    @Test
    public void progressNotificationIsPostedAndReplaced() {
        GameActivity activity = GameHost.start();
        NotificationManager channels = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(channels);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        String channel = "\"ntf_channel_id\":\"dl\",\"ntf_channel_name\":\"Downloads\",";

        ActivityUtil.getInstance().UpdateNotification(ntf("5", channel, "40", "true"));
        Notification notification = manager.getNotification(5);
        assertEquals("Download", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pack 2", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("dl", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channels.getNotificationChannel("dl").getImportance());
        assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // vibrate_end is true, but at 40 percent nothing vibrates yet.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Posting id 5 again replaces the notification (the count stays 1). Reaching 100 then
        // vibrates for 500 ms.
        ActivityUtil.getInstance().UpdateNotification(ntf("5", channel, "100", "true"));
        assertEquals(1, manager.size());
        assertEquals(100, manager.getNotification(5).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // A progress of 140 is shown as 0. With no channel given, a channel named after the
        // package is expected to exist.
        ActivityUtil.getInstance().UpdateNotification(ntf("6", "", "140", "false"));
        assertEquals(0, manager.getNotification(6).extras.getInt(Notification.EXTRA_PROGRESS));
        assertNotNull(channels.getNotificationChannel(activity.getPackageName()));
    }

    @Test
    public void toastFromAScriptThreadShowsOnTheActivity() throws Exception {
        GameHost.start();
        // The toast is asked for from another thread. idleUntil then runs the main looper until
        // the toast appears, which shows it was handed to the activity's thread.
        Thread script = new Thread(() -> ActivityUtil.getInstance().ShowToast("Saved"));
        script.start();
        script.join();
        GameHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
