/*
 * Shows a full-screen dialog with four permission tiles (call, storage, notification access,
 * camera) and keeps each tile's look in step with the current grant state. onResume re-reads every
 * permission and redraws all tiles, so returning from a system prompt or a settings screen
 * refreshes them. Tile taps go to PermissionRequester, which either marks a tile done or raises
 * the system prompt. Results come back through onRequestPermissionsResult to the show*Granted and
 * on*Denied methods, and denials open app settings plus the guide activity. Boolean flags captured
 * at tap time let onResume log Firebase Analytics events for permissions granted after the tap.
 */
package app.common;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.PermissionGuideActivityCall;
import com.google.firebase.analytics.FirebaseAnalytics;

import permissions.dispatcher.PermissionUtils;

public class PermissionGuideFragment extends DialogFragment {
    private TextView callTitle;
    private TextView callSubtitle;
    private TextView storageTitle;
    private TextView storageSubtitle;
    private TextView notificationTitle;
    private TextView notificationSubtitle;
    private TextView cameraTitle;
    private TextView cameraSubtitle;
    /**
     * Each tile has a clickable panel, a background view whose drawable shows done or pending, and
     * title and subtitle text views; the notification tile's views are bound to the callPanel,
     * callTitle, callTip and callAccess ids in onCreateView.
     */
    private View callButton;
    private View callBackground;
    private View storageButton;
    private View storageBackground;
    private View notificationButton;
    private View notificationBackground;
    private View cameraButton;
    private View cameraBackground;
    private View closeButton;
    /**
     * Set in onAttach and used for permission checks and to build the guide activity Intent; it is
     * null before attach.
     */
    private Context context;
    /**
     * The click handlers set these flags when a permission was missing at tap time. onResume reports a
     * later grant to analytics once, then clears the flag.
     */
    private boolean phoneStateRequested;
    private boolean callPhoneRequested;
    private boolean contactsRequested;
    private boolean storageRequested;
    private boolean notificationRequested;

    /**
     * Launches app settings through PermissionGuideUtil on the next main-loop turn, then starts
     * PermissionGuideActivityCall 500 ms later so it is launched after the settings screen. Both
     * Handlers bind to the calling thread's Looper, which is the main thread for the click and
     * permission-result callers.
     */
    private void openPermissionGuide() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PermissionGuideUtil.openAppSettings(BaseApplicationCall.getAppContext());
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * The notification tile counts as done only when READ_PHONE_STATE, READ_CONTACTS and this
     * app's notification-listener access are all present; any one missing restores the pending
     * look.
     */
    private void refreshNotificationState() {
        boolean permissionsGranted = CallHelper.hasPhoneAndContactsPermission();
        boolean listenerEnabled = isNotificationListenerEnabled();
        if (permissionsGranted && listenerEnabled) {
            setNotificationEnabledUi();
        } else {
            setNotificationDisabledUi();
        }
    }

    private void refreshCameraState() {
        String[] permissions = {"android.permission.CAMERA"};
        if (PermissionUtils.hasSelfPermissions(this.context, permissions)) {
            setCameraEnabledUi();
        } else {
            setCameraDisabledUi();
        }
    }

