package app.color;

import android.graphics.Color;

import androidx.annotation.IntRange;

/**
 * Lightweight colour helpers.
 */
public final class ColorUtils {

    /**
     * Composites the {@code base} colour on top of the {@code overlay} colour.
     *
     * @param base the colour drawn on top.
     * @param overlay the colour underneath.
     * @return the blended colour taking alpha compositing into account.
     */
    public static int blend(int base, int overlay) {
        int overlayAlpha = Color.alpha(overlay);
        int baseAlpha = Color.alpha(base);
        // Standard "over" alpha on a 0–255 scale: 255 − (255−a)(255−b)/255. For two layers at 128:
        // 255 − 16129/255 = 255 − 63 = 192.
        int outAlpha = combineAlpha(baseAlpha, overlayAlpha);

        int red = blendChannel(Color.red(base), baseAlpha, Color.red(overlay), overlayAlpha, outAlpha);
        int green = blendChannel(Color.green(base), baseAlpha, Color.green(overlay), overlayAlpha, outAlpha);
        int blue = blendChannel(Color.blue(base), baseAlpha, Color.blue(overlay), overlayAlpha, outAlpha);

        return Color.argb(outAlpha, red, green, blue);
    }

    private static int combineAlpha(int baseAlpha, int overlayAlpha) {
        return 255 - (((255 - overlayAlpha) * (255 - baseAlpha)) / 255);
    }

    private static int blendChannel(int baseChannel, int baseAlpha, int overlayChannel, int overlayAlpha, int outAlpha) {
        // Both colours are fully transparent, and returning 0 avoids dividing by zero.
        if (outAlpha == 0) {
            return 0;
        }
        // Base is weighted by baseAlpha·255 and overlay by overlayAlpha·(255−baseAlpha), both
        // divided by outAlpha·255. The numerator peaks near 33 million, well inside int range.
        // Integer division truncates.
        return (baseChannel * 255 * baseAlpha
                + overlayChannel * overlayAlpha * (255 - baseAlpha)) / (outAlpha * 255);
    }

    /**
     * Returns a colour with the provided {@code alpha} applied.
     *
     * @param color the colour to modify.
     * @param alpha alpha channel value between {@code 0} and {@code 255}.
     * @return the colour with the alpha channel replaced.
     */
    public static int withAlpha(int color, @IntRange(from = 0, to = 255) int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Clears the old alpha byte before OR-ing in the new one. Alpha above 127 makes the int
        // negative, which is the normal ARGB encoding.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
