/*
 * Holds a multi-map as an unmodifiable list of key and value entries in the order they were added,
 * with duplicate keys kept, so every lookup is a linear scan through same(). The Builder collects
 * entries in an ArrayList, and build() copies that list, so later changes to the builder leave a
 * built map untouched. The ignoreCase flag passes from the builder to the map and back again
 * through modify(). It decides whether text keys match regardless of case.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The {@link ImmutableMultiMap} that {@link Immutables#multiMaps()} builds: its entries in the order
 * they were added.
 */
final class ListMultiMap<K, V> implements ImmutableMultiMap<K, V> {
	private ListMultiMap(final List<Map.Entry<K, V>> entries, final boolean ignoreCase) {
		this.entries = Collections.unmodifiableList(entries);
		this.ignoreCase = ignoreCase;
	}

	/**
	 * @return whether a key stands for another: equal, or (when case is ignored) the same text
	 */
	static boolean same(final Object key, final Object other, final boolean ignoreCase) {
		// Case is ignored only when both keys are text; with ignoreCase, a StringBuilder "abc"
		// matches the String "ABC" through their toString values, while an Integer key still needs
		// equals.
		if (ignoreCase && key instanceof CharSequence && other instanceof CharSequence) {
			return key.toString().equalsIgnoreCase(other.toString());
		}
		return key.equals(other);
	}

	@Override
	public Comparator<? super K> comparator() {
		return null;
	}

	@Override
	public boolean containsKey(final Object key) {
		return entries.stream().anyMatch(entry -> same(entry.getKey(), key, ignoreCase));
	}

	@Override
	public ImmutableCollection<Map.Entry<K, V>> entries() {
		// Copies the entries into a new list on each call.
		return Immutables.lists().<Map.Entry<K, V>>builder(entries).build();
	}

	@Override
	public V get(final Object key) {
		// Returns the first value added for the key, so for entries a=1, a=2 the result is 1; null
		// both when the key is absent and when its first value is null.
		for (final Map.Entry<K, V> entry : entries) {
			if (same(entry.getKey(), key, ignoreCase)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public ImmutableSet<K> keySet() {
		// Keys are collected with the set's own equality, not same(), so with case ignored
		// "Accept" and "accept" both appear.
		final ImmutableSet.Builder<K> keys = Immutables.sets().builder();
		for (final Map.Entry<K, V> entry : entries) {
			keys.add(entry.getKey());
		}
		return keys.build();
	}

	@Override
	public ImmutableMap<K, Collection<V>> map() {
		// Groups values per key in order of first appearance; like keySet, grouping uses the keys'
		// equals, so keys differing only in case form separate groups.
		final Map<K, Collection<V>> map = new LinkedHashMap<>();
		for (final Map.Entry<K, V> entry : entries) {
			map.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(entry.getValue());
		}
		return Immutables.maps().<K, Collection<V>>builder().add(map).build();
	}

	@Override
	public Ordering ordering() {
		return Ordering.INSERTION;
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public String toString() {
		return entries.toString();
	}

	@Override
	public ImmutableCollection<V> values(final Object key) {
		final ImmutableList.Builder<V> values = Immutables.lists().builder();
		for (final Map.Entry<K, V> entry : entries) {
			if (same(entry.getKey(), key, ignoreCase)) {
				values.add(entry.getValue());
			}
		}
		return values.build();
	}

	@Override
	public Builder<K, V> modify() {
		// The copy keeps this map's ignoreCase, so keys are still looked up as they are here.
		final Builder<K, V> builder = new Builder<>(ignoreCase);
		builder.add(this);
		return builder;
	}

	/**
	 * Builder of an immutable multi-map.
	 */
	static final class Builder<K, V> implements ImmutableMultiMap.Builder<K, V> {
		Builder() {
			this(false);
		}

		/**
		 * @param ignoreCase whether text keys are looked up ignoring case
		 */
		Builder(final boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		@Override
		public Builder<K, V> add(final K key, final V value) {
			// Each call appends, so adding a key twice keeps both values and size() counts both.
			entries.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
			return this;
		}

		@Override
		public Builder<K, V> add(final Map<? extends K, ? extends V> map) {
			for (final Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
				add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		@Override
		public Builder<K, V> add(final MultiMap<? extends K, ? extends V> other) {
			for (final Map.Entry<? extends K, ? extends V> entry : other.entries()) {
				add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		@Override
		public ImmutableMultiMap<K, V> build() {
			// Copying here keeps the built map independent of later add, remove or clear calls on
			// this builder.
			return new ListMultiMap<>(new ArrayList<>(entries), ignoreCase);
		}

		@Override
		public Builder<K, V> clear() {
			entries.clear();
			return this;
		}

		/** The entries keep the order they were added in: no comparator is taken. */
		@Override
		public Builder<K, V> comparator(final Comparator<? super K> comparator) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean containsKey(final Object key) {
			return entries.stream().anyMatch(entry -> same(entry.getKey(), key, ignoreCase));
		}

		@Override
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		@Override
		public Builder<K, V> ordering(final Ordering ordering) {
			// Only insertion order is supported; any other ordering throws.
			if (Ordering.INSERTION != ordering) {
				throw new UnsupportedOperationException();
			}
			return this;
		}

		@Override
		public Builder<K, V> remove(final Object key) {
			entries.removeIf(entry -> same(entry.getKey(), key, ignoreCase));
			return this;
		}

		@Override
		public Builder<K, V> remove(final Object key, final Object value) {
			// Removes every entry with a matching key and an equal value, so entries a=1, a=1 both
			// go.
			entries.removeIf(entry -> same(entry.getKey(), key, ignoreCase) && Objects.equals(entry.getValue(), value));
			return this;
		}

		@Override
		public Builder<K, V> set(final K key, final V value) {
			// The new value goes to the end: for a=1, b=2, a=3, set(a, 4) leaves b=2, a=4.
			return remove(key).add(key, value);
		}

		@Override
		public int size() {
			return entries.size();
		}

		@Override
		public String toString() {
			return entries.toString();
		}

		private final List<Map.Entry<K, V>> entries = new ArrayList<>();
		private final boolean ignoreCase;
	}

	private final List<Map.Entry<K, V>> entries;
	private final boolean ignoreCase;
}
