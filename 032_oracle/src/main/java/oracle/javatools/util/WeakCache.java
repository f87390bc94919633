package oracle.javatools.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A map whose keys and values are both held weakly: an entry goes once nothing else holds its
 * value.
 */
public class WeakCache<K, V> {
  private final Map<K, WeakReference<V>> map = new WeakHashMap<>();

  public synchronized V get(K key) {
    WeakReference<V> r = map.get(key);
    return r == null ? null : r.get();
  }

  public synchronized V put(K key, V value) {
    WeakReference<V> old = map.put(key, new WeakReference<>(value));
    return old == null ? null : old.get();
  }

  public synchronized V remove(K key) {
    WeakReference<V> old = map.remove(key);
    return old == null ? null : old.get();
  }

  public synchronized void clear() {
    map.clear();
  }
}
