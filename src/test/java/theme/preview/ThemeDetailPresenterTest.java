/*
 * Tests ThemeDetailPresenter's pending apply: applying a theme while notification access is
 * missing must wait, and onResume must finish that apply only if it is still pending. A fake
 * ThemeDetailView records button texts, the voice hint and notification states in calls and keeps
 * the last theme shown. presenter() grants phone and contacts permissions, creates the theme's
 * local file so it counts as downloaded, and attaches the view.
 */
package theme.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.ThemePathUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailPresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The view's calls in order, so a test can read the latest button text or state from the end.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Stays null until the presenter calls showTheme.
     */
    private ThemesBeanCall shown;

    private final ThemeDetailView view = new ThemeDetailView() {
        public void setButtonText(String text) { calls.add(text); }
        public void showVoiceHint() { calls.add("voice"); }
        public void setVideoUri(Uri uri) { }
        public void showAnswerIcon() { }
        public void setVideoVisible(boolean b) { }
        public void showTheme(ThemesBeanCall theme) { shown = theme; }
        public void setDownloadProgress(int progress) { }
        public void showNotificationState(int i) { calls.add("state" + i); }
    };

    private ThemeDetailPresenter presenter(String name) throws Exception {
        // Only these two permissions are granted; notification access is left to
        // notificationAccess().
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ThemesBeanCall theme = new ThemesBeanCall();
        theme.setVideo_url("http://127.0.0.1:9/files/" + name + ".mp4");
        File file = new File(ThemePathUtils.getThemePath(theme.getVideo_url()));
        file.getParentFile().mkdirs();
        // The result is not checked, since a file left by an earlier run serves just as well.
        file.createNewFile();
        ThemeDetailPresenter presenter = new ThemeDetailPresenter(new ThemeVideoModel(theme));
        presenter.attachView(view);
        return presenter;
    }

    private void notificationAccess() {
        // An entry naming this app's package in the secure listener setting, which the tests treat
        // as granted access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/x.Listener");
    }

    @Test
    public void applyWaitingForAccessCompletesOnResume() throws Exception {
        ThemeDetailPresenter presenter = presenter("pendingApply");
        presenter.applyTheme(false);
        // Without access, apply stops at state 1 and shows no theme.
        assertEquals("state1", calls.get(calls.size() - 1));
        assertNull(shown);

        notificationAccess();
        presenter.onResume();
        // The local file for .../pendingApply.mp4 is named pendingApply, so its name identifies
        // the applied theme.
        assertEquals("pendingApply", new File(BaseApplicationCall.getApplyingUriPath()).getName());
        assertEquals("Applying", calls.get(calls.size() - 1));
        assertNotEquals(null, shown);
    }

    @Test
    public void resumeWithoutPendingApplyDoesNothing() throws Exception {
        ThemeDetailPresenter presenter = presenter("noPending");
        presenter.applyTheme(false);
        // Starting a download after the waiting apply must drop that apply, so the resume below
        // finds nothing pending.
        presenter.downloadTheme();
        notificationAccess();
        presenter.onResume();
        assertNull(shown);
        // String.valueOf turns a null applying path into "null", where new File(null) would throw.
        assertNotEquals("noPending", new File(String.valueOf(BaseApplicationCall.getApplyingUriPath())).getName());
    }
}
