package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.Ordering;

/**
 * An immutable map seen through another: subclasses add their own lookups over the same
 * entries.
 */
public class FilteredMap<K, V> extends AbstractMap<K, V> implements ImmutableMap<K, V> {
	private final ImmutableMap<K, V> map;

	public FilteredMap(final ImmutableMap<K, V> map) {
		this.map = map;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public V get(final Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(final Object key) {
		return map.containsKey(key);
	}

	@Override
	public Ordering ordering() {
		return map.ordering();
	}
}
