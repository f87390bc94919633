package oracle.dbtools.common.functions;

import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * <p>
 * A {@link MaybeValid} cache-aside repository, keyed by {@code K}.
 * </p>
 * <p>
 * Failures are cached along with valid values, and are retried according to the
 * configured retry interval.
 * </p>
 * 
 * @param <K>
 *            the type of the stored key
 * @param <V>
 *            the type of the stored values
 * 
 */
public class MaybeValidCache<K, V> implements AutoCloseable {
	/**
	 * With no retry interval set, invalid entries are retried on every get.
	 */
	public static class Builder {
		private TimingClock clock;
		private final Set<Class<?>> notPresentErrorTypes;
		private RemovalListener<?, ?> onRemoval;
		private TimeDuration retryInterval;

		/**
		 * @param clock
		 */
		Builder(TimingClock clock) {
			Objects.requireNonNull(clock);
			this.notPresentErrorTypes = new LinkedHashSet<>();
			this.clock = clock;
		}

		public <K, V> MaybeValidCache<K, V> build() {
			// The cache copies notPresentErrorTypes, so later changes to this builder do not
			// affect it.
			return new MaybeValidCache<>(clock, retryInterval, notPresentErrorTypes, onRemoval);
		}

		public Builder clock(TimingClock clock) {

			this.clock = clock;
			return this;
		}

		public Builder notPresentIndicatedBy(Class<?>... errorTypes) {
			return notPresentIndicatedBy(Iterables.iterable(errorTypes));
		}

		public Builder notPresentIndicatedBy(Iterable<Class<?>> errorTypes) {
			// Kept in a LinkedHashSet, so duplicates are ignored and insertion order is preserved.
			Iterables.add(notPresentErrorTypes, errorTypes);
			return this;
		}

		public Builder onRemoval(RemovalListener<?, ?> onRemoval) {
			this.onRemoval = onRemoval;
			return this;
		}

		public Builder retryAfter(TimeDuration retryInterval) {

			this.retryInterval = retryInterval;
			return this;
		}
	}

	/**
	 * <p>
	 * An event with the key and the removed value (either loaded or indicated
	 * to be not present) as well as the validity state of that value.
	 * </p>
	 * 
	 * @param <K>
	 * @param <V>
	 */
	public static class RemovalEvent<K, V> implements HasValidity<V> {
		private final K key;
		private final MaybeValid<V> value;

