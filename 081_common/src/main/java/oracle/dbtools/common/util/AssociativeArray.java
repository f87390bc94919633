package oracle.dbtools.common.util;

/**
 * Values looked up by key; iterating gives the keys. {@link AssociativeArrays} makes and combines
 * them.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface AssociativeArray<K, V> extends Iterable<K> {

  /**
   * @param key the key
   * @return the value for the key, or null when there is none
   */
  V get(Object key);

  /**
   * @return the number of keys
   */
  default int size() {
    int n = 0;
    for (final java.util.Iterator<K> i = iterator(); i.hasNext(); i.next()) {
      n++;
    }
    return n;
  }
}
