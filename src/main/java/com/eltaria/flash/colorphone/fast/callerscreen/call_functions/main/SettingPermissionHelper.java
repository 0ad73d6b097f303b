package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests the camera permission for {@link SettingActivityCall} and notifies
 * it once the permission is granted.
 */
final class SettingPermissionHelper {

    /**
     * Request codes are matched by value alone, so 8 must not collide with another request made by
     * SettingActivityCall.
     */
    private static final int REQ_CAMERA = 8;

    private static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Calls {@link SettingActivityCall#onCameraPermissionResult()} right away if
     * the camera permission is granted; otherwise requests it.
     */
    static void requestCameraPermission(SettingActivityCall host) {
        if (PermissionUtils.hasSelfPermissions(host, cameraPermissions)) {
            host.onCameraPermissionResult();
        } else {
            ActivityCompat.requestPermissions(host, cameraPermissions, REQ_CAMERA);
        }
    }

    /** Notifies the host when the camera request was granted. */
    static void onCameraPermissionResult(SettingActivityCall host, int requestCode, int[] grantResults) {
        // Denials are silent and the host is not told. Codes other than REQ_CAMERA are ignored.
        if (requestCode == REQ_CAMERA && PermissionUtils.verifyPermissions(grantResults)) {
            host.onCameraPermissionResult();
        }
    }
}
