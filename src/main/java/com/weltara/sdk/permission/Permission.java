/*
 * Runtime-permission and write-settings requests go through one shared instance that remembers the
 * activity and the pending callback between a request and its answer. requestUserPermissions takes
 * permissions joined by ";", checks them in order, and either reports success, offers a rationale,
 * or asks the system for the first missing one. The system's answer only arrives if the host
 * activity forwards its onRequestPermissionsResult and onActivityResult calls to the static
 * methods here. Results are strings of "permission|code" pairs joined by ";", where 0 means
 * granted and -1 marks an empty request or a rationale.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.weltara.sdk.Utile;

public class Permission {
    private static final String TAG = "Permission";
    /**
     * onShowRequestPermissionRationale leaves the callback registered, so a later
     * requestPermissionsAfterShowRationale can still report to it.
     */
    public interface RequestCallback {
        void onSuccess(String permissionResults);
        void onFailed(String permissionResults);
        void onShowRequestPermissionRationale(String permissionResults);
    }
    public interface SettingsCallback {
        void onWriteResult(boolean granted);
    }

    /**
     * onRequestPermissionsResult matches this code; answers with any other code are ignored.
     */
    private static final int kPERMISSION_REQUEST_CODE = 10001;
    /**
     * When false, the rationale check is skipped and a missing permission is always requested from
     * the system directly.
     */
    private boolean mShouldShowRationale = false;
    private Activity mActivity = null;
    private RequestCallback mRequestCallback = null;
    /**
     * Created lazily by getInstance; the static result handlers do nothing while it is null.
     */
    private static Permission mPermission = null;

    private Permission() {

    }

    public static Permission getInstance() {
        if (mPermission == null) {
            mPermission = new Permission();
        }
        return mPermission;
    }

    public void setShowRationale(boolean showRationale) {
        mShouldShowRationale = showRationale;
    }

    /**
     * The activity and callback are stored before validation, so a null or empty string still
     * reaches the new callback as onFailed with "|-1". Example: "A;B" is split into ["A", "B"] and
     * handed to requestPermissions.
     */
    public void requestUserPermissions(Activity activity, String permission, RequestCallback callback) {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "RequestUserPermissions, permission: " + permission);
        }
        if (permission == null) {
            permission = "";
        }
        mActivity = activity;
        mRequestCallback = callback;
        if (permission.isEmpty()) {
            onFailed(permission + "|-1");
            return;
        }
        String[] permissions = permission.split(";");
        requestPermissions(activity, permissions);
    }

    /**
     * The stored callback is not replaced, so the system's answer goes to the callback from the
     * last requestUserPermissions. All semicolon-separated permissions in the string are requested
     * in one system call.
     */
    public void requestPermissionsAfterShowRationale(Activity activity, String permission) {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "RequestPermissionAfterShowRationale, permission: " + permission);
        }
        if (permission == null) {
            permission = "";
        }
        if (permission.isEmpty()) {
            onFailed(permission + "|-1");
            return;
        }
        String[] permissions = permission.split(";");
        ActivityCompat.requestPermissions(activity, permissions, kPERMISSION_REQUEST_CODE);
    }

    private static final int REQUEST_CODE_WRITE_SETTINGS = 99001;
    private SettingsCallback mSettingsCallback = null;
    /**
     * If writing is already allowed, the callback fires at once with true. Otherwise the system
     * settings screen for this package opens, and the answer comes later through onActivityResult.
     */
    public void requestWriteSettings(Activity activity, SettingsCallback callback) {
        mActivity = activity;
        mSettingsCallback = callback;
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            String packageName = activity.getPackageName();
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            try {
                activity.startActivityForResult(intent,REQUEST_CODE_WRITE_SETTINGS);
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "requestWriteSettings, Throwable: " + e.toString());
                }
                // Failing to open the settings screen is reported as not granted, so the callback
                // is not left pending.
                onWriteSettingsResult(false);
            }
        } else {
            onWriteSettingsResult(true);
        }
    }

    /**
     * Acts only on the first permission that is not granted. It either reports the rationale or
     * requests that one permission. If every permission is already granted, onSuccess gets each
     * one as granted, e.g. "A|0;B|0". A thrown error is only logged, and the callback stays pending.
     */
    private void requestPermissions(Activity activity, String[] permissions) {
        try {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                String permission = permissions[i];
                boolean isGranted = PermissionUtil.isPermissionGranted(activity, permission);
                if (!isGranted) {
                    if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permission) && mShouldShowRationale) {
                        if (Utile.isDebug()) {
                            Utile.LogDebug(TAG, "requestPermissions, permission: " + permission
                                    + ", isGranted: " + isGranted + ", should show request permission rationale");
                        }
                        // Only the first ungranted permission is named, e.g. "B|-1"; permissions
                        // after it in the list are not checked.
                        onShowRequestPermissionRationale(permission + "|-1");
                    } else {
                        requestPermissionsAfterShowRationale(activity, permission);
                    }
                    return;
                }
            }
            // join puts "|0;" only between names, so the last name needs its own "|0" suffix; a
            // single name gives "A|0".
            onSuccess(String.join("|0;", permissions) + "|0");

        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "requestPermissions, Throwable: " + e.toString());
            }
        }
    }

    /**
     * onSuccess and onFailed each clear the callback after one use, so a repeated result cannot
     * fire it twice, and they drop the activity reference.
     */
    private void onSuccess(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + permissionResults);
        }
        if (mRequestCallback != null) {
            mRequestCallback.onSuccess(permissionResults);
            mRequestCallback = null;
        }
        mActivity = null;
    }

    private void onFailed(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + permissionResults);
        }
        if (mRequestCallback != null) {
            mRequestCallback.onFailed(permissionResults);
            mRequestCallback = null;
        }
        mActivity = null;
    }

    private void onShowRequestPermissionRationale(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + permissionResults);
        }
        if (mRequestCallback != null) {
            mRequestCallback.onShowRequestPermissionRationale(permissionResults);
        }
    }

    private void onWriteSettingsResult(boolean canWrite) {
        if (mSettingsCallback != null) {
            mSettingsCallback.onWriteResult(canWrite);
            mSettingsCallback = null;
        }
        mActivity = null;
    }

    /**
     * Reads the activity saved by requestWriteSettings, so it must run before
     * onWriteSettingsResult clears that reference.
     */
    private void checkWriteSettings() {
        boolean canWrite = Settings.System.canWrite(mActivity);
        onWriteSettingsResult(canWrite);
    }

    /**
     * Example: permissions ["A", "B"] with results [0, -1] build "A|0;B|-1" for the log. The first
     * denial then sends only "B|-1" to onFailed and stops.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode != kPERMISSION_REQUEST_CODE) {
            return;
        }
        if (mPermission == null) {
            return;
        }

        StringBuilder resultsBuilder = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i > 0) {
                resultsBuilder.append(";");
            }
            resultsBuilder.append(permissions[i]);
            resultsBuilder.append("|");
            resultsBuilder.append(results[i]);
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode
                    + ", permissionResults: " + resultsBuilder.toString());
        }

        boolean hasAllGranted = true;
        try {
            for (int j = 0; j < results.length; j++) {
                int result = results[j];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false;
                    String permission = permissions[j];
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "onRequestPermissionsResult, permission: " + permission
                                + ", result: " + result + ", was not be granted");
                    }
                    mPermission.onFailed(permission + "|" + result);
                    break;
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "onRequestPermissionsResult, Throwable: " + e.toString());
            }
        }

        // hasAllGranted is still true when results is empty, so onSuccess then receives an empty
        // string.
        if (hasAllGranted) {
            String permissionResults = resultsBuilder.toString();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + permissionResults);
            }
            mPermission.onSuccess(permissionResults);
        }
    }

    /**
     * Only the write-settings request code is handled. The result code and data are not used,
     * because the answer is read back from Settings.System.canWrite.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (mPermission != null) {
                mPermission.checkWriteSettings();
            }
        }
    }
}
