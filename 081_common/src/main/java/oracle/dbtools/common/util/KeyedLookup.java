package oracle.dbtools.common.util;

import java.util.Map;
import java.util.Set;

/**
 * Values looked up by key, such as the parameters of a link.
 */
public interface KeyedLookup<K, V> {
	boolean containsKey(Object key);

	Set<Map.Entry<K, V>> entrySet();

	V get(Object key);
}
