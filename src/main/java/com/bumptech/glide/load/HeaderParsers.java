/*
 * Runs a list of Glide ImageHeaderParsers in order over one image source and returns the first
 * definite orientation or type. The stream forms mark the stream once and reset it in finally
 * after every parser. That way each parser reads from the same start, and the stream is back at
 * the mark when control returns. The ByteBuffer form hands the same buffer to each parser as it
 * is. An exception from any parser stops the search and propagates to the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class HeaderParsers {
   /**
    * Asks each parser in list order for the orientation and returns the first answer other than
    * -1. A null stream, or no parser knowing, gives -1.
    */
   public static int getOrientation(
         List<ImageHeaderParser> parsers,
         InputStream is,
         final ArrayPool byteArrayPool)
         throws IOException {
      // Checked before wrapping, since the buffered stream needs a source to read from.
      if (is == null) {
         return ImageHeaderParser.UNKNOWN_ORIENTATION;
      }

      // Each parser is rewound to the mark, so the stream must support mark/reset. A stream that
      // doesn't is wrapped in a buffered one backed by the pool.
      if (!is.markSupported()) {
         is = new RecyclableBufferedInputStream(is, byteArrayPool);
      }

      // Mark far enough ahead that the stream can be reset before each parser.
      is.mark(5 * 1024 * 1024);

      // An empty list only wraps and marks, then returns UNKNOWN_ORIENTATION.
      for (final ImageHeaderParser parser : parsers) {
         try {
            final int orientation = parser.getOrientation(is, byteArrayPool);
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
               return orientation;
            }
         } finally {
            // Resets whether a parser returns or throws, so the next parser or the caller starts
            // at the mark. The exception itself still propagates.
            is.reset();
         }
      }
      // Reached when every parser answered -1 or the list was empty.
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
   }

   public static ImageHeaderParser.ImageType getType(
         List<ImageHeaderParser> parsers,
         InputStream is,
         ArrayPool byteArrayPool)
         throws IOException {
      if (is == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }

      // Wrapped for the same reason as in getOrientation: the reset below needs mark support. The
      // mark limit, 5 * 1024 * 1024, is 5,242,880 bytes.
      if (!is.markSupported()) {
         is = new RecyclableBufferedInputStream(is, byteArrayPool);
      }

      // Mark far enough ahead that the stream can be reset before each parser.
      is.mark(5 * 1024 * 1024);

      for (final ImageHeaderParser parser : parsers) {
         try {
            final ImageHeaderParser.ImageType type =
                  parser.getType(is);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
               return type;
            }
         } finally {
            is.reset();
         }
      }
      // Reached when every parser answered UNKNOWN or the list was empty.
      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * Unlike the stream versions, this one never rewinds the buffer between parsers.
    */
   public static ImageHeaderParser.ImageType getType(
         List<ImageHeaderParser> parsers, final ByteBuffer buffer)
         throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }

      // A null buffer or an empty list yields UNKNOWN. When a parser moves the buffer's position,
      // the next parser starts reading from that point.
      for (final ImageHeaderParser parser : parsers) {
         final ImageHeaderParser.ImageType type = parser.getType(buffer);
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }
      return ImageHeaderParser.ImageType.UNKNOWN;
   }
}
