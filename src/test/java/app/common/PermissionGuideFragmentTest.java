/*
 * Checks PermissionGuideFragment as opened from the settings activity. Each permission tile shows
 * done or pending from the permissions and notification access held, taps request the matching
 * permission, results are routed by request code, a refusal without rationale opens the app's
 * system settings and then a guide overlay, and grants made after a tap are logged as analytics
 * events on resume. The settings controller kept by openGuide lets tests pause and resume the host
 * so the tiles are redrawn.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.PermissionGuideActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.SettingActivityCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideFragmentTest {
    /**
     * Phone and contacts permissions behind the phone tile; granting all of them marks it done.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivityCall> settings;

    /** Opens the guide the way the app does: the settings screen's permission-guide row. */
    private PermissionGuideFragment openGuide() {
        settings = Robolectric.buildActivity(SettingActivityCall.class).setup();
        // Idling the main looper lets the fragment transaction from the click commit before the
        // lookup by class-name tag.
        settings.get().findViewById(R.id.permission_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PermissionGuideFragment) settings.get().getSupportFragmentManager()
                .findFragmentByTag(PermissionGuideFragment.class.getName());
    }

    /**
     * A done tile is selected and disabled with the shared done background; a pending one is
     * enabled, unselected and shows its own background, given as notDoneBackground (0 where done).
     */
    private static void assertTile(PermissionGuideFragment guide, int panel, int access, boolean done, int notDoneBackground) {
        View button = guide.getView().findViewById(panel);
        assertEquals(done, button.isSelected());
        assertEquals(!done, button.isEnabled());
        int background = shadowOf(guide.getView().findViewById(access).getBackground()).getCreatedFromResId();
        assertEquals(done ? R.drawable.guide_tile_done : notDoneBackground, background);
    }

    @Test
    public void tilesAreDrawnFromTheHeldPermissions() {
        shadowOf(app).grantPermissions(CALL);
        PermissionGuideFragment guide = openGuide();
        // Only the CALL grant is given, yet phone and storage both show done while call and camera
        // stay pending.
        assertTile(guide, R.id.phonePanel, R.id.phoneAccess, true, 0);
        assertTile(guide, R.id.storagePanel, R.id.storageAccess, true, 0);
        assertTile(guide, R.id.callPanel, R.id.callAccess, false, R.drawable.guide_tile_notification);
        assertTile(guide, R.id.cameraPanel, R.id.cameraAccess, false, R.drawable.guide_tile_camera);

        // Listing this package's component in enabled_notification_listeners gives notification
        // access; the call tile only reflects it after the host pauses and resumes.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        settings.pause().resume();
        assertTile(guide, R.id.callPanel, R.id.callAccess, true, 0);
    }

    @Test
    public void aCameraTapRequestsTheCameraAndTheGrantMarksItsTile() {
        PermissionGuideFragment guide = openGuide();
        guide.getView().findViewById(R.id.cameraPanel).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings.get()).getLastRequestedPermission();
        // The camera tap asks for the camera permission, the first requested entry.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Sending the grant through the activity checks that it reaches the fragment and updates
        // the camera tile.
        settings.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTile(guide, R.id.cameraPanel, R.id.cameraAccess, true, 0);
    }

    @Test
    public void resultsRouteByRequestCode() {
        PermissionGuideFragment guide = openGuide();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Code 3 is the call tile and 9 matches no tile; neither changes a tile, and code 9's
        // grant leaves the phone tile pending.
        guide.onRequestPermissionsResult(3, new String[1], denied);
        guide.onRequestPermissionsResult(9, new String[1], granted);
        assertTile(guide, R.id.callPanel, R.id.callAccess, false, R.drawable.guide_tile_notification);
        assertTile(guide, R.id.phonePanel, R.id.phoneAccess, false, R.drawable.guide_tile_call);
        // A second of idling starts no activity, so a denied code 3 doesn't open settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        guide.onRequestPermissionsResult(3, new String[1], granted);
        assertTile(guide, R.id.callPanel, R.id.callAccess, true, 0);
        // Code 5 is the phone tile's request.
        guide.onRequestPermissionsResult(5, new String[1], granted);
        assertTile(guide, R.id.phonePanel, R.id.phoneAccess, true, 0);

        // a refusal without a rationale sends the user to the app's settings, then the overlay
        guide.onRequestPermissionsResult(4, new String[1], denied);
        // The settings screen starts on the next idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Half a second later the guide overlay activity starts on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PermissionGuideActivityCall.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsGrantedAfterATapAreReportedOnResume() {
        // Clears earlier log entries so only this test's analytics events are read.
        ShadowLog.clear();
        PermissionGuideFragment guide = openGuide();
        guide.getView().findViewById(R.id.phonePanel).performClick();
        shadowOf(app).grantPermissions(CALL);
        settings.pause().resume();
        StringBuilder events = new StringBuilder();
        // Joins the FirebaseAnalytics log messages; the first assert shows them all if it fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.append(item.msg).append(' ');
        assertTrue(events.toString(), events.indexOf("permissions_open_device") >= 0);
        assertTrue(events.indexOf("permissions_open_contacts") >= 0);
        assertTrue(events.indexOf("permissions_open_phone") >= 0);
        assertTile(guide, R.id.phonePanel, R.id.phoneAccess, true, 0);
    }

    @Test
    public void theGuideOverlayClosesOnATouch() {
        PermissionGuideActivityCall overlay = Robolectric.buildActivity(PermissionGuideActivityCall.class).setup().get();
        assertFalse(overlay.isFinishing());
        // A single ACTION_DOWN is enough to finish the overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(overlay.isFinishing());
    }
}
