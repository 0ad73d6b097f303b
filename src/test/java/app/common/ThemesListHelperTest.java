/*
 * Exercises ThemesListHelper, the app-wide helper that loads the theme list, against a local
 * MaterialServer and the preference cache kept under theme_style_json and theme_style_loadtime.
 * Each test points the app at a server and seeds or ages the cache. It attaches a listener through
 * helper() that turns onLoaded and onFinished into strings on the events queue, starts a load and
 * waits on that queue. Then it checks the themes, the outside themes, the server's request count
 * and whether the cache counts as expired. The queue is the only hand-off between the helper's
 * background work and the test thread.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThemesListHelperTest {
    /**
     * One day in milliseconds. A load time of now minus DAY is treated as expired, while now minus
     * DAY plus one minute is expected to be still fresh, so the expiry bound lies inside that
     * minute.
     */
    private static final long DAY = 24 * 60 * 60000L;
    /**
     * A minimal status 1 response with one theme named cached; the server-down tests derive a
     * status 0 copy from it by text replacement.
     */
    private static final String CACHED = "{\"status\":1,\"data\":[{\"conf\":[{\"material\":{\"item_name\":\"cached\"}}]}]}";

    /**
     * Filled by the helper's callbacks and drained with poll timeouts, so a missing event fails an
     * assert instead of hanging the test; add throws once the four slots are full.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(4);

    /**
     * Returns the shared helper with a listener that records onLoaded as loaded plus the network
     * flag, and onFinished as finished.
     */
    private ThemesListHelper helper() {
        ThemesListHelper helper = ThemesListHelper.getInstance(BaseApplicationCall.getAppContext());
        helper.addListener(new ThemesListHelper.ThemesListener() {
            @Override
            public void onLoaded(boolean hasNet) {
                events.add("loaded " + hasNet);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        });
        return helper;
    }

    private static List<String> names(List<ThemesBeanCall> themes) {
        List<String> names = new ArrayList<>();
        for (ThemesBeanCall t : themes) names.add(t.getItem_name());
        return names;
    }

    @Test
    public void loadsServedThemesAfterBuiltInsAndCachesThem() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            MaterialServer.pointAppAt(server.url);
            // Ages the load time by a day so the cache is expired and the helper has to ask the
            // server.
            PrefUtils.putLong("theme_style_loadtime", System.currentTimeMillis() - DAY);
            ThemesListHelper helper = helper();
            helper.load();
            assertEquals("finished", events.poll(10, TimeUnit.SECONDS));
            // The two built-in themes come first, then the three served ones in the server's
            // order.
            assertEquals("[Love, Marquee, aurora, neon, sunset]", names(helper.getThemes()).toString());
            assertEquals("[sunset]", names(helper.getOutsideThemes()).toString());
            // The outside image path is expected to be resolved against the server's base URL.
            assertEquals(server.url + "/files/sunset_out.png", helper.getOutsideThemes().get(0).getBig_out_img());
            // Exactly one group request is expected for the whole load.
            assertEquals(1, server.groupRequestsAtLeast(1));
            // The cache write can land after finished is reported, so this polls up to 50 times at
            // 100 ms until the cache stops counting as expired.
            for (int i = 0; i < 50 && helper.isCacheExpired(); i++) Thread.sleep(100);
            assertFalse(helper.isCacheExpired());
            assertTrue(PrefUtils.getString("theme_style_json").contains("aurora_small.png"));
        }
    }

    @Test
    public void freshCacheIsUsedWithoutAsking() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            MaterialServer.pointAppAt(server.url);
            PrefUtils.putString("theme_style_json", CACHED);
            // One minute short of a day old, so the cache is fresh and loadThemes should answer
            // from it with no request.
            PrefUtils.putLong("theme_style_loadtime", System.currentTimeMillis() - DAY + 60000);
            ThemesListHelper helper = helper();
            helper.loadThemes(null);
            assertEquals("finished", events.poll(5, TimeUnit.SECONDS));
            assertEquals("[cached]", names(helper.getThemes()).toString());
            // Gives any stray request 300 ms to reach the server before asserting that none
            // arrived.
            Thread.sleep(300);
            assertEquals(0, server.groupRequests.get());
        }
    }

    @Test
    public void statusZeroIsRejectedRetriedOnceThenTheValidCacheIsUsed() throws Exception {
        // A server answering for another package is expected to return status 0; the helper
        // rejects it, asks once more (two requests), falls back to the valid cache and leaves the
        // cache marked expired.
        try (MaterialServer server = new MaterialServer("--package", "another.app")) {
            MaterialServer.pointAppAt(server.url);
            PrefUtils.putString("theme_style_json", CACHED);
            ThemesListHelper helper = helper();
            helper.loadThemes(null);
            assertEquals("finished", events.poll(10, TimeUnit.SECONDS));
            assertEquals("[cached]", names(helper.getThemes()).toString());
            assertEquals(2, server.groupRequestsAtLeast(2));
            assertTrue(helper.isCacheExpired());
        }
    }

    /** Points the app at a server that has just closed, with the given JSON in the cache. */
    private ThemesListHelper serverDownWithCache(String json) throws Exception {
        String url;
        // Starting and closing the server leaves a URL whose port no longer listens, so every
        // request fails to connect.
        try (MaterialServer server = new MaterialServer()) {
            url = server.url;
        }
        MaterialServer.pointAppAt(url);
        PrefUtils.putString("theme_style_json", json);
        return helper();
    }

    @Test
    public void serverDownWithoutValidCacheReportsTheError() throws Exception {
        // A status 0 cache is not valid, so with the server down the listener gets only loaded
        // true and no themes.
        ThemesListHelper helper = serverDownWithCache(CACHED.replace("\"status\":1", "\"status\":0"));
        helper.loadThemes(null);
        assertEquals("loaded true", events.poll(10, TimeUnit.SECONDS));
        assertTrue(helper.getThemes().isEmpty());
        assertFalse(helper.isLoading());
    }

    @Test
    public void validCacheWithoutDataFinishesWithNoThemes() throws Exception {
        // A status 1 cache with an empty data array still counts as valid: finished is reported
        // with an empty list.
        ThemesListHelper helper = serverDownWithCache("{\"status\":1,\"data\":[]}");
        helper.loadThemes(null);
        assertEquals("finished", events.poll(10, TimeUnit.SECONDS));
        assertTrue(helper.getThemes().isEmpty());
        assertFalse(helper.isLoading());
    }
}