		/**
		 * @param key
		 * @param value
		 */
		public RemovalEvent(K key, MaybeValid<V> value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public Throwable error() {
			return value.error();
		}

		/**
		 * Get the key associated with this removal.
		 * 
		 * @return
		 */
		public K key() {
			return this.key;
		}

		@Override
		public V get() throws Exception {
			return value.get();
		}
		
		public V getUnchecked() {
			try {
				return get();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("RemovalEvent [key=");
			b.append(key);
			b.append(", value=");
			b.append(value);
			b.append("]");
			return b.toString();
		}

		@Override
		public Validity validity() {
			return this.value.validity();
		}

		public MaybeValid<V> value() {
			return this.value;
		}
	}

	/**
	 * Notified when items are removed from the cache.
	 */
	public interface RemovalListener<K, V> {
		void onRemoval(RemovalEvent<K, V> event);
	}

	/**
	 * Throwing NotPresentException keeps the result out of the cache, since Guava stores only
	 * values returned from the Callable.
	 */
	private final class MaybeValidCacheLoader<T> implements Callable<MaybeValidImpl<T>> {
		private final Callable<T> loader;

		private MaybeValidCacheLoader(Callable<T> loader) {
			this.loader = loader;
		}

		@Override
		public MaybeValidImpl<T> call() throws Exception {
			// Supplier failures are captured here as INVALID or NOT_PRESENT instead of escaping,
			// so invalid results are cached like valid ones.
			MaybeValidImpl<T> loaded = MaybeValidImpl.loader(clock, Functions.checked(loader))
					.notPresentIndicatedBy(notPresentErrorTypes).retryAfter(retryInterval).load();
			if (Validity.NOT_PRESENT == loaded.validity()) {
				throw new NotPresentException(loaded);
			}

			return loaded;
		}
	}

	
	private static final class RemovalListenerAdaptor<K, V>
			implements com.google.common.cache.RemovalListener<K, MaybeValid<V>> {
		private final RemovalListener<?, ?> onRemoval;

		private RemovalListenerAdaptor(RemovalListener<?, ?> onRemoval) {
			this.onRemoval = onRemoval;
		}

		/**
		 * Does nothing when no listener was configured. The cast is unchecked, so a listener
		 * declared for other key or value types fails only when it reads them.
		 */
		@Override
		public void onRemoval(RemovalNotification<K, MaybeValid<V>> notification) {
			if (null != onRemoval) {
				K key = notification.getKey();
				MaybeValid<V> value = notification.getValue();
				RemovalEvent<K, V> removalEvent = new RemovalEvent<>(key, value);

				@SuppressWarnings("unchecked")
				RemovalListener<K, V> typed = (RemovalListener<K, V>) onRemoval;
				typed.onRemoval(removalEvent);
			}
		}
	}

	private static final class TimingClockTicker extends Ticker {
		private final TimingClock clock;

		private TimingClockTicker(TimingClock clock) {
			this.clock = clock;
		}

		/**
		 * Guava treats the result as nanoseconds.
		 */
		@Override
		public long read() {
			return clock.now();
		}
	}

	/**
	 * @param clock
	 * @return
	 */
	public static Builder builder(TimingClock clock) {
		return new Builder(clock);
	}

	private final Cache<K, MaybeValid<V>> cache;
	private final transient TimingClock clock;
	private final Set<Class<?>> notPresentErrorTypes;
	private final TimeDuration retryInterval;

	/**
	 * @param clock
	 * @param retryInterval
	 * @param notPresentErrorTypes
	 */
	private MaybeValidCache(TimingClock clock, TimeDuration retryInterval, Set<Class<?>> notPresentErrorTypes,
			RemovalListener<?, ?> onRemoval) {
		this.clock = clock;
		this.retryInterval = retryInterval;
		this.notPresentErrorTypes = new LinkedHashSet<>(notPresentErrorTypes);
		this.cache = CacheBuilder.newBuilder()
				// The cache measures time with the supplied clock
				.ticker(new TimingClockTicker(clock))
				.removalListener(new RemovalListenerAdaptor<K, V>(onRemoval))
				.build();
	}

	public Map<K, MaybeValid<V>> asMap() {
		// A read-only view that still reflects later loads and removals.
		return Collections.unmodifiableMap(cache.asMap());
	}

	public Set<Map.Entry<K, MaybeValid<V>>> cached() {
		// A copy taken now, so later cache changes are not seen through it.
		Set<Map.Entry<K, MaybeValid<V>>> snapshot = new LinkedHashSet<>(cache.asMap().entrySet());
		return snapshot;
	}

	/**
	 * <p>
	 * Release any memory resources owned by this instance.
	 * </p>
	 */
	@Override
	public void close() {
		// Each invalidated entry is passed to the removal listener. cleanUp runs any pending cache
		// maintenance.
		cache.invalidateAll();
		cache.cleanUp();
	}

	/**
	 * <p>
	 * Ensure that there exists a {@link MaybeValid} with key {@code key} in
	 * this cache, loading it if no entry is present. Failures are cached; an
	 * invalid entry that should be retried is invalidated and loaded again.
	 * Values indicated to be not present are returned but not cached.
	 * </p>
	 * 
	 * @param key
	 * @param loader
	 *            loaded if no key/value exists in the cache
	 * @return
	 * @see MaybeValidImpl#shouldRetry()
	 * @see #invalidate(Object)
	 */
	@SuppressWarnings({ "javadoc", "unchecked" })
	public MaybeValid<V> get(K key, Callable<V> loader) {
		Objects.requireNonNull(key);

		try {
			// Only MaybeValidCacheLoader creates entries, and it always produces a MaybeValidImpl,
			// so the cast holds.
			MaybeValidImpl<V> value = (MaybeValidImpl<V>) cache.get(key, new MaybeValidCacheLoader<>(loader));

			switch (value.validity()) {
			case INVALID:
				// A failure past its retry interval is dropped, and a fresh value is loaded
				// once in its place.
				if (value.shouldRetry()) {
					cache.invalidate(key);
					return cache.get(key, new MaybeValidCacheLoader<>(loader));
				}
				return value;
			case NOT_PRESENT:
				// NOT_PRESENT values are never stored, because the loader throws instead, so
				// finding one here breaks the cache's invariant.
				throw new IllegalStateException();
			default:
				return value;
			}
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof NotPresentException) {
				NotPresentException npe = (NotPresentException) cause;
				// Returned to the caller but not cached, so the next get for this key loads again.
				MaybeValid<V> value = npe.value();
				return value;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else {
				throw new IllegalStateException(e);
			}
		}
	}

	public MaybeValid<V> getIfPresent(Object key) {
		// Does not load or apply the retry check, so it may return an invalid entry, or null for
		// an absent key.
		return cache.getIfPresent(key);
	}

	/**
	 * Remove the entry for a key from the cache.
	 * 
	 * @param key
	 * @return the previously cached value, or null if none was present. The key is now absent
	 */
	@SuppressWarnings({ "javadoc", "unchecked" })
	public MaybeValid<V> invalidate(K key) {
		Objects.requireNonNull(key);

		// Read before invalidating so the previous value can be returned. The removal listener
		// also sees it.
		MaybeValidImpl<V> existing = (MaybeValidImpl<V>) cache.getIfPresent(key);
		cache.invalidate(key);
		return existing;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("MaybeValidCache [notPresentErrorTypes=");
		b.append(notPresentErrorTypes);
		b.append(", retryInterval=");
		b.append(retryInterval);
		b.append(", cache=");
		// Prints every cached entry, so the output grows with the cache.
		b.append(cache.asMap());
		b.append("]");
		return b.toString();
	}
}
