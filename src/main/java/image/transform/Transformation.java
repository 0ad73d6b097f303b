/*
 * Each transformation rewrites a resource for a target size and, as a Key, also contributes to
 * disk cache keys.
 */
package image.transform;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {
  Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
