package com.privotix.unityplugin.example;

import android.app.Activity;
import android.content.Intent;

import com.weltara.sdk.activityEvents.ActivityEventListener;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.vk.ShareVK;

/**
 * The activity a Unity game runs in, as far as this library sees it: it hands each activity
 * result and permission answer on to the library.
 */
public class GameActivity extends Activity {
    public ShareVK shareVK = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityEventListener.onActivityResult(requestCode, resultCode, data);
        Permission.onActivityResult(requestCode, resultCode, data);
        if (shareVK != null) {
            shareVK.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
