package oracle.dbtools.common.di;

import java.util.Map;

import oracle.dbtools.injector.InjectionClassifier;
import oracle.dbtools.injector.Injectors;
import oracle.dbtools.plugin.api.di.annotations.Optional;

/**
 * A scope of services: instances registered with it and the implementation types it creates,
 * backed by an injector of {@link Injectors}.
 */
public interface Services extends AutoCloseable {
	/**
	 * @return an instance of type, created if needed
	 * @throws DependencyInjectionException if none can be had
	 */
	<T> T acquire(Class<T> type);

	/**
	 * @return every instance of type matching the constraints
	 */
	<T> Iterable<T> acquireAll(Class<T> type, DependencyConstraints constraints);

	/**
	 * @param ignoreMissingDependencies when true, an instance that cannot be created for want of
	 *        a dependency is left out instead of failing the call
	 * @return every instance of type matching the constraints
	 */
	<T> Iterable<T> acquireAll(Class<T> type, DependencyConstraints constraints, boolean ignoreMissingDependencies);

	/**
	 * @return a builder of a child scope: it sees this scope's services and instances, and what
	 *         is set on it hides them
	 */
	Builder extend();

	/**
	 * @return the registered instances of type with the constraints they were registered under
	 */
	<T> Iterable<Map.Entry<DependencyConstraints, T>> providersByConstraint(Class<T> type);

	/**
	 * Releases the scope (and runs what its builder registered with {@link Builder#onClose}).
	 */
	@Override
	void close();

	/**
	 * @return a builder of a scope, whose injector comes from the ServiceLoader configuration of
	 *         this class's loader; an injection site marked {@link Optional} may stay empty, and a
	 *         type whose {@link oracle.dbtools.plugin.api.di.annotations.Provides} names types
	 *         provides just those; a type annotated
	 *         {@link oracle.dbtools.plugin.api.di.annotations.ApplicationScoped} has one instance,
	 *         which child scopes share
	 */
	static Builder builder() {
		final Injectors injectors = new Injectors(Services.class.getClassLoader());
		return new InjectedServices.BuilderImpl(injectors.builder("services").injectionClassifier(OPTIONAL_SITES)
				.providerDescriptorFactory(new ProvidesDescriptors(injectors.providerDescriptorFactory()))
				.singletonAnnotation(oracle.dbtools.plugin.api.di.annotations.ApplicationScoped.class, true));
	}

	/**
	 * Classifies an injection site carrying {@link Optional} as optional.
	 */
	InjectionClassifier OPTIONAL_SITES = qualifiers -> {
		for (final java.lang.annotation.Annotation qualifier : qualifiers) {
			if (qualifier.annotationType() == Optional.class) {
				return InjectionClassifier.InjectionKind.OPTIONAL;
			}
		}
		return InjectionClassifier.InjectionKind.REQUIRED;
	};

	/**
	 * Builder of a scope.
	 */
	interface Builder {
		/**
		 * Adds implementation types.
		 */
		Builder add(Iterable<Class<?>> types);

		/**
		 * Registers instance as one more provider of type under the constraints (beside those
		 * already registered, where {@link #set(Class, Object, DependencyConstraints)} hides them).
		 */
		Builder add(Class<?> type, Object instance, DependencyConstraints constraints);

		/**
		 * Runs r when the built scope is closed.
		 */
		Builder onClose(Runnable r);

		/**
		 * @return the scope built from the current state, named name
		 */
		Services build(String name);

		/**
		 * @return the scope built from the current state, without a name of its own
		 */
		Services build();

		/**
		 * Leaves the service type out: no implementation is provided as it.
		 */
		Builder ignore(Class<?> type);

		/**
		 * Adds the implementation types that the resources {@link #PROVIDERS} visible to
		 * classLoader list, one fully qualified class name a line ('#' starts a comment).
		 */
		Builder load(ClassLoader classLoader);

		/**
		 * Registers each value under its name.
		 */
		Builder named(Map<String, Object> values);

		/**
		 * Registers instance as type without constraints.
		 */
		Builder set(Class<?> type, Object instance);

		/**
		 * Registers instance as type under the constraints.
		 */
		Builder set(Class<?> type, Object instance, DependencyConstraints constraints);
	}

	/**
	 * The resource listing the program's {@link oracle.dbtools.plugin.api.di.annotations.Provides}
	 * types.
	 */
	/**
	 * The request attribute holding the scope of services of a request.
	 */
	String SERVICES_ATTRIBUTE = Services.class.getName();

	String PROVIDERS = "META-INF/oracle.dbtools.plugin.api.di.annotations.Provides";
}
