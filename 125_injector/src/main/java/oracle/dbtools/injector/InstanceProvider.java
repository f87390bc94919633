package oracle.dbtools.injector;

import java.util.Iterator;

import javax.inject.Provider;

import oracle.dbtools.injector.impl.MissingDependencyException;

/**
 * Extension of {@link Provider} providing access to the provider type and
 * constraint
 *
 * @param      <T> exact type of created instance
 */
public interface InstanceProvider<T> extends Provider<T>, Iterable<T> {
	/**
	 * @return constraint associated with the provider
	 */
	InjectionConstraint constraint();

	/**
	 * True when no instance is bound. isAvailable and isUnavailable are derived from this.
	 */
	boolean isUnsatisfied();

	/**
	 * True when more than one instance matches. isAmbiguous is derived from this.
	 */
	boolean hasMultiple();

	/**
	 * @return exact type of service named by provider
	 */
	Class<T> type();

	/**
	 * Returns service instance cast to service type
	 *
	 * Creates the instance if necessary.
	 *
	 * @return instance of separated provider
	 * @throws MissingDependencyException if instance does not exist
	 */
	@Override
	T get() throws MissingDependencyException;

	/**
	 * Returns iterator over the instances of interface
	 *
	 * Creates created instances if necessary.
	 *
	 * @return iterator of separated provider
	 * @throws MissingDependencyException if instance does not exist
	 */
	@Override
	Iterator<T> iterator();

	/**
	 * Returns true if an object is available for this provider
	 *
	 * @return true if provider object is available
	 */
	default boolean isAvailable() {
		// Simply the negation of isUnsatisfied, kept as a readable synonym.
		return !isUnsatisfied();
	}

	/**
	 * Returns true if there are several objects under the same provider present
	 *
	 * Ambiguous objects are bound to clash with each other if both are
	 * required.
	 *
	 * @return true if provider has several objects of the same name
	 */
	default boolean isAmbiguous() {
		return hasMultiple();
	}

	/**
	 * Returns true if no object is bound to this provider. Synonymous with
	 * {@link #isUnsatisfied()}
	 *
	 * Requiring unavailable objects means the requiring object cannot be
	 * created.
	 *
	 * @return true if provider object is not bound
	 */
	default boolean isUnavailable() {
		// Same result as isUnsatisfied, so override that method rather than this one.
		return isUnsatisfied();
	}
}
