package oracle.dbtools.common.cache;

/**
 * A cached value that a refresh may replace in place.
 */
final class CacheEntry<V> {

	private volatile V value;

	CacheEntry(final V value) {
		this.value = value;
	}

	V get() {
		return value;
	}

	void set(final V value) {
		this.value = value;
	}
}
