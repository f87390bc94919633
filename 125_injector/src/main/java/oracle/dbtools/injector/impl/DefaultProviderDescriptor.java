/*
 * Works out once, in the constructor, the ordered set of types an implementation can be injected
 * as, and afterwards returns that same set.
 */
package oracle.dbtools.injector.impl;

import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.injector.ProviderDescriptor;

/**
 * An implementation type provides itself, its superclasses and every interface it implements,
 * less the service types the injector was told to ignore.
 */
class DefaultProviderDescriptor implements ProviderDescriptor {
	DefaultProviderDescriptor(final Set<Class<?>> ignoredServiceTypes, final Class<?> type) {
		final Set<Class<?>> provides = new LinkedHashSet<>();
		// Climbs the superclass chain and stops before Object, so Object is never provided. A
		// private superclass is left out, but the type itself is kept even when private, and the
		// interfaces of every class on the chain are added.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			if (c == type || !Modifier.isPrivate(c.getModifiers())) {
				provides.add(c);
			}
			addInterfaces(provides, c);
		}
		this.provides = filterIgnoredServices(provides, ignoredServiceTypes);
	}

	@Override
	public Set<Class<?>> provides() {
		return provides;
	}

	static Set<Class<?>> filterIgnoredServices(final Set<Class<?>> provides, final Set<Class<?>> ignoredServiceTypes) {
		// With nothing to ignore, the given set itself is returned rather than a copy.
		if (ignoredServiceTypes == null || ignoredServiceTypes.isEmpty()) {
			return provides;
		}
		final Set<Class<?>> filtered = new LinkedHashSet<>(provides);
		filtered.removeAll(ignoredServiceTypes);
		return filtered;
	}

	private static void addInterfaces(final Set<Class<?>> provides, final Class<?> type) {
		for (final Class<?> i : type.getInterfaces()) {
			if (provides.add(i)) {
				addInterfaces(provides, i);
			}
		}
	}

	@Override
	public String toString() {
		return provides.toString();
	}

	private final Set<Class<?>> provides;
}
