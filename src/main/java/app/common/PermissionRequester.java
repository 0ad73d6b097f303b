/*
 * Groups the permission sets behind each guide tile and pairs each set with a request code from 3
 * to 7. Every request method first checks the whole set and marks the tile done without prompting
 * when all are granted; otherwise it calls Fragment.requestPermissions, whose result the fragment
 * forwards to handlePermissionResult. That method routes by request code to the matching grant,
 * denial or rationale callback on the fragment.
 */
package app.common;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class PermissionRequester {
    private static final String[] phoneContactsPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * callPermissions is requested below API 26 and callAnswerPermissions from API 26, matching
     * the sets refreshCallState checks.
     */
    private static final String[] callPermissions = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static final String[] callAnswerPermissions = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS};
    /**
     * Requested only below API 33, because the fragment skips the storage prompt from API 33.
     */
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static void requestPhoneContacts(PermissionGuideFragment fragment) {
        // When hasSelfPermissions accepts the whole set, the system dialog is skipped and the tile is updated
        // directly. The other request methods follow the same pattern.
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), phoneContactsPermissions)) {
            fragment.showNotificationGranted();
        } else {
            fragment.requestPermissions(phoneContactsPermissions, 3);
        }
    }

    static void requestCamera(PermissionGuideFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.showCameraGranted();
        } else {
            fragment.requestPermissions(cameraPermissions, 4);
        }
    }

    static void requestCallAnswer(PermissionGuideFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), callAnswerPermissions)) {
            fragment.showCallGranted();
        } else {
            fragment.requestPermissions(callAnswerPermissions, 6);
        }
    }

    static void requestCallPermissions(PermissionGuideFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), callPermissions)) {
            fragment.showPhoneStateGranted();
        } else {
            fragment.requestPermissions(callPermissions, 5);
        }
    }

    static void requestStorage(PermissionGuideFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.showStorageGranted();
        } else {
            fragment.requestPermissions(storagePermissions, 7);
        }
    }

    /**
     * Request codes other than 3 to 7 are ignored. For each handled code a full grant shows the
     * tile as done. On a denial, the denied callback opens settings if the library reports no
     * rationale for the set; otherwise the empty rationale callback runs. Example: code 7 denied
     * with no rationale leads to onStoragePermissionDenied and then openPermissionGuide.
     */
    static void handlePermissionResult(PermissionGuideFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showPhoneStateGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, callPermissions)) {
                    fragment.onPhoneStatePermissionDenied();
                } else {
                    fragment.onPhoneStateRationaleShown();
                }
                break;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showCallGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, callAnswerPermissions)) {
                    fragment.onCallPermissionDenied();
                } else {
                    fragment.onCallRationaleShown();
                }
                break;
            // Code 3 acts only on a grant, so a denial of phone or contacts here leaves the
            // notification tile pending with no settings redirect.
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showNotificationGranted();
                }
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showCameraGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                    fragment.onCameraPermissionDenied();
                } else {
                    fragment.onCameraRationaleShown();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showStorageGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                    fragment.onStoragePermissionDenied();
                } else {
                    fragment.onStorageRationaleShown();
                }
                break;
        }
    }
}
