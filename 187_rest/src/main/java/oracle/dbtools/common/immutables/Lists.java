package oracle.dbtools.common.immutables;

import oracle.dbtools.plugin.api.di.annotations.Provides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable lists.
 */
@Provides
public final class Lists {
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
