/*
 * Chains several transformations of one resource type into a single transformation. transform
 * feeds each step's output into the next step and returns the last output, recycling intermediates
 * along the way. The disk cache key is built by letting every step update the same digest in turn.
 */
package image.transform;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

public class MultiTransformation<T> implements Transformation<T> {
  private final Collection<? extends Transformation<T>> transformations;

  @SafeVarargs
  public MultiTransformation(Transformation<T>... transformations) {
    // An empty chain is rejected, so transform always runs at least one step and never just hands
    // back its input unchanged.
    if (transformations.length == 0) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }
    this.transformations = Arrays.asList(transformations);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Order matters: the same steps in a different order write to the digest differently and give
    // a different key.
    for (Transformation<T> transformation : transformations) {
      transformation.updateDiskCacheKey(messageDigest);
    }
  }

  @Override
  public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    Resource<T> previous = resource;

    for (Transformation<T> transformation : transformations) {
      Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
      // recycle() is called on an intermediate only when it is neither the caller's input nor the
      // object the next step returned.
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }

    return previous;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) obj;
      // Equality and hash delegate to the list, so two chains match only when they hold equal
      // steps in the same order.
      return transformations.equals(other.transformations);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return transformations.hashCode();
  }
}
