/*
 * Loader whose full load is an incremental load from cutoff zero.
 */
package oracle.dbtools.common.cache;

public abstract class CacheLoader<T> {
	
	public abstract T incrementalLoad(long modificationTimeCutoff);
	
	public T fullLoad() {
		return incrementalLoad(0L);
	}
	
}
