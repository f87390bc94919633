/*
 * Hands out builders of immutable sets, empty or seeded with items, and the empty set; each call
 * starts a new builder.
 */
package oracle.dbtools.common.immutables;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Builders of immutable sets.
 */
@Provides
public final class Sets {
	public <T> ImmutableSet.Builder<T> builder() {
		return new ImmutableSet.Builder<>();
	}

	public <T> ImmutableSet.Builder<T> builder(final Iterable<? extends T> items) {
		return new ImmutableSet.Builder<T>().add(items);
	}

	/**
	 * Builds from a fresh builder with nothing added.
	 */
	public <T> ImmutableSet<T> empty() {
		return new ImmutableSet.Builder<T>().build();
	}
}
