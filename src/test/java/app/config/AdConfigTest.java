/*
 * Checks AdConfig, the shared store of ad settings per key. saveAdConfig and saveAdId write string
 * values, shouldShowAd turns a stored value into a random yes or no, and the int readers parse
 * stored values with a fallback. Update info and the new version warning go through
 * saveUpdateValue and are read back by their own getters.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdConfig config = AdConfig.getInstance();

    /**
     * Counts how many of the given number of calls to shouldShowAd return true, with 0 as the
     * fallback for unsaved keys.
     */
    private int shown(String key, int times) {
        int count = 0;
        for (int i = 0; i < times; i++) if (config.shouldShowAd(context, key, 0)) count++;
        return count;
    }

    @Test
    public void theRemainderByHundredIsTheChanceInPercent() {
        config.saveAdConfig(context, "never", "0");
        config.saveAdConfig(context, "always", "300");
        config.saveAdConfig(context, "half", "250");
        config.saveAdConfig(context, "negative", "-250");
        // Expected outcomes: 0 never shows, 300 always shows, 250 about half the time and -250
        // never.
        assertEquals(0, shown("never", 200));
        assertEquals(200, shown("always", 200));
        int half = shown("half", 2000);
        // With 2000 draws a fair half chance falls between 800 and 1200 almost surely, which
        // leaves room for randomness.
        assertTrue("about half: " + half, half > 800 && half < 1200);
        assertEquals(0, shown("negative", 200));
        // a key never saved takes the caller's fallback
        assertFalse(config.shouldShowAd(context, "missing", 0));
        // For an unsaved key the third argument decides: 0 never shows and 100 always does.
        assertTrue(config.shouldShowAd(context, "missing", 100));
        assertFalse(config.isAdEnabled(context, "missing"));
    }

    @Test
    public void intReadsFallBackWhenMissingOrNotANumber() {
        config.saveAdConfig(context, "count", "12");
        config.saveAdConfig(context, "text", "abc");
        config.saveAdConfig(context, "empty", "");
        config.saveAdConfig(context, "dropped", null);
        config.saveAdId(context, "slot", "7");
        assertEquals(12, config.getAdConfigInt(context, "count"));
        // A value saved with saveAdId is read through the same int reader.
        assertEquals(7, config.getAdConfigInt(context, "slot"));
        // Non-numeric, empty and null values all read as 0 here, and as the given default from
        // getAdConfigIntOrDefault below.
        assertEquals(0, config.getAdConfigInt(context, "text"));
        assertEquals(0, config.getAdConfigInt(context, "empty"));
        assertEquals(0, config.getAdConfigInt(context, "dropped"));
        assertEquals(5, config.getAdConfigIntOrDefault(context, "text", 5));
        assertEquals(5, config.getAdConfigIntOrDefault(context, "dropped", 5));
        assertEquals(12, config.getAdConfigIntOrDefault(context, "count", 5));
    }

    @Test
    public void updateInfoAndVersionWarmKeepTheLastNonEmptyValue() {
        // Before anything is saved, update info falls back to the call_content_text string and the
        // version warning to 0.
        assertEquals(context.getString(R.string.call_content_text), config.getUpdateInfo(context));
        assertEquals(0, config.getNewVersionWarm(context));
        config.saveUpdateValue(context, "key_update_info", "New themes");
        // An empty value does not overwrite the previous update info.
        config.saveUpdateValue(context, "key_update_info", "");
        config.saveUpdateValue(context, "new_version_warm", "42");
        assertEquals("New themes", config.getUpdateInfo(context));
        assertEquals(42, config.getNewVersionWarm(context));
        // A non-integer such as 4.2 gives 0 instead of keeping 42, so only empty values are
        // skipped.
        config.saveUpdateValue(context, "new_version_warm", "4.2");
        assertEquals(0, config.getNewVersionWarm(context));
    }
}
