/*
 * Names a configuration value by a string key, holding a default value and an Updater that writes
 * the key bytes and a chosen value into a disk-cache digest. Identity rests only on the key, so
 * options with equal keys but different defaults or updaters are treated as the same option. The
 * factories pick the updater: ofKey and ofValue both use a shared updater that writes nothing.
 */
package image.transform;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
  private static final Updater<Object> NO_OP_UPDATER = new Updater<Object>() {
    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }
  };

  private final T value;
  private final String key;
  private final Updater<T> updater;

  /**
   * Encoded lazily on the first update and published through volatile; concurrent first calls may
   * each encode the key, but they produce equal arrays.
   */
  private volatile byte[] keyBytes;

  private Option(String key, T value, Updater<T> updater) {
    this.key = Preconditions.checkNotEmpty(key);
    this.value = value;
    this.updater = Preconditions.checkNotNull(updater);
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  public static <T> Option<T> of(String key, T value, Updater<T> updater) {
    return new Option<>(key, value, updater);
  }

  private static <T> Updater<T> getNoOpUpdater() {
    return (Updater<T>) Option.NO_OP_UPDATER;
  }

  public static <T> Option<T> ofKey(String key){
    return new Option<>(key, null, Option.getNoOpUpdater());
  }

  public static <T> Option<T> ofValue(String key, T value){
    return new Option<>(key, value, Option.getNoOpUpdater());
  }

  public T getValue(){
    return value;
  }

  public void update(T value, MessageDigest messageDigest) {
    updater.update(getKeyBytes(), value, messageDigest);
  }

  public interface Updater<T> {
    void update(byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
