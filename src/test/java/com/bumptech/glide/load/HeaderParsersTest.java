/*
 * Checks HeaderParsers, which asks a list of ImageHeaderParser in turn for an image type or
 * orientation. The greedy parser reads 16 bytes and answers UNKNOWN. A correct answer from
 * DefaultImageHeaderParser after it therefore shows that the stream was rewound between parsers,
 * even when the caller's stream cannot mark or reset. Null input gives UNKNOWN for the type and -1
 * for the orientation.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {

    private final ArrayPool pool = new LruArrayPool();

    /** Reads past the header and knows nothing, so the next parser must start from the mark. */
    private final ImageHeaderParser greedy = new ImageHeaderParser() {
        @Override public ImageType getType(InputStream is) throws IOException {
            is.skip(16);
            return ImageType.UNKNOWN;
        }
        @Override public ImageType getType(ByteBuffer buffer) { return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            is.skip(16);
            return UNKNOWN_ORIENTATION;
        }
        @Override public int getOrientation(ByteBuffer buffer, ArrayPool pool) { return UNKNOWN_ORIENTATION; }
    };

    /**
     * Builds a 33-byte header from the fixed start bytes, the given value at index 25 and zeros
     * elsewhere; the asserts expect 2 to read as PNG and 6 as PNG_A.
     */
    private static byte[] png(int colorType) {
        byte[] header = new byte[33];
        byte[] start = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        System.arraycopy(start, 0, header, 0, start.length);
        header[25] = (byte) colorType;
        return header;
    }

    /** A stream without mark/reset, as a network body would be. */
    private static InputStream unmarkable(byte[] bytes) {
        // SequenceInputStream does not support mark, so any rewinding must come from HeaderParsers
        // itself.
        return new SequenceInputStream(Collections.enumeration(
                Collections.singletonList(new ByteArrayInputStream(bytes))));
    }

    @Test
    public void readsThePngTypeAfterAParserThatKnewNothing() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(greedy, new DefaultImageHeaderParser());
        assertEquals(ImageHeaderParser.ImageType.PNG, HeaderParsers.getType(parsers, unmarkable(png(2)), pool));
        // The ByteBuffer overload is given the same header bytes and must yield the alpha type for
        // the value 6.
        assertEquals(ImageHeaderParser.ImageType.PNG_A, HeaderParsers.getType(parsers, ByteBuffer.wrap(png(6))));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, HeaderParsers.getType(parsers, null, pool));
    }

    @Test
    public void orientationIsMinusOneWhenNoParserKnowsTheStream() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(greedy, new DefaultImageHeaderParser());
        InputStream text = unmarkable("not an image at all".getBytes("UTF-8"));
        // Plain text matches no parser, so the result is -1.
        assertEquals(-1, HeaderParsers.getOrientation(parsers, text, pool));
        assertEquals(-1, HeaderParsers.getOrientation(parsers, null, pool));
    }
}
