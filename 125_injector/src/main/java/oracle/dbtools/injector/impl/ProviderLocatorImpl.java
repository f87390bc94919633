/*
 * Answers each provider request with a new DeferredProvider built from the stored
 * InstanceProviders, the requested type and the constraint; no lookup happens at this point.
 */
package oracle.dbtools.injector.impl;

import javax.inject.Provider;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceProviders;

final class ProviderLocatorImpl implements ProviderLocator {

	ProviderLocatorImpl(InstanceProviders locator) {
		this.locator = locator;
	}

	@Override
	public <T> Provider<T> provider(Class<T> type, InjectionConstraint constraints) {
		return new DeferredProvider<>(locator, type, constraints);
	}

	private final InstanceProviders locator;

}
