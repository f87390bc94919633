package oracle.dbtools.injector;

/**
 * Receives the injection failures that an injector skips rather than throws: a provider of a
 * multi-valued or of an optional dependency that could not be created.
 */
public interface InjectionFailures {
	/**
	 * @param service  the service type of the multi-valued dependency
	 * @param provider the implementation that could not be created
	 * @param cause    the failure
	 */
	void multipleInjectionFailed(Class<?> service, Class<?> provider, RuntimeException cause);

	/**
	 * @param service  the service type of the optional dependency
	 * @param provider the implementation that could not be created
	 * @param cause    the failure
	 */
	void optionalInjectionFailed(Class<?> service, Class<?> provider, RuntimeException cause);
}
