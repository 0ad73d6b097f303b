package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.lang.ref.WeakReference;

import permission.PermissionCallback;
import permissions.dispatcher.PermissionUtils;

/**
 * Requests the storage permissions for {@link MainActivityCall} and opens the
 * theme once they are granted.
 */
final class MainPermissionHelper {

    // ── Request codes ──────────────────────────────────────────────────────────────────────

    private static final int REQ_STORAGE = 2;

    // ── Permission sets ───────────────────────────────────────────────────────────────────

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // ── Pending callback ──────────────────────────────────────────────────────────────────
    // Runs once the pending storage request is granted.

    private static PermissionCallback pendingCallback;

    // ── Storage permission entry point ────────────────────────────────────────────────────

    /**
     * Opens the theme right away if storage access is granted; otherwise
     * stores a callback that opens it after the user grants.
     */
    static void requestStoragePermissionThenApply(MainActivityCall host, ThemesBeanCall theme) {
        // Already granted means the theme opens at once and no callback is stored.
        if (PermissionUtils.hasSelfPermissions(host, storagePermissions)) {
            host.openThemeGallery(theme);
        } else {
            // The callback is static, so a second request before a result replaces the first. Only
            // the latest theme opens.
            pendingCallback = new PendingApplyCallback(host, theme);
            ActivityCompat.requestPermissions(host, storagePermissions, REQ_STORAGE);
        }
    }

    // ── Activity result handler ────────────────────────────────────────────────────────

    /**
     * Called from {@link MainActivityCall#onRequestPermissionsResult} when the
     * storage permission result is delivered.
     */
    static void onStoragePermissionResult(MainActivityCall host, int requestCode, int[] grantResults) {
        // Other request codes return early and leave pendingCallback in place.
        if (requestCode != REQ_STORAGE) { return; }
        if (PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
            pendingCallback.onGranted();
        }
        // Cleared on every result for REQ_STORAGE, granted or not, so a denied request can never
        // fire later.
        pendingCallback = null;
    }

    // ── Pending callback ───────────────────────────────────────────────────────────

    /** Opens the theme after the user grants storage access. */
    private static final class PendingApplyCallback implements PermissionCallback {
        // Holds the Activity weakly; it may be gone when this fires.
        private final WeakReference<MainActivityCall> callActivity;
        private final ThemesBeanCall theme;

        /**
         * Only a weak reference to the host is kept, so the static field does not keep a finished
         * activity in memory.
         */
        private PendingApplyCallback(MainActivityCall host, ThemesBeanCall theme) {
            callActivity = new WeakReference<>(host);
            this.theme = theme;
        }

        @Override
        public void onGranted() {
            MainActivityCall host = callActivity.get();
            if (host == null) { return; }
            host.openThemeGallery(theme);
        }
    }
}
