/*
 * Key-value cache that can be iterated over its keys and is filled by a nested loader type.
 */
package oracle.dbtools.common.cache;

import java.util.Iterator;

import oracle.dbtools.common.util.AssociativeArray;

public interface AssociativeArrayCache<K, V> extends AssociativeArray<K, V>, IsCache {

	static abstract class Loader<K, V> extends CacheLoader<AssociativeArray<K, V>> {};
	
	@Override
	V get(Object key);
	
	@Override
	Iterator<K> iterator();
	
}
