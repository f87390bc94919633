package oracle.dbtools.injector;

public interface InstanceProviders {
	/**
	 * @param type service type to provide instance of
	 * @return accessor to the service instance
	 */
	default <T> InstanceProvider<T> any(Class<T> type) {
		// ANY_CONSTRAINTS finds bindings whatever their qualifiers.
		return get(type, InjectionConstraint.ANY_CONSTRAINTS);
	}

	/**
	 * @param <T> expected service type and actual service type
	 * @param type                         service type to provide instance of
	 * @param constraints                  constraints the provider instance must match
	 * @return an accessor to the service
	 */
	 <T> InstanceProvider<T> get(Class<T> type, InjectionConstraint constraints);

	/**
	 * @param type service type to provide instance of
	 * @return accessor to the service instance
	 */
	default <T> InstanceProvider<T> get(final Class<T> type) {
		// NO_CONSTRAINTS finds only bindings with empty constraints, so qualified instances are
		// not returned by this overload.
		return get(type, InjectionConstraint.NO_CONSTRAINTS);
	}
}
