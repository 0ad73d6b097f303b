/*
 * A static helper used by one activity. Each apply method checks its permission set. If anything
 * is missing, it stores a PendingApply in a static field and requests the permissions. The host
 * activity must forward its permission results to onPermissionsResult, which runs the stored
 * action only when every permission is granted. Only one request is pending at a time. The two
 * variants differ only in which permission set they request and which host method they call.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.lang.ref.WeakReference;

import permission.PermissionCallback;
import permissions.dispatcher.PermissionUtils;

/**
 * Requests the call permissions for {@link ThemeGalleryActivityCall} before a theme is applied,
 * and continues the apply once they are granted.
 */
final class ThemeApplier {

    // ── Request codes ──────────────────────────────────────────────────────────────────────

    private static final int REQ_ANSWER = 0;
    /**
     * Two distinct codes let onPermissionsResult ignore results that belong to the host's other
     * requests.
     */
    private static final int REQ_PHONE = 1;

    // ── Permission sets ───────────────────────────────────────────────────────────────────

    private static final String[] phonePermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * Adds ANSWER_PHONE_CALLS, a permission that exists from API 26, which is why only applyOnOreo
     * requests this set.
     */
    private static final String[] answerPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };

    /** Runs once the pending request is granted; a newer request replaces it. */
    private static PermissionCallback pendingCallback;

    /** API 26+: phone, contacts and answer permissions, then onApplyClick. */
    static void applyOnOreo(ThemeGalleryActivityCall host, ThemesBeanCall theme) {
        // When everything is already granted, the theme is applied directly and no pending state
        // is left behind.
        if (PermissionUtils.hasSelfPermissions(host, answerPermissions)) {
            host.onApplyClick(theme);
        } else {
            // Stored before the request so that the result can find it; it replaces any apply
            // still pending.
            pendingCallback = new PendingApply(host, theme, true);
            ActivityCompat.requestPermissions(host, answerPermissions, REQ_ANSWER);
        }
    }

    /** Below API 26: phone and contacts permissions, then onThemeClick. */
    static void applyBeforeOreo(ThemeGalleryActivityCall host, ThemesBeanCall theme) {
        if (PermissionUtils.hasSelfPermissions(host, phonePermissions)) {
            host.onThemeClick(theme);
        } else {
            pendingCallback = new PendingApply(host, theme, false);
            ActivityCompat.requestPermissions(host, phonePermissions, REQ_PHONE);
        }
    }

    static void onPermissionsResult(ThemeGalleryActivityCall host, int requestCode, int[] grantResults) {
        // Both codes share one path, because the pending callback already knows which host method
        // to call.
        if (requestCode != REQ_ANSWER && requestCode != REQ_PHONE) { return; }
        // verifyPermissions needs every entry granted, so one denial among five cancels the apply.
        if (PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
            pendingCallback.onGranted();
        }
        // Cleared on every result, granted or not, so a denied request never fires later.
        pendingCallback = null;
    }

    private static final class PendingApply implements PermissionCallback {
        /**
         * A weak reference, because the static field can outlive the activity; if the activity is
         * gone when the result arrives, nothing runs.
         */
        private final WeakReference<ThemeGalleryActivityCall> hostRef;
        private final ThemesBeanCall theme;
        /**
         * True calls onApplyClick and false calls onThemeClick, matching the variant that made the
         * request.
         */
        private final boolean oreo;

        private PendingApply(ThemeGalleryActivityCall host, ThemesBeanCall theme, boolean oreo) {
            this.hostRef = new WeakReference<>(host);
            this.theme = theme;
            this.oreo = oreo;
        }

        @Override
        public void onGranted() {
            ThemeGalleryActivityCall host = hostRef.get();
            // The activity is no longer reachable, for example because it was recreated during the
            // dialog, so the apply is dropped.
            if (host == null) { return; }
            if (oreo) {
                host.onApplyClick(theme);
            } else {
                host.onThemeClick(theme);
            }
        }
    }
}
