/*
 * Maps each Option to a chosen value and acts as a cache key: updateDiskCacheKey walks every
 * stored entry and lets that option's updater write the value into the digest. Lookups fall back
 * to the option's own default when the map has no entry for it.
 */
package image.transform;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
  private final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = values.keyAt(i);
      Object value = values.valueAt(i);
      updateWith(option, value, messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }

  private static <T> void updateWith(Option<T> option, Object value,
      MessageDigest messageDigest) {
    option.update((T) value, messageDigest);
  }

  public <T> T get(Option<T> option) {
    // containsKey is checked instead of testing the result for null, so an explicitly stored null
    // is returned rather than the default.
    return values.containsKey(option) ? (T) values.get(option) : option.getValue();
  }

  public void putAll(Options options) {
    values.putAll(options.values);
  }

  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }
}
