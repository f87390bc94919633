/*
 * Creates a DefaultProviderDescriptor for an implementation type and a DefaultInstanceDescriptor
 * for a field, each given the service types to ignore. For a field, the method returns null rather
 * than a descriptor whose instance() is null, so callers can skip fields that yield nothing.
 */
package oracle.dbtools.injector.impl;

import java.lang.reflect.Field;
import java.util.Set;

import oracle.dbtools.injector.InstanceDescriptor;
import oracle.dbtools.injector.ProviderDescriptor;
import oracle.dbtools.injector.ProviderDescriptorFactory;

/**
 * A {@link ProviderDescriptor} describes the service contract provided by a given implementation
 * type.
 *
 */
public class ProviderDescriptorFactoryImpl implements ProviderDescriptorFactory {

	@Override
	public ProviderDescriptor descriptor(Set<Class<?>> ignoredServiceTypes, Class<?> type) {
		return new DefaultProviderDescriptor(ignoredServiceTypes, type);
	}

	/**
	 * Shared instance; the factory has no fields of its own.
	 */
	static final ProviderDescriptorFactory INSTANCE = new ProviderDescriptorFactoryImpl();

	@Override
	public InstanceDescriptor descriptor(Set<Class<?>> ignoredServiceTypes, Field field) {
		DefaultInstanceDescriptor descriptor = new DefaultInstanceDescriptor(ignoredServiceTypes, field);
		if (descriptor.instance() == null) {
			return null;
		}
		return descriptor;
	}

}
