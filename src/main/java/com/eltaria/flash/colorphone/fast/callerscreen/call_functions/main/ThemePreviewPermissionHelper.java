package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests the permissions used by {@link ThemePreviewActivityCall}.
 * <p>
 * Responsibilities:
 *   - Declaring the three permission sets this flow depends on
 *     ({@link #phonePermissions}, {@link #answerPermissions}, and
 *     {@link #storagePermissions})
 *   - Requesting each set and calling the host when it is granted
 *   - Handling the permission result callback
 */
final class ThemePreviewPermissionHelper {

    // ── Permission sets ───────────────────────────────────────────────────────────────────

    /** Phone and contacts permissions. */
    private static final String[] phonePermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /** Phone and contacts permissions plus ANSWER_PHONE_CALLS. */
    private static final String[] answerPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };

    /** Storage-only permissions. */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // ── Public request methods ────────────────────────────────────────────────────────────

    /**
     * API 26+ flow: requests the phone, contacts and answer permissions, or
     * continues right away when they are already granted.
     */
    static void requestAnswerPermissions(ThemePreviewActivityCall host) {
        // Already-held permissions take the same continuation as a grant, with no dialog.
        if (PermissionUtils.hasSelfPermissions(host, answerPermissions)) {
            host.onAnswerPermissionsGranted();
        } else {
            // REQ_ANSWER is declared at the end of the class. As a static final constant it is
            // usable here regardless of declaration order.
            ActivityCompat.requestPermissions(host, answerPermissions, REQ_ANSWER);
        }
    }

    /**
     * API < 26 flow: request only the call permissions (no ANSWER_PHONE_CALLS
     * since that constant did not exist before API 26).
     */
    static void requestPhonePermissions(ThemePreviewActivityCall host) {
        if (PermissionUtils.hasSelfPermissions(host, phonePermissions)) {
            host.onPhonePermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(host, phonePermissions, REQ_PHONE);
        }
    }

    /**
     * Request storage write/read permissions and trigger download on grant.
     */
    static void requestStoragePermissions(ThemePreviewActivityCall host) {
        // On grant this leads to presenter.downloadTheme(). The host calls it only below API 33.
        if (PermissionUtils.hasSelfPermissions(host, storagePermissions)) {
            host.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(host, storagePermissions, REQ_STORAGE);
        }
    }

    // ── Activity result handler ────────────────────────────────────────────────────────────

    /**
     * Called from {@link ThemePreviewActivityCall#onRequestPermissionsResult}
     * to dispatch permission results to the appropriate continuation.
     */
    static void onPermissionsResult(ThemePreviewActivityCall host, int requestCode, int[] grantResults) {
        // Only grants are acted on. A denial in any set does nothing, so the apply or download
        // simply does not happen, and the host is not told. Codes 14, 15 and 16 must stay distinct
        // from each other and from other requests of the host, since dispatch is by code alone.
        switch (requestCode) {
            case REQ_ANSWER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    host.onAnswerPermissionsGranted();
                }
                break;
            case REQ_PHONE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    host.onPhonePermissionsGranted();
                }
                break;
            case REQ_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    host.onStoragePermissionGranted();
                }
                break;
        }
    }

    // ── Request code constants ──────────────────────────────────────────────────────

    /** Request code for the answer permission set (API 26+). */
    private static final int REQ_ANSWER = 15;

    /** Request code for the phone permission set (API < 26). */
    private static final int REQ_PHONE = 14;

    /** Request code for storage permissions. */
    private static final int REQ_STORAGE = 16;
}
