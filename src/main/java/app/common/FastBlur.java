/*
 * Blurs a bitmap with RenderScript's intrinsic blur after shrinking it, so the result is smaller
 * than the input by the given scale factor.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class FastBlur {

    /**
     * Copies the pixels into a new ARGB_8888 bitmap, which matches the four-byte U8_4 element the
     * blur script is created with.
     */
    private static Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return b;
    }


    public static Bitmap blur(Context context, Bitmap bitmap, int radius, float scale) {
        Log.i("FastBlurFilterCall", "origin size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        // Example: scale 0.25 on a 1080 by 1920 bitmap gives 270 by 480, and the returned bitmap
        // keeps this reduced size.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        bitmap = copyBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
        RenderScript rs = RenderScript.create(context);
        Log.i("FastBlurFilterCall", "scale size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        Allocation bitmapAllocationInput = Allocation.createFromBitmap(rs, bitmap);
        Allocation bitmapAllocationOutput = Allocation.createTyped(rs, bitmapAllocationInput.getType());

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(bitmapAllocationInput);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(bitmapAllocationOutput);

        // The blurred output overwrites the scaled copy, which is what gets returned. The
        // RenderScript context is created and destroyed within each call.
        bitmapAllocationOutput.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }
}
