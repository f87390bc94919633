/*
 * Operations every cache exposes: statistics, forced reload and policy.
 */
package oracle.dbtools.common.cache;

public interface IsCache {

	CacheStatistics statistics();
	void invalidate();
	CachePolicy policy();
	
}
