package oracle.dbtools.injector;

/**
 * Creates instances on demand. It may construct a new object where a lookup would find none or
 * several.
 */
public interface Factory extends oracle.dbtools.common.di.Factory {
	/**
	 * Returns instance of <code>type</code>, creating an instance if
	 * necessary (i.e. if there is no available instance or if multiple
	 * instances are available).
	 *
	 * @param <T>  type parameter of the returned instance
	 * @param type type of the returned instance
	 * @return instance
	 *
	 * @throws MissingDependencyException
	 *             if instance could not be created
	 */
	<T> T newInstance(Class<T> type);
}
