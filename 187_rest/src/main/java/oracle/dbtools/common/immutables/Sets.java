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
}
