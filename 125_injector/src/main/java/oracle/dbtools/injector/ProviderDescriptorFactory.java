/*
 * Builds descriptors either for a service class or for a field holding an instance, each given the
 * service types to ignore.
 */
package oracle.dbtools.injector;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Factory for provider descriptors
 */
public interface ProviderDescriptorFactory {
	ProviderDescriptor descriptor(Set<Class<?>> ignoredServices, Class<?> service);

	InstanceDescriptor descriptor(Set<Class<?>> ignoredServices, Field instance);
}
