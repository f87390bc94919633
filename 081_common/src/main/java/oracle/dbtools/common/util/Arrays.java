package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collections made from arrays.
 */
public final class Arrays {
	private Arrays() {
	}

	/**
	 * @return an unmodifiable set of the items, in their order
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(final T... items) {
		return Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(items)));
	}
}
