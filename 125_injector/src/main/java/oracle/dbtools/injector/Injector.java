package oracle.dbtools.injector;

import java.lang.annotation.Annotation;
import java.util.Comparator;
import java.util.Map;

/**
 * Container of instances, instantiating instances on {@link #get(Class)}
 * access.
 * <p>
 * Instances and factories declared in Java classes can be installed into the
 * injector after its created, using the {@link #modify()} builder.
 */
public interface Injector extends InstanceProviders, Dependencies, Factory, AutoCloseable {
	/**
	 * Builder of injector instances
	 */
	interface Builder {
		/**
		 * Adds provider descriptors from <code>serviceType</code> to the
		 * modified injector configuration
		 *
		 * @param serviceType type to add
		 * @return builder
		 */
		Builder add(Class<?> serviceType);

		/**
		 * Adds instance of <code>serviceType</code>  of instance with constraint
		 *
		 * @param serviceType the service type
		 * @param instance    the instance of serviceType
		 * @param constraint  the constraints on this instance
		 * @return this builder
		 */
		public Builder add(Class<?> serviceType, Object instance, InjectionConstraint constraint);

		/**
		 * Adds provider descriptors from <code>serviceTypes</code> to the
		 * modified injector configuration
		 *
		 * @param serviceTypes types to add
		 * @return builder
		 */
		Builder add(Iterable<Class<?>> serviceTypes);

		/**
		 * Creates injector from the current builder state
		 *
		 * @return configured injector
		 */
		Injector build();

		/**
		 * Ignores the provider for <code>serviceType</code>, it will no longer
		 * be installed to injector.
		 *
		 * @param serviceType service type to ignore
		 * @return builder
		 */
		Builder ignore(Class<?> serviceType);

		/**
		 * @param injectionFailures handler of injection failures
		 * @return builder with configured handler
		 */
		Builder injectionFailures(InjectionFailures injectionFailures);

		/**
		 * Assigns <code>injector</code>'s name parameter value
		 *
		 * @param name injector name
		 * @return builder
		 */
		Builder name(String name);

		Builder named(Map<String, Object> named);

		/**
		 * Registers a task that close() on the built injector runs, as described by close below.
		 */
		Builder onClose(Runnable r);

		/**
		 * parent injector
		 *
		 * @return parent injector
		 */
		Injector parent();

		/**
		 * Assigns parent injector to modified injector
		 *
		 * @param parent
		 * @return builder
		 */
		Builder parent(Injector parent);

		/**
		 * Adds provider descriptor factory to the modified injector
		 * configuration
		 *
		 * @param factory factory to add
		 * @return builder
		 */
		Builder providerDescriptorFactory(ProviderDescriptorFactory factory);

		/**
		 * Removes serviceType, it will no longer be installed to injector.
		 *
		 * @param serviceType service type to remove
		 * @return builder
		 */
		Builder remove(Class<?> serviceType);

		/**
		 * Add a provider for an instance of <code>serviceType</code>
		 *
		 * @param serviceType the service type
		 * @param provider the provider
		 * @return this builder
		 */
		Builder set(Class<?> serviceType, ConstrainedProvider<?> provider);

		/**
		 * Add an instance of <code>serviceType</code> with constraint
		 *
		 * @param serviceType the service type
		 * @param instance    the instance of serviceType
		 * @param constraint  the constraints on this instance
		 * @return this builder
		 */
		Builder set(Class<?> serviceType, Object instance, InjectionConstraint constraint);

		/**
		 * Assigns conditions under which instances with
		 * <code>annotation</code> become singletons.
		 *
		 * @param annotation singleton annotation type
		 * @param condition wether to inject singleton
		 * @return builder
		 */
		Builder singletonAnnotation(Class<? extends Annotation> annotation, boolean condition);

		/**
		 * Assigns dependency injection conditions under which the annotated
		 * instances are injected
		 *
		 * @param injectionClassifier the classifier
		 * @return builder with modified injection requirements
		 */
		Builder injectionClassifier(InjectionClassifier injectionClassifier);

		/**
		 * Assigns order of priority for services.
		 *
		 * @param serviceComparator comparator of service types
		 * @return builder with modified priority
		 */
		public Builder priorityComparator(Comparator<Class<?>> serviceComparator);
	}

	/**
	 * Name of this injector instance
	 *
	 * @return injector name
	 */
	String name();

	/**
	 * Release resources held by the injector.
	 *
	 * Invokes the onClose tasks registered with the builder.
	 */
	@Override
	void close();

	/**
	 * Builder to create new injector extending this one.
	 *
	 * @return builder for modified injector
	 */
	Builder extend();

	/**
	 * Builder to create configured modifications of this injector
	 *
	 * @return builder for modified injector
	 */
	Builder modify();
}
