package oracle.dbtools.common.di;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.injector.InstanceDescriptor;
import oracle.dbtools.injector.ProviderDescriptor;
import oracle.dbtools.injector.ProviderDescriptorFactory;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads the service types a type provides from its {@link Provides} annotation: a type whose
 * annotation names types provides exactly those; any other is described by the injector's own
 * factory (itself, its superclasses and its interfaces).
 */
final class ProvidesDescriptors implements ProviderDescriptorFactory {
	ProvidesDescriptors(final ProviderDescriptorFactory defaults) {
		this.defaults = defaults;
	}

	@Override
	public ProviderDescriptor descriptor(final Set<Class<?>> ignoredServices, final Class<?> service) {
		final Provides provides = service.getAnnotation(Provides.class);
		if (provides == null || provides.value().length == 0) {
			return defaults.descriptor(ignoredServices, service);
		}
		final Set<Class<?>> types = new LinkedHashSet<>(Arrays.asList(provides.value()));
		if (ignoredServices != null) {
			types.removeAll(ignoredServices);
		}
		return () -> types;
	}

	@Override
	public InstanceDescriptor descriptor(final Set<Class<?>> ignoredServices, final Field instance) {
		return defaults.descriptor(ignoredServices, instance);
	}

	private final ProviderDescriptorFactory defaults;
}
