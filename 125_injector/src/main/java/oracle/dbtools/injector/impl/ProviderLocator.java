/*
 * Looks up a Provider for a type under an injection constraint.
 */
package oracle.dbtools.injector.impl;

import javax.inject.Provider;

import oracle.dbtools.injector.InjectionConstraint;

interface ProviderLocator {

	<T> Provider<T> provider(Class<T> type, InjectionConstraint constraints);

}
