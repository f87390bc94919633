/*
 * Factory that creates the concurrent cache implementation from a loader and policy.
 */
package oracle.dbtools.common.cache;

public abstract class Caches {

	public static <K, V> AssociativeArrayCache<K, V> newCache(
			AssociativeArrayCache.Loader<K, V> cacheLoader,
			CachePolicy cachePolicy) {
		return new AssociativeArrayCacheImpl<K, V>(cacheLoader, cachePolicy);
	}
	
}
