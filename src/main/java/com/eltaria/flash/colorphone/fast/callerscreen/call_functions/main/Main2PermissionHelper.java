package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests the phone and contacts permissions for {@link Main2ActivityCall}
 * and routes the results back to it.
 */
final class Main2PermissionHelper {

    /** Phone and contacts permissions for the basic flow. */
    private static final String[] basicPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /** Basic permissions plus ANSWER_PHONE_CALLS for the full flow. */
    private static final String[] fullPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };

    // Request codes must stay distinct so the result callback can dispatch correctly.
    private static final int REQ_BASIC = 0;
    private static final int REQ_FULL  = 1;

    /**
     * Requests {@link #basicPermissions}, or continues right away when they
     * are already granted.
     */
    static void requestBasicPermissions(Main2ActivityCall host) {
        // When everything is already granted, the same continuation as a grant runs without
        // showing a dialog.
        if (PermissionUtils.hasSelfPermissions(host, basicPermissions)) {
            host.onBasicPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(host, basicPermissions, REQ_BASIC);
        }
    }

    /**
     * Same flow as requestBasicPermissions for the set that adds ANSWER_PHONE_CALLS. Granted or
     * already held, it continues with onFullPermissionsGranted.
     */
    static void requestFullPermissions(Main2ActivityCall host) {
        if (PermissionUtils.hasSelfPermissions(host, fullPermissions)) {
            host.onFullPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(host, fullPermissions, REQ_FULL);
        }
    }

    /**
     * System callback for {@link ActivityCompat#requestPermissions} results.
     * Dispatches to the appropriate host callback based on which request this is.
     */
    static void onPermissionsResult(Main2ActivityCall host, int requestCode, int[] grantResults) {
        // Only REQ_BASIC and REQ_FULL are handled. Results for any other request code of the host
        // pass through untouched.
        switch (requestCode) {
            // A denial is split by shouldShowRequestPermissionRationale. False after a denial usually means the
            // user chose not to be asked again, so asking again shows no dialog.
            case REQ_BASIC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    host.onBasicPermissionsGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(host, basicPermissions)) {
                    // Denied without a rationale to show.
                    host.onBasicPermissionsNeverAskAgain();
                } else {
                    // Denied, rationale may be shown.
                    host.onBasicPermissionsDenied();
                }
                break;
            case REQ_FULL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    host.onFullPermissionsGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(host, fullPermissions)) {
                    // Denied without a rationale to show.
                    host.onFullPermissionsNeverAskAgain();
                } else {
                    // Denied, rationale may be shown.
                    host.onFullPermissionsDenied();
                }
                break;
        }
    }
}
