package oracle.dbtools.injector;

import java.util.Iterator;
import java.util.ServiceLoader;

import oracle.dbtools.injector.impl.InjectionConstraintsProvider;

/**
 * Assembler of injector, capable of building Injectors with standard framework
 * configuration as discovered by ServiceLoader.
 *
 */
public class Injectors {
	/**
	 * @param classloader classloader with ServiceLoader configuration of the environment
	 */
	public Injectors(ClassLoader classloader) {
		// Both factories must be registered with ServiceLoader in this class loader. If either is
		// missing, construction fails with IllegalStateException.
		this(provider(classloader, ProviderDescriptorFactory.class),
				 provider(classloader, InjectorBuilderFactory.class));
	}

	/**
	 * @param name injector name
	 * @return injector builder
	 */
	public Injector.Builder builder(String name) {
		// Every builder is given the same descriptor factory found at construction.
		return injectorBuilderFactory.builder(name).providerDescriptorFactory(providerDescriptorFactory);
	}

	/**
	 * @return provider of the injector descriptor factory
	 */
	public ProviderDescriptorFactory providerDescriptorFactory() {
		return providerDescriptorFactory;
	}

	/**
	 * @return provider of environment injection constraints
	 */
	public InjectionConstraints constraints() {
		return InjectionConstraintsProvider.getInstance();
	}

	/**
	 * Only the first implementation that ServiceLoader yields is used, and any others are ignored.
	 * Finding none throws IllegalStateException, never returns null.
	 */
	private static <T> T provider(ClassLoader classloader, Class<T> type) {
		final Iterable<T> providers = ServiceLoader.load(type, classloader);
		T provider = null;
		final Iterator<T> iterator = providers.iterator();
		if (iterator.hasNext()) {
			final T impl = iterator.next();
			provider = impl;
		}
		if (provider == null) {
			throw new IllegalStateException("Could not find provider for: " + type.getName());
		}
		return provider;
	}

	private final InjectorBuilderFactory           injectorBuilderFactory;
	private final ProviderDescriptorFactory providerDescriptorFactory;

	/**
	 * Package-private so that factories can be passed in directly, without a ServiceLoader lookup.
	 */
	Injectors(ProviderDescriptorFactory providerDescriptorFactory,
									InjectorBuilderFactory injectorBuilderFactory) {
		this.providerDescriptorFactory = providerDescriptorFactory;
		this.injectorBuilderFactory = injectorBuilderFactory;
	}
}
