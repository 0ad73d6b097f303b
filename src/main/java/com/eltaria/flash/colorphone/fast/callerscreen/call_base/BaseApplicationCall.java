/*
 * Application set-up that runs in every process of the app: it installs MultiDex, loads a native
 * library and calls its DisableFDSAN, and stores the context and package name in statics. Only
 * when the process name read from /proc equals the package name does it start
 * SuspensionServiceCall (below Android O) or register a phone-state receiver (O and up), load
 * themes on a background thread, and log launch and permission events to Firebase Analytics. The
 * static theme path, button name and video-voice flag are filled by that background load, so reads
 * before it ends see their initial values.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_base;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.eltaria.flash.colorphone.fast.callerscreen.call_receiver.PhoneStateReceiverCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep.SuspensionServiceCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_util.ResourceUtilsCall;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import permissions.dispatcher.PermissionUtils;

import app.common.NewUserTracker;
import app.common.PrefUtils;
import app.common.ThemePathUtils;
import app.common.ThemePaths;
import app.common.ThemesListHelper;

import io.reactivex.Observable;

public class BaseApplicationCall extends Application{

    /**
     * Set true in onCreate only when the current process name equals the package name, and it
     * stays false in every other process.
     */
    public static boolean isMainProcess = false;

    /**
     * Reads the secure setting that lists enabled notification listeners and returns true when
     * that string contains this package name anywhere, and false when the setting is missing.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = getAppContext().getPackageName();
        final String flat = Settings.Secure.getString(getAppContext().getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so secondary dex files are loaded before
        // onCreate and before classes from them are used.
        MultiDex.install(base);
    }

    static {
        // The native library is loaded when the class is initialized, before onCreate calls the
        // native DisableFDSAN.
        System.loadLibrary("fixer");
    }

    /**
     * Set to this Application at the start of onCreate; getAppContext returns null before that.
     */
    private static Context appContext;

    private BroadcastReceiver phoneStateReceiver;

    /**
     * Starts false; initThemes loads the stored value on the background thread, and
     * setUseVideoVoice updates both this field and the preference.
     */
    private static boolean useVideoVoice;

    public static Context getAppContext(){
        return appContext;
    }

    public static boolean isUseVideoVoice() {
        return useVideoVoice;
    }

    public static void setUseVideoVoice(boolean useVideoVoice) {
        BaseApplicationCall.useVideoVoice = useVideoVoice;
        PrefUtils.putBoolean("use_video_voice", useVideoVoice);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the next steps, such as reading the package name here and
        // isNotificationListenerEnabled, read it.
        appContext = this;
        DisableFDSAN();
        packageName = appContext.getPackageName();
        String pName = getProcessName();
        // A secondary process declared in the manifest has a name like "package:suffix", so it
        // fails this equals check and skips all the set-up below, as does a null name from
        // getProcessName.
        if (!TextUtils.isEmpty(pName) && pName.equals(getPackageName())) {
            isMainProcess = true;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    // A failure to start the service is printed and ignored, so the rest of
                    // start-up still runs.
                    startService(new Intent(this, SuspensionServiceCall.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                registerPhoneStateReceiver();
            }
            loadGroupVideoAsync();
            // The event name is "Inapp_all" with the suffix from NewUserTracker appended, logged
            // on each main-process start.
            FirebaseAnalytics.getInstance(this).logEvent("Inapp_all"+ NewUserTracker.getUserSuffix(this),null);
            // From Android 13 the two storage permissions are left out of the check; below it, all
            // seven must be granted. In both branches the notification listener must also be
            // enabled before permission_all is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS)) {
                    if (isNotificationListenerEnabled()) {
                        FirebaseAnalytics.getInstance(this).logEvent("permission_all" + NewUserTracker.getUserSuffix(this), null);
                    }

                }
            }else{
                if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (isNotificationListenerEnabled()) {
                        FirebaseAnalytics.getInstance(this).logEvent("permission_all" + NewUserTracker.getUserSuffix(this), null);
                    }
                }
            }
        }
        Log.e(BaseApplicationCall.class.getSimpleName(), "onCreate");
    }

    private native void DisableFDSAN();


    /**
     * Reads the first line of /proc/<pid>/cmdline and trims it, which also strips the trailing NUL
     * byte since trim removes every character at or below a space. Any failure, including a null
     * line, is printed and yields null.
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void loadGroupVideoAsync() {
        // Emits one item on the RxJava io scheduler so initThemes runs off the main thread.
        Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(integer -> initThemes(integer));
    }

    /**
     * Preference reads and the asset copy share one try block, so a failure partway leaves the
     * later fields at their earlier values; ThemesListHelper load runs after the block even when
     * it fails.
     */
    private void initThemes(Integer integer) {
        try {
            Log.e(BaseApplicationCall.class.getSimpleName(), Thread.currentThread().getName());
            NewUserTracker.recordFirstLaunch(getApplicationContext());
            useVideoVoice = PrefUtils.getBoolean("use_video_voice");
            String defaultTheme = ThemePaths.video1Path;
            applyingUriPath = PrefUtils.getStringWithDefault("applyingUriPath",
                    ThemePathUtils.getThemePath(defaultTheme));

            // A saved theme whose file is missing and which isn't a built-in theme falls back to the default
            File themeFile = new File(applyingUriPath);
            // Example: a saved path to a deleted downloaded file that equals neither built-in path
            // is reset to the default theme, while either built-in path is kept even when its file
            // is not yet on disk.
            if (!themeFile.exists() &&
                    !ThemePathUtils.getThemePath(defaultTheme).equals(applyingUriPath) &&
                    !ThemePathUtils.getThemePath(ThemePaths.video2Path).equals(applyingUriPath)) {
                setApplyingUriPath(defaultTheme);
            }
            ResourceUtilsCall.copyFilesFromAssetsAndRename("theme", ThemePaths.themeDir);
            buttonName = PrefUtils.getStringWithDefault("button_name", "Default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThemesListHelper.getInstance(this).load();
    }

    public static String getApplyingUriPath() {
        return applyingUriPath;
    }

    /**
     * Null or empty input is ignored. Otherwise the value is mapped through
     * ThemePathUtils.getThemePath, and that mapped value, not the argument, is what is saved and
     * later returned by getApplyingUriPath.
     */
    public static void setApplyingUriPath(String applyingUriPath) {
        if (!TextUtils.isEmpty(applyingUriPath)) {
            String uriPath = ThemePathUtils.getThemePath(applyingUriPath);
            PrefUtils.putString("applyingUriPath", uriPath);
            BaseApplicationCall.applyingUriPath = uriPath;
        }

    }

    /**
     * Starts empty and stays so until initThemes or setApplyingUriPath assigns it.
     */
    private static String applyingUriPath = "";

    private static String buttonName = "";

    private static String packageName = "";

    private void registerPhoneStateReceiver() {
        // An earlier receiver is unregistered first so calling this again does not leave two
        // receivers active.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = new PhoneStateReceiverCall();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Priority only affects delivery order of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(phoneStateReceiver, filter);
    }

    public static String getButtonName() {
        return buttonName;
    }

    public static String getGroupVideoUrl() {
        // The server base comes from the material.server system property with a built-in fallback,
        // and the package name is appended as the last query parameter; it is empty until onCreate
        // sets it.
        return System.getProperty("material.server", "https://s1.material-server.example") + "/Material_library/public/V1/ColorPhone/getGroupFlashVideo?statue=2&&music=1&&packagename=" + packageName;
    }
}
