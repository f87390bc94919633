package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceProvider;
import oracle.dbtools.injector.InstanceProviders;

/**
 * Provides random access to type-registered service instances based on an associated type
 * constraint that describes the desired service.
 *
 */
public interface ServiceLocator extends InstanceProviders {

	/**
	 * Same as the three-argument form with missing dependencies not ignored.
	 */
	default <T> Iterable<T> acquireAll(Class<T> type, InjectionConstraint constraint) {
		return acquireAll(type, constraint, false);
	}

	/**
	 * Copies every match into a new list, so the result does not change if the providers change
	 * later; the flag is not used yet.
	 */
	default <T> Iterable<T> acquireAll(Class<T> type, InjectionConstraint constraint, boolean ignoreMissingDependencies) {
		// TODO implement ignoreMissingDependencies
		InstanceProvider<T> matches = get(type, constraint);
		List<T> instances = new ArrayList<>();
		for (T instance : matches) {
			instances.add(instance);
		}
		return instances;
	}

}
