package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;

/**
 * A map that cannot be changed, its keys in the order they were added or sorted.
 */
public interface ImmutableMap<K, V> extends Map<K, V>, KeyedLookup<K, V> {
	@Override
	V get(Object key);

	@Override
	boolean containsKey(Object key);

	@Override
	Set<Map.Entry<K, V>> entrySet();

	Ordering ordering();

	/**
	 * Builder of an immutable map.
	 */
	final class Builder<K, V> {
		Builder() {
		}

		public Builder<K, V> add(final K key, final V value) {
			entries.put(key, value);
			return this;
		}

		/** @return the value added for the key, null when none */
		public V get(final Object key) {
			return entries.get(key);
		}

		public boolean containsKey(final Object key) {
			return entries.containsKey(key);
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		public int size() {
			return entries.size();
		}

		/** Removes the entry of the key, if any. */
		public Builder<K, V> remove(final Object key) {
			entries.remove(key);
			return this;
		}

		/** Adds every entry of the map. */
		public Builder<K, V> add(final Map<? extends K, ? extends V> map) {
			entries.putAll(map);
			return this;
		}

		/** Adds every entry of the lookup. */
		public Builder<K, V> add(final KeyedLookup<? extends K, ? extends V> lookup) {
			for (final Map.Entry<? extends K, ? extends V> entry : lookup.entrySet()) {
				entries.put(entry.getKey(), entry.getValue());
			}
			return this;
		}

		/** Adds every entry of the map (a map that is also a lookup). */
		public Builder<K, V> add(final ImmutableMap<? extends K, ? extends V> map) {
			entries.putAll(map);
			return this;
		}

		/**
		 * Typed by the caller like {@link #ordering(Ordering)}, so that an untyped chain
		 * ({@code maps().builder().add(..).build()}) gives the map the caller declares.
		 */
		@SuppressWarnings("unchecked")
		public <X extends K, Y extends V> ImmutableMap<X, Y> build() {
			final Map<K, V> copy = Ordering.SORTED == ordering ? new TreeMap<K, V>() : new LinkedHashMap<K, V>();
			copy.putAll(entries);
			return (ImmutableMap<X, Y>) new Entries<>(copy, ordering);
		}

		/**
		 * Typed by the caller, so that a chain begun with an untyped builder takes the caller's
		 * types.
		 */
		@SuppressWarnings("unchecked")
		public <X extends K, Y extends V> Builder<X, Y> ordering(final Ordering ordering) {
			this.ordering = ordering;
			return (Builder<X, Y>) this;
		}

		private final Map<K, V> entries = new LinkedHashMap<>();
		private Ordering ordering = Ordering.INSERTION;
	}

	/**
	 * The entries of a built map.
	 */
	final class Entries<K, V> extends AbstractMap<K, V> implements ImmutableMap<K, V> {
		private final Map<K, V> entries;
		private final Ordering ordering;

		private Entries(final Map<K, V> entries, final Ordering ordering) {
			this.entries = Collections.unmodifiableMap(entries);
			this.ordering = ordering;
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			return entries.entrySet();
		}

		@Override
		public V get(final Object key) {
			return entries.get(key);
		}

		@Override
		public boolean containsKey(final Object key) {
			return entries.containsKey(key);
		}

		@Override
		public Ordering ordering() {
			return ordering;
		}
	}
}
