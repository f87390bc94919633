package oracle.dbtools.injector.impl;

import java.util.Comparator;

import oracle.dbtools.plugin.api.di.annotations.Priority;

/**
 * Orders competing providers: a lower ring first, then a higher {@link Priority} value first;
 * a provider without the annotation has ring and value 0.
 */
final class DefaultPriorityComparator implements Comparator<Class<?>> {
	@Override
	public int compare(final Class<?> o1, final Class<?> o2) {
		final Priority priority1 = o1.getAnnotation(Priority.class);
		final Priority priority2 = o2.getAnnotation(Priority.class);
		final int diff = Integer.compare(priority1 == null ? 0 : priority1.ring(), priority2 == null ? 0 : priority2.ring());
		if (diff != 0) {
			return diff;
		}
		return Integer.compare(priority2 == null ? 0 : priority2.value(), priority1 == null ? 0 : priority1.value());
	}
}
