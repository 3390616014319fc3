/*
 * Two static wrappers over androidx.core. One compares checkSelfPermission's result with
 * PERMISSION_GRANTED, and the other asks whether Android would show the rationale for a
 * permission. Both take an Activity.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks on androidx.core, for Permission.
 */
public class PermissionUtil {

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
