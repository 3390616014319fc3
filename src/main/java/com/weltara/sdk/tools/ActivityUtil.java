/*
 * Keeps a weak reference to the current activity and uses it to run work on the UI thread, show
 * toasts and post progress notifications described by JSON. setCurrentActivity must be called
 * first; until then getCurrentActivity returns null and logs its caller's stack trace.
 * runTaskOnUIThread runs a task directly on the main thread, posts it through the activity from
 * other threads, and starts a new thread when no activity is known. UpdateNotification parses its
 * JSON and builds and posts the notification inside such a task, keeping the manager, builder and
 * notification in fields that each call overwrites.
 */
package com.weltara.sdk.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

	private ActivityUtil() {
		
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ActivityUtil mInstance = new ActivityUtil();
	public static ActivityUtil getInstance() {
		return mInstance;
	}
	
	/**
	 * The reference is weak, so a finished activity can be garbage collected; getCurrentActivity
	 * then returns null.
	 */
	private WeakReference<Activity> sCurrentActivityWeakRef;
	public void setCurrentActivity(Activity currentActivity) {
        // A null activity is logged with the caller's stack and ignored, so the previous reference
        // is kept.
        if (currentActivity == null) {
            String stackTrace = getStackTrace(new Throwable());
            Log.e(TAG, "setCurrentActivity, activity is null, stackTrace: " + stackTrace);
            return;
        }
        Log.d(TAG, "setCurrentActivity, activity: " + currentActivity.toString());
	    sCurrentActivityWeakRef = new WeakReference<Activity>(currentActivity);
	}
	
	public Activity getCurrentActivity() {
	    Activity currentActivity = null;
	    if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
	        currentActivity = sCurrentActivityWeakRef.get();
        }

        if (currentActivity == null) {
            String stackTrace = getStackTrace(new Throwable());
            Log.w(TAG, "getCurrentActivity, activity is null, stackTrace: " + stackTrace);
        }

		return currentActivity;
	}
	
	public static void runTaskOnUIThread(Runnable task) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // current thread is main ui thread
			task.run();
		} else {
			// current thread is not main ui thread
            // use current activity to run task on ui thread first
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(task);
            } else {
                // With no activity, the task runs on a fresh background thread rather than the UI
                // thread.
                Thread thread = new Thread(task);
                thread.start();
            }
		}
	}

	public void ShowToast(final String sContent) {
        runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure while making or showing the toast is swallowed, so the task
                    // never throws.
                    Toast.makeText(ActivityUtil.getInstance().getCurrentActivity(), sContent, Toast.LENGTH_LONG).show();
                } catch (Throwable e) {}
            }
        });
	}

    /**
     * Prints the throwable into an in-memory writer and returns an empty string if printing fails.
     * Callers pass a new Throwable to capture their own call path.
     */
    public static String getStackTrace(Throwable throwable) {
        String stackTrace = "";
        Writer writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            stackTrace = writer.toString();
        } catch (Throwable e) {

        } finally {
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Throwable e) {

                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable e) {

                }
            }
        }
        return stackTrace;
    }

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    Notification notify;
    /**
     * Expects string values: "ntf_id" and "ntf_progress" must parse as integers, and
     * "ntf_vibrate_end" must be the string "true". A missing or malformed id or progress throws
     * inside the task and is only logged, so no notification is posted.
     */
    public void UpdateNotification(final String ntfJson) {
		runTaskOnUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					Activity activity = ActivityUtil.getInstance().getCurrentActivity();
					JSONObject data = new JSONObject(ntfJson);
					HashMap<String, Object> table = JsonUtil.jsonToHashMap(data);
					String ntf_id = (String)table.get("ntf_id");
                    int ntfID = Integer.valueOf(ntf_id);
					String title = (String)table.get("ntf_title");
					String content = (String)table.get("ntf_content");
					String ntf_channel_id = (String)table.get("ntf_channel_id");
                    // Channel id and name fall back to the package name when they are absent.
                    if(ntf_channel_id == null){
                        ntf_channel_id = activity.getPackageName();
                    }
					String ntf_channel_name = (String)table.get("ntf_channel_name");
                    if(ntf_channel_name == null){
                        ntf_channel_name = activity.getPackageName();
                    }
					boolean ntf_vibrate_end_bln = "true".equals(table.get("ntf_vibrate_end"));  
					String ntf_progress_str = (String)table.get("ntf_progress");
					int ntf_progress = Integer.valueOf(ntf_progress_str);

                    // Out-of-range progress is reset rather than clamped, e.g. 150 becomes 0, not
                    // 100.
                    if(ntf_progress > 100 || ntf_progress < 0){
                        ntf_progress = 0;
                    }
                    // Tapping the notification opens the app's launch activity
                    Intent notIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    // The notification id doubles as the request code, so notifications with
                    // different ids get separate pending intents.
                    PendingIntent pendingInt = PendingIntent.getActivity(activity.getApplicationContext(), ntfID, notIntent, PendingIntent.FLAG_IMMUTABLE);
                	mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new NotificationCompat.Builder(activity);
                    // The small icon is the drawable named "app_icon"; getIdentifier returns 0 if
                    // no such drawable exists.
                    int resourcesId = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
                    mBuilder.setContentTitle(title)
                    .setContentText(content) 
                    .setSmallIcon(resourcesId)
                    .setContentIntent(pendingInt);               
                    mBuilder.setProgress(100, ntf_progress, false);
                    if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.O) {
                        // Low importance, with vibration and lights off, keeps repeated progress
                        // updates quiet.
                        NotificationChannel channel = new NotificationChannel(ntf_channel_id, ntf_channel_name, NotificationManager.IMPORTANCE_LOW);
                        channel.enableVibration(false);
                        channel.enableLights(false);
                        long[] pushVibratorPattern = { 0 };
                        channel.setVibrationPattern(pushVibratorPattern);
                        mNotifyManager.createNotificationChannel(channel);
                        mBuilder.setChannelId(ntf_channel_id);

                        notify = mBuilder.build();
                    }else{
                        notify = mBuilder.build();
                    }
                    // Auto-cancel removes the notification once it is tapped.
                    notify.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Vibration happens only on the final update, when progress is exactly 100 and
                    // the JSON asked for it.
                    if(ntf_vibrate_end_bln && ntf_progress == 100){
                        vibrate(activity, 500);
                    }
                    // Posting again with the same id replaces the earlier notification, so
                    // successive calls update one progress bar.
                    mNotifyManager.notify(ntfID, notify);
				} catch (Throwable e) {
					Log.e("Notification", "Notification error = " + e.toString());
				}
			}
		});
    }

    public static void vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
