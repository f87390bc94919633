package oracle.dbtools.common.di;

/**
 * Creates instances of implementation types, injecting their dependencies.
 */
public interface Factory {
	/**
	 * @param type type of the returned instance
	 * @return a new instance of type
	 * @throws DependencyInjectionException if the instance could not be created
	 */
	<T> T newInstance(Class<T> type);
}
