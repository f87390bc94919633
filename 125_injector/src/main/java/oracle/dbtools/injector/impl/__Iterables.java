/*
 * Small helpers over Iterable: copying items into a collection, comparing contents as multisets,
 * and taking the first element or testing for none.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for iterables used by the injector.
 */
final class __Iterables {
	private __Iterables() {
	}

	static <T> Collection<T> add(final Collection<T> target, final Iterable<? extends T> items) {
		for (final T item : items) {
			target.add(item);
		}
		return target;
	}

	/**
	 * True when both hold the same elements the same number of times, in any order.
	 */
	static boolean equivalent(final Iterable<?> a, final Iterable<?> b) {
		final List<Object> left = new ArrayList<>();
		add(left, a);
		final List<Object> right = new ArrayList<>();
		add(right, b);
		if (left.size() != right.size()) {
			return false;
		}
		// Each match removes one equal element from right, so duplicates must match in count. [a,
		// a, b] against [a, b, b] fails on the second a.
		for (final Object item : left) {
			if (!right.remove(item)) {
				return false;
			}
		}
		return true;
	}

	static <T> T first(final Iterable<T> items) {
		final Iterator<T> iter = items.iterator();
		// An empty iterable gives null, which cannot be told apart from a null first element.
		return iter.hasNext() ? iter.next() : null;
	}

	@SafeVarargs
	static <T> Iterable<T> iterable(final T... items) {
		return Arrays.asList(items);
	}

	static boolean nullOrEmpty(final Iterable<?> items) {
		return items == null || !items.iterator().hasNext();
	}
}
