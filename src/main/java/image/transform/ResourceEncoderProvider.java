/*
 * Extends the library resource encoder so the encode strategy can be chosen from the request's
 * options.
 */
package image.transform;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoderProvider<T> extends ResourceEncoder<Resource<T>> {
  EncodeStrategy getEncodeStrategy(Options options);
}
