/*
 * Decoders report through handles whether they accept a source, and decode then builds a resource
 * at the requested size.
 */
package image.transform;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
    boolean handles(T source, Options options) throws IOException;
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
