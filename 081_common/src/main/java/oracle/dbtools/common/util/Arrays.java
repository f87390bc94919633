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

	/**
	 * @return whether one of the items equals the item
	 */
	@SafeVarargs
	public static <T> boolean contains(final T item, final T... items) {
		return java.util.Arrays.asList(items).contains(item);
	}

	/**
	 * @return the items of the arrays, one after the other, in one array of the first's type
	 */
	@SafeVarargs
	public static <T> T[] flatten(final T[]... arrays) {
		int length = 0;
		for (final T[] a : arrays) {
			length += a.length;
		}
		final T[] all = java.util.Arrays.copyOf(arrays[0], length);
		int at = arrays[0].length;
		for (int i = 1; i < arrays.length; i++) {
			System.arraycopy(arrays[i], 0, all, at, arrays[i].length);
			at += arrays[i].length;
		}
		return all;
	}
}
