/*
 * Robolectric tests for the settings screen. The flash switch is checked in two cases: with camera
 * permission it stores the "enable" preference and blinks the back torch, and without it the first
 * click asks for the camera and turning it off only stores false. The other rows share the app,
 * open the privacy page, show the permission guide fragment at most once, close the screen, and
 * offer a recommended app as install or open depending on whether its package is installed. The
 * "enable" flag lives in PrefUtils and outlives a test, so the flash tests put it back to false.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.FlashlightController;
import app.common.PermissionGuideFragment;
import app.common.PrefUtils;
import app.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so views exist and listeners are attached when this
     * returns.
     */
    private static SettingActivityCall start() {
        return Robolectric.buildActivity(SettingActivityCall.class).setup().get();
    }

    /**
     * Runs main-looper work, such as fragment commits, that a click only posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingTheFlashOnWithTheCameraStoresEnableAndBlinksTheTorch() throws Exception {
        // the controller is a process singleton; this test's Application has its own camera
        java.lang.reflect.Field instance = FlashlightController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes sure the activity does not reuse a controller made in an
        // earlier test.
        instance.set(null, null);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // The list is synchronized because the polling loop below reads it while torch callbacks
        // append to it.
        List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, new Handler(Looper.getMainLooper()));
        // A back-facing camera "0" with a flash unit is registered so the controller has a torch
        // to switch.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        // With the camera granted, the switch turns the flash on directly instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        try {
            SettingActivityCall activity = start();
            activity.findViewById(R.id.switch_enable_flash).performClick();
            assertTrue(PrefUtils.getBoolean("enable"));
            // Polls for up to 100 × 20 ms = 2 s, stopping early once four torch changes are
            // recorded.
            for (int i = 0; i < 100 && torch.size() < 4; i++) Thread.sleep(20);
            // The first four changes must be on, off, on, off, which is two full blinks.
            assertEquals("[true, false, true, false]", torch.toString());
        } finally {
            // The stored flag is reset even when an assertion fails, so later tests start with the
            // flash off.
            PrefUtils.putBoolean("enable", false);
        }
    }

    @Test
    public void switchingOnWithoutTheCameraAsksForItAndOffOnlyStores() {
        SettingActivityCall activity = start();
        View flash = activity.findViewById(R.id.switch_enable_flash);
        flash.performClick();
        // Without the permission, the first click only requests CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The second click turns the switch off, and that path stores false without asking again.
        flash.performClick();
        assertEquals(false, PrefUtils.getBoolean("enable"));
    }

    @Test
    public void rowsShareTheAppOpenThePrivacyPageShowTheGuideOnceAndClose() {
        SettingActivityCall activity = start();
        activity.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser, so the real share intent is nested under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        activity.findViewById(R.id.about).performClick();
        assertEquals("http://policy.example/PrivacyPolicy/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The guide row is clicked twice, with the looper idled after each click, to check that
        // the second click does not add another guide fragment.
        activity.findViewById(R.id.permission_guide).performClick();
        idle();
        activity.findViewById(R.id.permission_guide).performClick();
        idle();
        int guides = 0;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PermissionGuideFragment) guides++;
        }
        assertEquals(1, guides);
        activity.findViewById(R.id.close).performClick();
        // The close row finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recommendedRowOffersInstallThenOpen() {
        // With default config the recommended row is hidden.
        assertEquals(View.GONE, start().findViewById(R.id.ll_recommend).getVisibility());
        // After "100" is saved under is_recommend_app, a fresh activity is started and its row is
        // visible and clickable.
        AdConfig.getInstance().saveAdConfig(app, "is_recommend_app", "100");
        SettingActivityCall activity = start();
        activity.findViewById(R.id.ll_recommend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The package is not installed, so the dialog shows INSTALL and its button opens the store
        // page.
        assertEquals("INSTALL", ((TextView) dialog.findViewById(R.id.tv_status)).getText().toString());
        dialog.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=beauty.musicvideo.videoeditor.videoshow",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "beauty.musicvideo.videoeditor.videoshow";
        // Installing the package and clicking the row again updates the same dialog to OPEN, and
        // the button then launches the app's own activity.
        shadowOf(app.getPackageManager()).installPackage(installed);
        activity.findViewById(R.id.ll_recommend).performClick();
        assertEquals("OPEN", ((TextView) dialog.findViewById(R.id.tv_status)).getText().toString());
        dialog.findViewById(R.id.btn_install).performClick();
        assertEquals("org.best.slideshow.activity.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
