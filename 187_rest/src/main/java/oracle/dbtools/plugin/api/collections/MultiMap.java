package oracle.dbtools.plugin.api.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map in which a key may have several values, e.g. the headers of an HTTP message.
 */
public interface MultiMap<K, V> {
	/**
	 * @return every key and value, a key once for each of its values
	 */
	Iterable<Map.Entry<K, V>> entries();

	/**
	 * @return the first value of key, or null
	 */
	V get(Object key);

	/**
	 * @return the keys, each once
	 */
	Set<K> keySet();

	/**
	 * @return the values of key, in order; empty when it has none
	 */
	Collection<V> values(Object key);

	/**
	 * @return whether key has a value
	 */
	default boolean containsKey(final Object key) {
		return !values(key).isEmpty();
	}
}
