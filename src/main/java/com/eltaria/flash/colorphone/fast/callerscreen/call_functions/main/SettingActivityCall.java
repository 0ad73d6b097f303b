/*
 * Runs the settings screen. A switch stores the call-flash preference and, when turned on, asks
 * SettingPermissionHelper for camera permission. Other rows share the app, open the privacy policy
 * page, show a permission guide dialog and, when the AdConfig flag allows, offer a recommended
 * app. The recommended-app row opens a reusable dialog whose button launches that app if it is
 * installed and opens its store page otherwise, with several fallbacks. onCameraPermissionResult
 * logs an analytics event when a request was needed and then blinks the torch as a test.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.common.FlashlightController;
import app.common.NewUserTracker;
import app.common.PermissionGuideFragment;
import app.common.PrefUtils;
import app.config.AdConfig;
import permissions.dispatcher.PermissionUtils;
import presenter.BasePresenter;

public class SettingActivityCall extends BaseActivityCall<SettingActivityCall, BasePresenter> {
    @BindView(R.id.switch_enable_flash)
    ToggleButton mSwitchEnableFlash;
    @BindView(R.id.share)
    LinearLayout share;
    @BindView(R.id.about)
    LinearLayout about;
    @BindView(R.id.native_layout)
    FrameLayout nativeLayout;
    @BindView(R.id.permission_guide)
    LinearLayout permissionGuide;
    @BindView(R.id.close)
    View close;

    /**
     * True only when the switch was last turned on without camera permission held, so
     * onCameraPermissionResult logs its event only after a real request.
     */
    private boolean cameraPermissionRequested = false;

    private Dialog installDialog;
    private String recommendPackage = "beauty.musicvideo.videoeditor.videoshow";
    private String recommendActivityName = "org.best.slideshow.activity.MainActivity";

    private TextView installStatusText;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves the result false. Any other throwable is swallowed and also reads as not installed.
     */
    private boolean isPackageInstalled(Context context, String pkgName){
        boolean isInstalled = false;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null){
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Throwable t) {

        }

        return isInstalled;
    }

    /**
     * Tries the market: link first and falls back to the Google Play web page when no activity
     * handles it. A failure of the fallback is ignored.
     */
    private void openInStore(Context context, String pkgName){

        try {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));

            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));

            }
        } catch (Throwable t) {

        }
    }

    /**
     * Resolves the package's launcher activities and starts the first one. An empty result makes
     * iterator().next() throw, which is caught like any other exception, so true is returned only
     * after startActivity has been called.
     */
    private boolean launchAppByQuery(Context context, String appPgkName){
        boolean launched = false;

        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(appPgkName, 0);
            if (pi == null){
                return launched;
            }

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo resolveInfo = apps.iterator().next();
            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
                launched = true;
            }
        } catch (Exception e){

        }

        return launched;
    }

    /**
     * If the package is installed, starts the given launcher component in a new task; otherwise
     * opens the store page. If the explicit start throws, for instance because the class is not in
     * that package, it falls back to the package's own launcher activity. If that also fails, it
     * opens the store page.
     */
    private void launchApp(Context context, String pkgName, String className){

        try{
            if (isPackageInstalled(context, pkgName) == true){
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(pkgName, className);
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {

                openInStore(context, pkgName);

            }

        } catch (Exception e){
            boolean result = launchAppByQuery(context, pkgName);

            if (result == false){
                openInStore(context, pkgName);
            }
        }
    }

    private void launchRecommendApp(){
        launchApp(SettingActivityCall.this, recommendPackage, recommendActivityName);
    }

    /**
     * The dialog is built once and then reused. The status label is recomputed on every show,
     * because the app may have been installed or removed in between. The install button cancels
     * the dialog after launching; the cancel button only dismisses it.
     */
    private void showInstallDialog(){
        if (installDialog == null){
            installDialog = new Dialog(this, R.style.transparentDialogNoAnimation);
            View installView = View.inflate(this, R.layout.exit_install_app, null);

            View installButton = installView.findViewById(R.id.btn_install);
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchRecommendApp();
                    installDialog.cancel();
                }
            });

            View cancelButton = installView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installDialog.dismiss();
                }
            });

            installStatusText = installView.findViewById(R.id.tv_status);

            boolean installed = isPackageInstalled(this, recommendPackage);
            installStatusText.setText(installed == true ? "OPEN" : "INSTALL");

            installDialog.setContentView(installView);
            // MATCH_PARENT in both directions, so the dialog window fills the screen.
            installDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            installDialog.setCanceledOnTouchOutside(false);
            installDialog.show();

        } else {
            boolean installed = isPackageInstalled(this, recommendPackage);
            installStatusText.setText(installed == true ? "OPEN" : "INSTALL");

            installDialog.show();
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When the is_recommend_app flag is off, the row and its icon are hidden and never get a
        // click listener.
        boolean showApp = AdConfig.getInstance().isAdEnabled(BaseApplicationCall.getAppContext(), "is_recommend_app");
        if (showApp == true){
            View recommendView = this.findViewById(R.id.ll_recommend);
            recommendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInstallDialog();
                }
            });

        } else {
            this.findViewById(R.id.iv_icon_recommend).setVisibility(View.GONE);
            this.findViewById(R.id.ll_recommend).setVisibility(View.GONE);
        }

        // The switch starts from the stored enable flag. The listener is attached after
        // setChecked, so restoring the state neither writes it back nor requests permission.
        boolean enable = PrefUtils.getBoolean("enable");
        mSwitchEnableFlash.setChecked(enable);
        mSwitchEnableFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                PrefUtils.putBoolean("enable", state);
                // Turning the switch off only stores false. Turning it on resets
                // cameraPermissionRequested and sets it again only if camera permission is
                // missing. It then asks for the permission and logs the open event. Both event
                // names carry NewUserTracker's user suffix.
                if (state) {
                    cameraPermissionRequested = false;
                    if (!PermissionUtils.hasSelfPermissions(SettingActivityCall.this, android.Manifest.permission.CAMERA)) {
                        FirebaseAnalytics.getInstance(SettingActivityCall.this).logEvent("open_set_led_flash_show" + NewUserTracker.getUserSuffix(SettingActivityCall.this) , null);
                        cameraPermissionRequested = true;
                    }
                    SettingPermissionHelper.requestCameraPermission(SettingActivityCall.this);
                    FirebaseAnalytics.getInstance(SettingActivityCall.this).logEvent("open_set_led_flash" + NewUserTracker.getUserSuffix(SettingActivityCall.this) , null);

                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the static share text from MainActivityCall.
                MainActivityCall.shareApp(SettingActivityCall.this);
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in whatever app handles the URL. If no app can
                // handle it, the error is only logged.
                try {
                    Intent action = new Intent();
                    action.setAction(Intent.ACTION_VIEW);
                    action.setData(Uri.parse("http://policy.example/PrivacyPolicy/"));
                    startActivity(action);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {

                }
            }
        });
        permissionGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the fragment up by its class-name tag first, so repeated taps don't stack
                // a second guide dialog while one is showing.
                PermissionGuideFragment fragment = (PermissionGuideFragment) getSupportFragmentManager().findFragmentByTag(PermissionGuideFragment.class.getName());
                if (fragment == null) {
                    try {
                        fragment = new PermissionGuideFragment();
                        fragment.show(getSupportFragmentManager(), PermissionGuideFragment.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void onCameraPermissionResult() {
        if (cameraPermissionRequested) {
            FirebaseAnalytics.getInstance(this).logEvent("permissions_open_camera" + NewUserTracker.getUserSuffix(this), null);
        }
        blinkFlashTest();
    }

    /**
     * Runs on a new thread so the sleeps don't block the UI. Up to four setTorch calls alternate
     * between on for 10 ms and off for 50 ms. A failed call keeps the same state and skips the
     * wait, but still uses one of the four tries. If all four succeed, the torch goes on, off, on,
     * off over about 120 ms and ends off; release is then called on the controller.
     */
    public void blinkFlashTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean lastState = true;
                    for (int i = 0; i < 4; i++) {
                        boolean ledSuccess = FlashlightController.getInstance(BaseApplicationCall.getAppContext())
                                .setTorch(lastState);
                        if (ledSuccess) {
                            if (lastState) {
                                SystemClock.sleep(10);
                            } else {
                                SystemClock.sleep(50);
                            }
                            lastState = !lastState;
                        }
                    }
                    FlashlightController.getInstance(BaseApplicationCall.getAppContext())
                            .release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every result, together with its request code, to SettingPermissionHelper.
        SettingPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter<>();
    }
}
