/*
 * Provider that resolves nothing until get is called. Each call asks the locator for the stored
 * type and constraints anew, then takes the instance from the returned InstanceProvider. Bindings
 * made after construction are therefore seen, and a missing dependency fails only at that call.
 */
package oracle.dbtools.injector.impl;

import javax.inject.Provider;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceProvider;
import oracle.dbtools.injector.InstanceProviders;

/**
 * Provider that looks up the instance only when {@link #get()} is called
 *
 */
final class DeferredProvider<T> implements Provider<T> {
	DeferredProvider(final InstanceProviders locator, final Class<T> type, final InjectionConstraint constraints) {
		this.locator = locator;
		this.type = type;
		this.constraints = constraints;
	}

	@Override
	public T get() {
		// Nothing is cached here. Repeated calls repeat the lookup, and whether they return the
		// same object depends on the locator's provider.
		final InstanceProvider<T> provider = locator.get(type, constraints);
		final T instance = provider.get();
		return instance;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DeferredProvider [type=");
		builder.append(type);
		builder.append(", constraint=");
		builder.append(constraints);
		builder.append("]");
		return builder.toString();
	}

	private final InjectionConstraint       constraints;
	private final InstanceProviders locator;
	private final Class<T>                 type;
}
