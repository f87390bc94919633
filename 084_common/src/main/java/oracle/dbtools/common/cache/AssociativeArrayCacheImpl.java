/*
 * Cache that keeps its entries in a concurrent map. get and iterator first run a full reload once
 * the policy interval has passed, and a failed lookup starts one incremental load. tryBeginRefresh
 * lets only one refresh of either kind run at a time; other threads skip the refresh and read the
 * current map. Samplers record durations and sizes for Statistics.
 */
package oracle.dbtools.common.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Sampler;

class AssociativeArrayCacheImpl<K, V> extends AssociativeArrays.Base<K, V> implements AssociativeArrayCache<K, V> {

	AssociativeArrayCacheImpl(AssociativeArrayCache.Loader<K, V> loader, CachePolicy policy) {
		this.loader = loader;
		this.policy = policy;
		this.created = System.currentTimeMillis();
		this.refreshState = RefreshState.NOT_REFRESHING;
	}
	
	@Override
	public V get(Object key) {
		// A key can still be null after the retry if the loader lacks it or another thread's
		// refresh is running.
		checkForFullRefresh();
		V value = _get(key);
		if (value == null) {
			incrementalRefresh();
			value = _get(key);
		}
		return value;
	}

	@Override
	public void invalidate() {
		long now = System.currentTimeMillis();
		fullRefresh(now);
	}
	
	@Override
	public Iterator<K> iterator() {
		checkForFullRefresh();
		// The volatile field is read once, so the check and the iteration use the same map.
		Map<K, CacheEntry<V>> entries = this.entries;
		if (entries == null) {
			return Iterators.empty();
		}
		return entries.keySet().iterator();
	}
	
	@Override
	public CachePolicy policy() {
		return policy;
	}
	
	@Override
	public int size() {
		return this.entries.size();
	}
	
	@Override
	public CacheStatistics statistics() {
		return new Statistics();
	}
	
	private V _get(final Object key) {
		final CacheEntry<V> value = this.entries.get(key);
		if (value != null) {
			return value.get();
		}
		return null;
	}
	
	private void checkForFullRefresh() {
		long now = System.currentTimeMillis();
		// lastFullRefresh starts at 0, so the first get or iterator always reloads. With a 60000
		// interval and a last reload at 1000000, the next one happens once now exceeds 1060000.
		if (now - lastFullRefresh > policy.fullRefreshInterval()) {
			fullRefresh(now);
		}
	}

	private void fullRefresh(long now) {
		if (tryBeginRefresh(RefreshState.FULL_REFRESH)) {
			try {
				// A new map is filled and then published by a single volatile write, so readers
				// see either the old map or the complete new one, and keys the loader no longer
				// returns disappear.
				ConcurrentMap<K, CacheEntry<V>> stored = new ConcurrentHashMap<>();
				final AssociativeArray<K, V> entries = this.loader.fullLoad();
				for (K key : entries) {
					stored.put(key, new CacheEntry<>(entries.get(key)));
				}
				// Set only when the load succeeds; if the loader throws, the finally block still
				// resets the state and the next call tries again.
				this.lastFullRefresh = now;
				this.sizings.add(stored.size());
				this.entries = stored;
			}
			finally {
				long elapsed = System.currentTimeMillis() - now;
				this.fullRefreshTimings.add(elapsed);
				this.refreshState = RefreshState.NOT_REFRESHING;
			}
		}
	}

	private void incrementalRefresh() {
		if (tryBeginRefresh(RefreshState.INCREMENTAL_REFRESH)) {
			final long now = System.currentTimeMillis();
			try {
				final ConcurrentMap<K, CacheEntry<V>> stored = this.entries;
				// Asks for changes since the last full reload; this path never removes entries.
				final AssociativeArray<K, V> entries = this.loader.incrementalLoad(this.lastFullRefresh);
				for (K key : entries) {
					V value = entries.get(key);
					CacheEntry<V> existing = stored.putIfAbsent(key, new CacheEntry<>(value));
					if (existing != null) {
						existing.set(value);
					}
				}
				this.sizings.add(stored.size());
			}
			finally {
				long elapsed = System.currentTimeMillis() - now;
				this.incrementalRefreshTimings.add(elapsed);
				this.refreshState = RefreshState.NOT_REFRESHING;
			}
		}
	}	

	/**
	 * Synchronized test-and-set of the refresh state; the finally blocks reset the volatile field
	 * without the lock.
	 */
	private synchronized boolean tryBeginRefresh(RefreshState state) {
		if (this.refreshState != RefreshState.NOT_REFRESHING) {
			return false;
		}
		this.refreshState = state;
		return true;
	}

	private static enum RefreshState {
		FULL_REFRESH, INCREMENTAL_REFRESH, NOT_REFRESHING
	}
	
	private final class Statistics implements CacheStatistics {

		@Override
		public long created() {
			return created;
		}

		@Override
		public Sampler.Snapshot fullRefreshTimings() {
			return AssociativeArrayCacheImpl.this.fullRefreshTimings.snapshot();
		}

		@Override
		public Sampler.Snapshot incrementalRefreshTimings() {
			return AssociativeArrayCacheImpl.this.incrementalRefreshTimings.snapshot();
		}

		@Override
		public long lastFullRefresh() {
			return lastFullRefresh;
		}

		@Override
		public long nextFullRefreshTime() {
			// Before the first reload this is simply 0 plus the interval.
			return lastFullRefresh + policy().fullRefreshInterval();
		}

		@Override
		public Sampler.Snapshot sizings() {
			return sizings.snapshot();
		}
		
	}
	
// Instance data
	
	private volatile ConcurrentMap<K, CacheEntry<V>> entries = new ConcurrentHashMap<>();
	private final long created;
	private final Sampler fullRefreshTimings = new Sampler();
	private final Sampler incrementalRefreshTimings = new Sampler();
	private volatile long lastFullRefresh = 0L;
	private final AssociativeArrayCache.Loader<K, V> loader;
	private final CachePolicy policy;
	private volatile RefreshState refreshState;
	private final Sampler sizings = new Sampler();
	
}
