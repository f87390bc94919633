package oracle.dbtools.common.immutables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Builders of immutable collections.
 */
public final class Immutables {
	private Immutables() {
	}

	public static Lists lists() {
		return LISTS;
	}

	public static Maps maps() {
		return MAPS;
	}

	public static MultiMaps multiMaps() {
		return MULTI_MAPS;
	}

	public static Sets sets() {
		return SETS;
	}

	/**
	 * Builders of immutable maps.
	 */
	public static final class Maps {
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

	/**
	 * Builders of immutable sets.
	 */
	public static final class Sets {
		public <T> ImmutableSet.Builder<T> builder() {
			return new ImmutableSet.Builder<>();
		}
	}

	/**
	 * Builders of immutable multi-maps.
	 */
	public static final class MultiMaps {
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

	/**
	 * Immutable lists.
	 */
	public static final class Lists {
		@SafeVarargs
		public final <T> List<T> list(final T... items) {
			return Collections.unmodifiableList(new ArrayList<>(java.util.Arrays.asList(items)));
		}

		public <T> ImmutableList.Builder<T> builder() {
			return new ImmutableList.Builder<>();
		}

		/**
		 * @return a list without elements
		 */
		public <T> ImmutableList<T> empty() {
			return new ImmutableList.Builder<T>().build();
		}

		/**
		 * @return a builder holding the items, in their order
		 */
		public <T> ImmutableList.Builder<T> builder(final Iterable<? extends T> items) {
			return new ImmutableList.Builder<T>().add(items);
		}
	}

	private static final Lists LISTS = new Lists();
	private static final Maps MAPS = new Maps();
	private static final MultiMaps MULTI_MAPS = new MultiMaps();
	private static final Sets SETS = new Sets();
}
