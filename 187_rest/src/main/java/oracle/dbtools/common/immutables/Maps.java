package oracle.dbtools.common.immutables;

import java.util.Map;

/**
 * Builders of immutable maps.
 */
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
}