    /**
     * From API 26 the set adds ANSWER_PHONE_CALLS, matching callAnswerPermissions in
     * PermissionRequester; the tile is done only when every permission in the set is granted.
     */
    private void refreshCallState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] permissions = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.ANSWER_PHONE_CALLS"};
            if (PermissionUtils.hasSelfPermissions(this.context, permissions)) {
                setCallEnabledUi();
            } else {
                setCallDisabledUi();
            }
        } else {
            String[] permissions = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
            if (PermissionUtils.hasSelfPermissions(this.context, permissions)) {
                setCallEnabledUi();
            } else {
                setCallDisabledUi();
            }
        }
    }

    /**
     * From API 33 the storage tile is shown as done without any check, and its click handler does
     * the same.
     */
    private void refreshStorageState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            if (PermissionUtils.hasSelfPermissions(this.context, permissions)) {
                setStorageEnabledUi();
            } else {
                setStorageDisabledUi();
            }
        } else {
            setStorageEnabledUi();
        }
    }

    /**
     * Must run after onCreateView has bound the views, which onActivityCreated guarantees.
     */
    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each flag records whether that permission was missing at tap time, so onResume
                // logs only grants made after the tap; a tap with everything already granted sets
                // all three to false.
                callPhoneRequested = !PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.CALL_PHONE);
                phoneStateRequested = !PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE);
                contactsRequested = !PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.READ_CONTACTS);
                // From API 26 the set that includes ANSWER_PHONE_CALLS is requested under code 6;
                // older versions use code 5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionRequester.requestCallAnswer(PermissionGuideFragment.this);
                } else {
                    PermissionRequester.requestCallPermissions(PermissionGuideFragment.this);
                }
            }
        });
        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 33 no storage prompt is made, and the flag is cleared so onResume logs
                // no storage event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    storageRequested = false;
                    setStorageEnabledUi();
                } else {
                    storageRequested = !PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    PermissionRequester.requestStorage(PermissionGuideFragment.this);
                }
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS"};
                boolean permissionsGranted = PermissionUtils.hasSelfPermissions(context, permissions);
                boolean listenerEnabled = PermissionGuideFragment.this.isNotificationListenerEnabled();
                // notificationRequested tracks only listener access; the phone and contacts part
                // of this tile is not recorded here.
                notificationRequested = !listenerEnabled;
                // With everything already present this path only marks the tile done via
                // PermissionRequester. Otherwise both settings routes may start, each scheduling
                // its own guide activity launch 500 ms later.
                if (permissionsGranted && listenerEnabled) {
                    PermissionRequester.requestPhoneContacts(PermissionGuideFragment.this);
                } else {
                    if (!permissionsGranted) {
                        openPermissionGuide();
                    }
                    if (!listenerEnabled) {
                        openNotificationListenerSettings();
                    }
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set for camera, so camera grants produce no analytics event in
                // onResume.
                PermissionRequester.requestCamera(PermissionGuideFragment.this);
            }
        });
    }

    /**
     * Starts the listener settings from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK because it is not an Activity context. If no activity handles the
     * action, the fallback names the Settings notification-access activity directly, and a failure
     * there is printed and ignored. The guide activity follows 500 ms later, as in
     * openPermissionGuide.
     */
    private void openNotificationListenerSettings() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplicationCall.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                        intent.setComponent(componentName);
                        intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                        BaseApplicationCall.getAppContext().startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * Reads the secure setting that lists enabled listener components and treats the app as
     * enabled when its package name appears anywhere in that string; a null setting means
     * disabled.
     */
    public boolean isNotificationListenerEnabled() {
        String packageName = BaseApplicationCall.getAppContext().getPackageName();
        String enabledListeners = Settings.Secure.getString(BaseApplicationCall.getAppContext().getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(packageName);
    }

    /**
     * The done state selects the tile, shows the shared done drawable, disables clicks so it
     * cannot be tapped again, and whitens both text views.
     */
    public void setNotificationEnabledUi() {
        notificationButton.setSelected(true);
        notificationBackground.setBackgroundResource(R.drawable.guide_tile_done);
        notificationButton.setEnabled(false);
        notificationTitle.setTextColor(Color.WHITE);
        notificationSubtitle.setTextColor(Color.WHITE);
    }

    /**
     * Reverts every property set by the enabled method, restoring this tile's own pending drawable
     * and fixed text colors; the other three tiles follow the same enabled/disabled pair.
     */
    public void setNotificationDisabledUi() {
        notificationButton.setSelected(false);
        notificationBackground.setBackgroundResource(R.drawable.guide_tile_notification);
        notificationButton.setEnabled(true);
        notificationTitle.setTextColor(-13421773);
        notificationSubtitle.setTextColor(-6710887);
    }

    public void setCameraEnabledUi() {
        cameraButton.setSelected(true);
        cameraBackground.setBackgroundResource(R.drawable.guide_tile_done);
        cameraButton.setEnabled(false);
        cameraTitle.setTextColor(Color.WHITE);
        cameraSubtitle.setTextColor(Color.WHITE);
    }

    public void setCameraDisabledUi() {
        cameraButton.setSelected(false);
        cameraBackground.setBackgroundResource(R.drawable.guide_tile_camera);
        cameraButton.setEnabled(true);
        cameraTitle.setTextColor(-13421773);
        cameraSubtitle.setTextColor(-6710887);
    }

    public void setCallEnabledUi() {
        callButton.setSelected(true);
        callBackground.setBackgroundResource(R.drawable.guide_tile_done);
        callButton.setEnabled(false);
        callTitle.setTextColor(Color.WHITE);
        callSubtitle.setTextColor(Color.WHITE);
    }

    public void setCallDisabledUi() {
        callButton.setSelected(false);
        callBackground.setBackgroundResource(R.drawable.guide_tile_call);
        callButton.setEnabled(true);
        callTitle.setTextColor(-13421773);
        callSubtitle.setTextColor(-6710887);
    }

    /**
     * Reached from handlePermissionResult when a denial comes with no rationale for the set, and
     * sends the user to settings and the guide.
     */
    public void onCallPermissionDenied() {
        openPermissionGuide();
    }

    /**
     * Left empty, so a denial the platform would explain leaves the tile pending until the next
     * refresh.
     */
    public void onCallRationaleShown() {
    }

    public void onPhoneStatePermissionDenied() {
        openPermissionGuide();
    }

    public void onPhoneStateRationaleShown() {
    }

    public void onCameraPermissionDenied() {
        openPermissionGuide();
    }

    public void onCameraRationaleShown() {
    }

    /**
     * Forwards the raw result to PermissionRequester, which maps the request code back to a tile.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Redraws all four tiles first, then checks the flags for a combined all-granted event and for
     * per-permission events.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCallState();
        refreshStorageState();
        refreshNotificationState();
        refreshCameraState();
        // The combined event needs NewUserTracker.isNewUser and at least one flag set by a tap.
        // Below API 33 the required set also includes both storage permissions, while from API 33
        // it is the five call permissions plus listener access. Example: a flag is set on API 34
        // and all five call permissions and listener access are present, so one
        // permission_first_open_all event is logged with the tracker's suffix.
        if (NewUserTracker.isNewUser && (phoneStateRequested || callPhoneRequested || contactsRequested || storageRequested || notificationRequested)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionUtils.hasSelfPermissions(getActivity(), "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.ANSWER_PHONE_CALLS") && isNotificationListenerEnabled()) {
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("permission_first_open_all" + NewUserTracker.getUserSuffix(getActivity()), null);
                }
            } else if (PermissionUtils.hasSelfPermissions(getActivity(), "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.ANSWER_PHONE_CALLS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE") && isNotificationListenerEnabled()) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("permission_first_open_all" + NewUserTracker.getUserSuffix(getActivity()), null);
            }
        }
        // notificationRequested is cleared without an event of its own; it only counts toward the
        // combined check above.
        notificationRequested = false;
        // Each remaining flag is cleared before its check, so an event fires at most once per tap
        // even if onResume runs again, and none is logged while the permission is still missing.
        if (phoneStateRequested) {
            phoneStateRequested = false;
            if (PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("permissions_open_device" + NewUserTracker.getUserSuffix(getActivity()), null);
            }
        }
        if (storageRequested) {
            storageRequested = false;
            // The API check keeps storage events from firing on API 33 and up, where the tile
            // never prompts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("permissions_open_storage" + NewUserTracker.getUserSuffix(getActivity()), null);
            }
        }
        if (contactsRequested) {
            contactsRequested = false;
            if (PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("permissions_open_contacts" + NewUserTracker.getUserSuffix(getActivity()), null);
            }
        }
        if (callPhoneRequested) {
            callPhoneRequested = false;
            if (PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("permissions_open_phone" + NewUserTracker.getUserSuffix(getActivity()), null);
            }
        }
    }

    public void onStorageRationaleShown() {
    }

    public void setStorageEnabledUi() {
        storageButton.setSelected(true);
        storageBackground.setBackgroundResource(R.drawable.guide_tile_done);
        storageButton.setEnabled(false);
        storageTitle.setTextColor(Color.WHITE);
        storageSubtitle.setTextColor(Color.WHITE);
    }

    public void setStorageDisabledUi() {
        storageButton.setSelected(false);
        storageBackground.setBackgroundResource(R.drawable.guide_tile_storage);
        storageButton.setEnabled(true);
        storageTitle.setTextColor(-13421773);
        storageSubtitle.setTextColor(-6710887);
    }

    public void onStoragePermissionDenied() {
        openPermissionGuide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sets up the dialog window before inflating: no title, a transparent background, a 0.85 dim
     * behind it and hidden navigation. requestFeature must be called before the window content is
     * set, which DialogFragment does after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = requireDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.85f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // On every system UI visibility change, a fixed flag value is re-applied to the decor
        // view, overwriting whatever the platform changed.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                requireDialog().getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        });
        // Inflated with attachToRoot false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_permission_guide, container, false);
        closeButton = view.findViewById(R.id.close);
        callButton = view.findViewById(R.id.phonePanel);
        callTitle = view.findViewById(R.id.phoneTitle);
        callSubtitle = view.findViewById(R.id.phoneTip);
        callBackground = view.findViewById(R.id.phoneAccess);
        storageButton = view.findViewById(R.id.storagePanel);
        storageTitle = view.findViewById(R.id.storageTitle);
        storageSubtitle = view.findViewById(R.id.storageTip);
        storageBackground = view.findViewById(R.id.storageAccess);
        notificationButton = view.findViewById(R.id.callPanel);
        notificationTitle = view.findViewById(R.id.callTitle);
        notificationBackground = view.findViewById(R.id.callAccess);
        notificationSubtitle = view.findViewById(R.id.callTip);
        cameraButton = view.findViewById(R.id.cameraPanel);
        cameraTitle = view.findViewById(R.id.cameraTitle);
        cameraSubtitle = view.findViewById(R.id.cameraTip);
        cameraBackground = view.findViewById(R.id.cameraAccess);
        return view;
    }

    public void showNotificationGranted() {
        setNotificationEnabledUi();
    }

    public void showCameraGranted() {
        setCameraEnabledUi();
    }

    /**
     * Called by PermissionRequester when a call set is already granted or its prompt succeeds;
     * this method and showCallGranted both mark the same call tile.
     */
    public void showPhoneStateGranted() {
        setCallEnabledUi();
    }

    public void showCallGranted() {
        setCallEnabledUi();
    }

    public void showStorageGranted() {
        setStorageEnabledUi();
    }
}
