package oracle.dbtools.common.util;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A transform that remembers its results: the first apply of a key computes the value, later
 * applies give the same value until the key is removed or the cache cleared. Soft values may be
 * dropped when memory runs short (and are then computed again).
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class TransformCache<K, V> implements Transform<K, V> {

  private final Transform<K, V> transform;
  private final boolean soft;
  private final ConcurrentMap<K, Object> values = new ConcurrentHashMap<K, Object>();

  public TransformCache(final Transform<K, V> transform) {
    this(transform, true);
  }

  /**
   * @param transform computes the value of a key
   * @param soft whether the values may be dropped when memory runs short
   */
  public TransformCache(final Transform<K, V> transform, final boolean soft) {
    this.transform = transform;
    this.soft = soft;
  }

  @Override
  @SuppressWarnings("unchecked")
  public V apply(final K key) {
    Object held = values.get(key);
    V value = held instanceof SoftReference ? ((SoftReference<V>) held).get() : (V) held;
    if (value == null) {
      final V computed = transform.apply(key);
      if (computed != null) {
        final Object stored = soft ? new SoftReference<V>(computed) : computed;
        while (value == null) {
          if (held == null ? values.putIfAbsent(key, stored) == null : values.replace(key, held, stored)) {
            value = computed;
          } else {
            held = values.get(key);
            value = held instanceof SoftReference ? ((SoftReference<V>) held).get() : (V) held;
          }
        }
      }
    }
    return value;
  }

  public void remove(final K key) {
    values.remove(key);
  }

  public void clear() {
    values.clear();
  }
}
