package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable map from a key to the values added under it, in the order they were added.
 */
final class __MultiMap<K, V> {
	static <K, V> Builder<K, V> builder() {
		return new Builder<>(16);
	}

	static final class Builder<K, V> {
		Builder(final int size) {
			map = new LinkedHashMap<>(size);
		}

		Builder<K, V> add(final K key, final V value) {
			map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
			return this;
		}

		Builder<K, V> add(final __MultiMap<K, V> other) {
			for (final Map.Entry<K, List<V>> entry : other.map.entrySet()) {
				for (final V value : entry.getValue()) {
					add(entry.getKey(), value);
				}
			}
			return this;
		}

		__MultiMap<K, V> build() {
			final Map<K, List<V>> copy = new LinkedHashMap<>();
			for (final Map.Entry<K, List<V>> entry : map.entrySet()) {
				copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
			}
			return new __MultiMap<>(copy);
		}

		boolean contains(final K key, final V value) {
			final List<V> values = map.get(key);
			return values != null && values.contains(value);
		}

		/**
		 * @return the live collection of values under key, or null when nothing was added under it
		 */
		Collection<V> values(final K key) {
			return map.get(key);
		}

		Builder<K, V> remove(final K key) {
			map.remove(key);
			return this;
		}

		private final Map<K, List<V>> map;
	}

	private __MultiMap(final Map<K, List<V>> map) {
		this.map = map;
	}

	Set<K> keySet() {
		return map.keySet();
	}

	int size() {
		return map.size();
	}

	@Override
	public String toString() {
		return map.toString();
	}

	/**
	 * @return the values under key, or null when nothing was added under it
	 */
	Collection<V> values(final K key) {
		return map.get(key);
	}

	private final Map<K, List<V>> map;
}
