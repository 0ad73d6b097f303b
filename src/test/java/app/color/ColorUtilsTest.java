/*
 * Checks ColorUtils' alpha compositing of two colors and its alpha-byte replacement with a range
 * check.
 */
package app.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void blendCompositesTheBaseOverTheOverlay() {
        int blended = ColorUtils.blend(Color.argb(128, 255, 0, 0), Color.argb(128, 0, 0, 255));
        // Alpha 255 - 127 * 127 / 255 = 192; red weighs 128 * 255, blue 128 * 127, over 192 * 255.
        assertEquals(Color.argb(192, 170, 0, 84), blended);
        // An opaque base hides the overlay entirely, so opaque red over blue stays red.
        assertEquals(Color.RED, ColorUtils.blend(Color.RED, Color.BLUE));
        // Two fully transparent colors give 0 in every channel.
        assertEquals(0, ColorUtils.blend(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test
    public void withAlphaReplacesOnlyTheAlphaByte() {
        // Alpha 128 is byte 0x80, so only the top byte changes and the color bytes 0x123456 stay.
        assertEquals(0x80123456, ColorUtils.withAlpha(0xFF123456, 128));
        assertEquals(0x00123456, ColorUtils.withAlpha(0xFF123456, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void withAlphaRejectsAlphaAbove255() {
        ColorUtils.withAlpha(Color.RED, 256);
    }
}
