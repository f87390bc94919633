package oracle.dbtools.common.di;

/**
 * Finds the instances of a type in the scope that injects it (every scope provides itself as one).
 */
public interface ServiceLocator {
	/**
	 * @param ignoreMissingDependencies when true, an instance that cannot be made for want of a
	 *        dependency is left out instead of failing the call
	 * @return every instance of type matching the constraints
	 */
	<T> Iterable<T> acquireAll(Class<T> type, DependencyConstraints constraints, boolean ignoreMissingDependencies);
}
