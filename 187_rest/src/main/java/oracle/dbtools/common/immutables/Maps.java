package oracle.dbtools.common.immutables;

import oracle.dbtools.plugin.api.di.annotations.Provides;

import java.util.Map;

/**
 * Builders of immutable maps.
 */
@Provides
public final class Maps {
	public <K, V> ImmutableMap.Builder<K, V> builder() {
		return new ImmutableMap.Builder<>();
	}

	/**
	 * @return a builder holding the entries of existing
	 */
	public <K, V> ImmutableMap.Builder<K, V> builder(final Map<K, V> existing) {
		final ImmutableMap.Builder<K, V> b = builder();
		for (final Map.Entry<K, V> entry : existing.entrySet()) {
			b.add(entry.getKey(), entry.getValue());
		}
		return b;
	}

	/**
	 * @return a map with no entry
	 */
	public <K, V> ImmutableMap<K, V> empty() {
		return this.<K, V>builder().build();
	}

	/**
	 * @param pairs alternating keys and values
	 * @return the map of the pairs, in their order
	 */
	@SuppressWarnings("unchecked")
	public <K, V> ImmutableMap<K, V> map(final Object... pairs) {
		final ImmutableMap.Builder<K, V> b = builder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			b.add((K) pairs[i], (V) pairs[i + 1]);
		}
		return b.build();
	}
}
