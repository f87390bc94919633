package oracle.dbtools.common.immutables;

import oracle.dbtools.plugin.api.di.annotations.Provides;

import java.util.Map;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Builders of immutable multi-maps.
 */
@Provides
public final class MultiMaps {
	public <K, V> ImmutableMultiMap.Builder<K, V> builder() {
		return new ListMultiMap.Builder<>();
	}

	public <K, V> ImmutableMultiMap<K, V> empty() {
		return new ListMultiMap.Builder<K, V>().build();
	}

	/**
	 * @return the same entries, looked up by key ignoring case
	 */
	public ImmutableMultiMap<String, String> caseInsensitive(final MultiMap<String, String> map) {
		return new ListMultiMap.Builder<String, String>(true).add(map).build();
	}

	/**
	 * @param pairs alternating keys and values
	 */
	public ImmutableMultiMap<String, String> multiMap(final CharSequence... pairs) {
		final ImmutableMultiMap.Builder<String, String> b = builder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			b.add(pairs[i].toString(), pairs[i + 1].toString());
		}
		return b.build();
	}
}
