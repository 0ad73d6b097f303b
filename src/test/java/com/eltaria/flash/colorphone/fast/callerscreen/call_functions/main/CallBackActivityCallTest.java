/*
 * Covers the screen shown after a call ends. @Before stores a two-theme server response and a
 * current load time in preferences, then has ThemesListHelper refresh, so the gift area can offer
 * the outside themes Aurora and Blaze. The tests follow a gift tap through InAppLaunchActivity to
 * Main2ActivityCall and on to the theme gallery. They also check that back on the interim screen
 * cancels its delayed start, the call detail line, and how the gift rotates using
 * last_diversion_position. A theme that is already applied is never offered as a gift.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import app.common.PrefUtils;
import app.common.ThemesListHelper;

@RunWith(RobolectricTestRunner.class)
public class CallBackActivityCallTest {
    /** Two outside themes as the server lists them (images that don't exist: no GIF is decoded). */
    private static final String THEMES = "{\"status\":1,\"data\":[{\"conf\":["
            + theme("Aurora") + "," + theme("Blaze") + "]}]}";
    private Application app;

    /**
     * Every field is built from the name: "Aurora" gives a video URL ending in Aurora.mp4, an
     * image path ending in Aurora.gif and the description "Gift Aurora".
     */
    private static String theme(String name) {
        return "{\"material\":{\"item_name\":\"" + name + "\",\"video_url\":\"http://h/" + name
                + ".mp4\",\"is_outside\":1,\"out_big_image\":\"/nonexistent/" + name
                + ".gif\",\"desc\":\"Gift " + name + "\"}}";
    }

    @Before
    public void serverThemesInCache() {
        app = RuntimeEnvironment.getApplication();
        PrefUtils.putString("theme_style_json", THEMES);
        // The themes and their load time are stored before the helper refreshes, so its list holds
        // Aurora and Blaze for every test below.
        PrefUtils.putLong("theme_style_loadtime", System.currentTimeMillis());
        ThemesListHelper.getInstance(app).requestRemote();
    }

    /**
     * The position is stored before the screen is built because the screen picks the next gift
     * from it on creation. For example, -1 gives Aurora, 0 gives Blaze and 1 wraps to Aurora.
     */
    private CallBackActivityCall afterCall(int lastGift) {
        PrefUtils.putInt("last_diversion_position", lastGift);
        Intent intent = new Intent(app, CallBackActivityCall.class).putExtra("phoneNum", "5550142");
        return Robolectric.buildActivity(CallBackActivityCall.class, intent).setup().get();
    }

    private static String gift(CallBackActivityCall screen) {
        return ((TextView) screen.findViewById(R.id.tv_callback_gift_desc)).getText().toString();
    }

    @Test
    public void giftTapGoesThroughInAppLaunchToTheMainScreenAtThatTheme() {
        CallBackActivityCall screen = afterCall(-1);
        assertEquals("Gift Aurora", gift(screen));
        screen.findViewById(R.id.gift_content).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppLaunchActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(InAppLaunchActivity.class, launch).setup();
        // The interim screen starts the main screen after 4000 ms and not sooner: at 3900 ms
        // nothing has started, and 100 ms more produces the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main2ActivityCall.class.getName(), main.getComponent().getClassName());
        assertEquals("jump_diversion_position", main.getStringExtra("new_intent_action"));
        // The jump position is the theme's index in the helper's whole list, not its place among
        // the outside themes.
        assertEquals(ThemesListHelper.getInstance(app).indexOfTheme("Aurora"),
                main.getIntExtra("position_diversion_jump_to", -2));

        Robolectric.buildActivity(Main2ActivityCall.class, main).setup();
        Intent gallery;
        // Main2ActivityCall may start other activities first, so started intents are skipped until
        // the gallery's.
        do {
            gallery = shadowOf(app).getNextStartedActivity();
        } while (!ThemeGalleryActivityCall.class.getName().equals(gallery.getComponent().getClassName()));
        Bundle bundle = gallery.getBundleExtra("intent_bundle");
        ArrayList<ThemesBeanCall> shown = bundle.getParcelableArrayList("theme_beans_extra");
        // The gallery gets the whole parcelled list plus an index, and that index must land on
        // Aurora.
        assertEquals("Aurora", shown.get(bundle.getInt("main_theme_show_index")).getItem_name());
    }

    @Test
    public void backOnTheInterimScreenOpensNothingLater() {
        InAppLaunchActivity launch = Robolectric.buildActivity(InAppLaunchActivity.class).setup().get();
        launch.onBackPressed();
        // 4000 ms is the full delay, so an empty result shows that the back press cancelled the
        // pending start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answeredCallShowsTwelveHourTimeWithPaddedMinutes() {
        // The end time is 95500 ms after the answer time, and 95.5 s shows as "95 seconds", so the
        // duration is cut to whole seconds. 12:05 shows as "12:05 PM": noon stays 12 in
        // twelve-hour form and the minutes are padded to two digits.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 5);
        Intent intent = new Intent(app, CallBackActivityCall.class).putExtra("isAcceptCall", true)
                .putExtra("mAnswerCallTime", noon.getTimeInMillis())
                .putExtra("mEndCallTime", noon.getTimeInMillis() + 95500);
        CallBackActivityCall screen = Robolectric.buildActivity(CallBackActivityCall.class, intent).setup().get();
        assertEquals("12:05 PM,Calling 95 seconds", ((TextView) screen.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void giftRotatesThroughOutsideThemesAndWrapsAround() {
        // Stored 0 offers Blaze and moves the stored position to 1. Stored 1 wraps back to Aurora
        // and stores 0.
        assertEquals("Gift Blaze", gift(afterCall(0)));
        assertEquals(1, PrefUtils.getIntWithDefault("last_diversion_position", -1));
        assertEquals("Gift Aurora", gift(afterCall(1)));
        assertEquals(0, PrefUtils.getIntWithDefault("last_diversion_position", -1));
    }

    @Test
    public void appliedThemeIsNoGiftAndTheTapOpensTheLaunchScreen() throws Exception {
        // The applied path lives both in a private static field and in preferences. Both are saved
        // here and put back in the finally block so later tests in the same run see the old theme.
        Field applied = BaseApplicationCall.class.getDeclaredField("applyingUriPath");
        applied.setAccessible(true);
        Object before = applied.get(null);
        String stored = PrefUtils.getString("applyingUriPath");
        // Blaze is the theme that stored position 0 would offer next. Once it is applied, the
        // screen shows the generic gift title, still advances the position to 1, and the tap opens
        // LaunchActivityCall instead of the interim screen.
        BaseApplicationCall.setApplyingUriPath("http://h/Blaze.mp4");
        try {
            CallBackActivityCall screen = afterCall(0);
            assertEquals(app.getString(R.string.home_gift_title), gift(screen));
            assertEquals("the position still moves on", 1, PrefUtils.getIntWithDefault("last_diversion_position", -1));
            screen.findViewById(R.id.gift_content).performClick();
            assertEquals(LaunchActivityCall.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            applied.set(null, before);
            PrefUtils.putString("applyingUriPath", stored);
        }
    }
}
