/*
 * Read-only cache timings in milliseconds, plus sampled sizes and refresh durations.
 */
package oracle.dbtools.common.cache;

import oracle.dbtools.common.util.Sampler;

public interface CacheStatistics {
	
	long created();
	long lastFullRefresh();
	long nextFullRefreshTime();
	
	Sampler.Snapshot sizings();
	Sampler.Snapshot fullRefreshTimings();
	Sampler.Snapshot incrementalRefreshTimings();
	
}
