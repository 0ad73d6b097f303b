/*
 * Opens a theme in the gallery only once the storage read and write permissions are held, asking
 * for them first when they are not. openThemeWithPermission either opens at once or saves a
 * pending action and requests the permissions with code 9. ThemeListFragment forwards the result
 * to onPermissionResult, which runs the action when every permission is granted and then clears
 * it.
 */
package app.themes.ui;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.lang.ref.WeakReference;

import permission.PermissionCallback;
import permissions.dispatcher.PermissionUtils;

/**
 * Handles permission checks and pending actions for theme fragments.
 */
final class ThemePermissionHelper {

    private static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static and single, so a second request made before the result arrives replaces the first
     * theme.
     */
    private static PermissionCallback pendingAction;

    static void openThemeWithPermission(ThemeListFragment fragment, ThemesBeanCall theme) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            fragment.openThemeGallery(theme);
        } else {
            pendingAction = new PendingThemeAction(fragment, theme);
            fragment.requestPermissions(permissions, 9);
        }
    }

    static void onPermissionResult(ThemeListFragment fragment, int requestCode, @NonNull int[] grantResults) {
        if (requestCode == 9) {
            if (PermissionUtils.verifyPermissions(grantResults) && pendingAction != null) {
                pendingAction.onGranted();
            }
            pendingAction = null;
        }
    }

    private static final class PendingThemeAction implements PermissionCallback {

        /**
         * Weak, so a pending action does not keep a destroyed fragment reachable; onGranted does
         * nothing once it is gone.
         */
        private final WeakReference<ThemeListFragment> fragmentRef;
        private final ThemesBeanCall theme;

        private PendingThemeAction(ThemeListFragment fragment, ThemesBeanCall theme) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.theme = theme;
        }

        @Override
        public void onGranted() {
            ThemeListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.openThemeGallery(theme);
        }
    }
}
