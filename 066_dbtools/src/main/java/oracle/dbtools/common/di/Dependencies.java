package oracle.dbtools.common.di;

/**
 * The implementation types known to a scope.
 */
public interface Dependencies {
	/**
	 * @param serviceType provided service type
	 * @return the implementations of the service that can be created in the scope
	 */
	Iterable<Class<?>> providers(Class<?> serviceType);
}
