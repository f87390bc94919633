package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A multi-map that cannot be changed, its entries in the order they were added.
 */
public final class ImmutableMultiMap<K, V> implements MultiMap<K, V> {
	private ImmutableMultiMap(final List<Map.Entry<K, V>> entries) {
		this.entries = Collections.unmodifiableList(entries);
	}

	@Override
	public Iterable<Map.Entry<K, V>> entries() {
		return entries;
	}

	@Override
	public V get(final Object key) {
		for (final Map.Entry<K, V> entry : entries) {
			if (entry.getKey().equals(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return entries.toString();
	}

	/**
	 * Builder of an immutable multi-map.
	 */
	public static final class Builder<K, V> {
		Builder() {
		}

		public Builder<K, V> add(final K key, final V value) {
			entries.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
			return this;
		}

		public Builder<K, V> add(final MultiMap<K, V> other) {
			for (final Map.Entry<K, V> entry : other.entries()) {
				add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		public ImmutableMultiMap<K, V> build() {
			return new ImmutableMultiMap<>(new ArrayList<>(entries));
		}

		public Builder<K, V> clear() {
			entries.clear();
			return this;
		}

		public Builder<K, V> remove(final K key) {
			entries.removeIf(entry -> entry.getKey().equals(key));
			return this;
		}

		/**
		 * Replaces the values of key by value.
		 */
		public Builder<K, V> set(final K key, final V value) {
			return remove(key).add(key, value);
		}

		private final List<Map.Entry<K, V>> entries = new ArrayList<>();
	}

	private final List<Map.Entry<K, V>> entries;
}
