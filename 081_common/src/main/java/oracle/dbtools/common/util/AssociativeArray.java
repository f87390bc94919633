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
}
