package oracle.dbtools.common.immutables;

/**
 * Builders of immutable sets.
 */
public final class Sets {
	public <T> ImmutableSet.Builder<T> builder() {
		return new ImmutableSet.Builder<>();
	}
}
