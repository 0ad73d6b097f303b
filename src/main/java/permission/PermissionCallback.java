/*
 * Callback run after a permission helper finds its permissions granted.
 */
package permission;

/**
 * The action that a permission helper runs once its permissions are granted.
 */
public interface PermissionCallback {
    void onGranted();
}
