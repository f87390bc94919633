package oracle.dbtools.common.immutables;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A multi-map that cannot be changed; made by {@link Immutables#multiMaps()}, or implemented by
 * other keyed collections such as HTTP headers.
 */
public interface ImmutableMultiMap<K, V> extends MultiMap<K, V> {
	/**
	 * @return null when the keys keep the order they were added in
	 */
	Comparator<? super K> comparator();

	boolean containsKey(Object key);

	@Override
	ImmutableCollection<Map.Entry<K, V>> entries();

	boolean isEmpty();

	ImmutableSet<K> keySet();

	/**
	 * @return each key with all its values
	 */
	ImmutableMap<K, Collection<V>> map();

	Ordering ordering();

	/**
	 * @return the number of values (a key counts once for each of its values)
	 */
	int size();

	/**
	 * @return every value of key, in order; empty when there is none
	 */
	ImmutableCollection<V> values(Object key);

	/** A builder holding this map's entries, looking keys up as this map does. */
	Builder<K, V> modify();

	/**
	 * Builder of an immutable multi-map.
	 */
	interface Builder<K, V> {
		Builder<K, V> add(K key, V value);

		Builder<K, V> add(Map<? extends K, ? extends V> map);

		Builder<K, V> add(MultiMap<? extends K, ? extends V> other);

		ImmutableMultiMap<K, V> build();

		Builder<K, V> clear();

		Builder<K, V> comparator(Comparator<? super K> comparator) throws UnsupportedOperationException;

		boolean containsKey(Object key);

		boolean isEmpty();

		Builder<K, V> ordering(Ordering ordering) throws UnsupportedOperationException;

		/** Removes every value of key. */
		Builder<K, V> remove(Object key);

		/** Removes the one value of key. */
		Builder<K, V> remove(Object key, Object value);

		/**
		 * Replaces the values of key by value.
		 */
		Builder<K, V> set(K key, V value);

		int size();
	}
}
