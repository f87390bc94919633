/*
 * Creates service instances. newInstance sends types that carry a singleton annotation to the
 * scope's Singletons cache and all other types to InstanceFactory, which the cache also uses to
 * build any singleton it lacks. For a type whose constructor the DependencyGraph marks as
 * annotated, resolveDependencies walks the graph's dependency list for that type. It fills a map
 * from Dependency to value using external instances, Provider wrappers, singletons and
 * implementations built from the same map, and instantiate then passes the matching map values to
 * the constructor. Types without such a constructor use the no-argument instantiator.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.injector.Factory;
import oracle.dbtools.injector.InjectionClassifier;
import oracle.dbtools.injector.InjectionFailures;
import oracle.dbtools.injector.InstanceProviders;
import oracle.dbtools.injector.Instantiator;

class ServiceFactory implements Factory {

	ServiceFactory(InjectionFailures failures, Instantiators instantiators, DependencyGraph graph,
			ProviderLocator providers, InstanceProviders externals, Singletons.Builder singletons) {
		this.failures = failures;
		this.instantiators = instantiators;
		this.graph = graph;
		this.providers = providers;
		this.instanceFactory = new InstanceFactory();
		this.externals = externals;
		// The builder is finished with this object's InstanceFactory, so a singleton missing from
		// the cache is created through the full dependency walk.
		this.singletons = singletons.factory(instanceFactory) // use the default instance factory
				.build();
	}

	@Override
	public <T> T newInstance(Class<T> type) {
		// Singleton types are built and stored on first request and then served from the scope
		// cache; every other type gets a fresh instance on each call.
		if (singletons.isSingleton(type)) {
			return type.cast(singletons.get(type));
		} else {
			return instanceFactory.newInstance(type);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Injectables [graph=");
		builder.append(graph);
		builder.append(", providers=");
		builder.append(externals);
		builder.append("]");
		return builder.toString();
	}

	InjectionFailures injectionFailures() {
		return failures;
	}

	String scopeName() {
		return singletons.scopeName();
	}

	Singletons singletons() {
		return singletons;
	}

	/**
	 * Calls the type's instantiator with no arguments and turns each reflective failure into a
	 * DependencyInjectionException that names the type.
	 */
	private final Object defaultConstructor(Class<?> type) {
		try {
			return instantiators.instantiator(type).newInstance();
		} catch (InstantiationException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
			throw DependencyInjectionException.instantationError(type, e);
		}
	}

	/**
	 * A null or empty list gives null, which the caller then treats as an unresolved single-valued
	 * site.
	 */
	private Object first(List<Object> instances) {
		if (instances == null || instances.isEmpty()) {
			return null;
		}
		return instances.get(0);
	}

	private boolean hasAnnotatedConstructor(Class<?> type) {
		Constructor<?> annotated = graph.annotatedConstructor(type);
		return annotated != null;
	}

	/**
	 * Works in two phases: it first resolves the whole dependency graph of type into a map, then
	 * builds type from that map, so the objects created during resolution and the final
	 * constructor call see the same values.
	 */
	private Object instantiate(Class<?> type) {

		Map<Dependency,Object> resolved = resolveDependencies(type, externals);
		Factory factory = new ResolvedDependenciesFactory(resolved);
		Object instance = factory.newInstance(type);
		return instance;
	}

	/**
	 * Looks up each constructor dependency in the map. A null argument is allowed only when the
	 * parameter is not classified as REQUIRED. For example, if the second dependency of a
	 * three-parameter constructor is absent and REQUIRED, MissingDependencyException is thrown
	 * before the constructor runs.
	 */
	private Object instantiate(Class<?> type, Map<Dependency,Object> dependencies) {

		try {

			Instantiator<?> instantiator = instantiators.instantiator(type);
			Dependency[] constructorDependencies = graph.constructorDependencies(type);
			Object[] args = new Object[constructorDependencies.length];
			for (int i = 0; i < constructorDependencies.length; i++) {
				Dependency dependency = constructorDependencies[i];
				args[i] = dependencies.get(dependency);
				if (args[i] == null && required(instantiator, i)) {
					throw MissingDependencyException.noProvider(type.getName(), dependency.type(), dependency.constraints());
				}
			}

			Object instance = invoke(instantiator, args);

			return instance;

		} catch (IllegalAccessException e) {
			throw DependencyInjectionException.illegalAccess(type, e);
		}

	}

	/**
	 * Maps each reflective failure of the constructor call to the matching
	 * DependencyInjectionException, keeping the instantiator for context.
	 */
	private Object invoke(Instantiator<?> instantiator, Object... args) {
		try {
			Object instance = instantiator.newInstance(args);
			return instance;
		} catch (IllegalArgumentException e) {
			throw DependencyInjectionException.illegalArgument(instantiator, e);
		} catch (InstantiationException e) {
			throw DependencyInjectionException.instantationError(instantiator.type(), e);
		} catch (IllegalAccessException e) {
			throw DependencyInjectionException.illegalAccess(instantiator, e);
		} catch (InvocationTargetException e) {
			throw DependencyInjectionException.invocationError(instantiator, e);
		}
	}

	/**
	 * The graph classifies the parameter's own annotations; only REQUIRED makes a missing value
	 * fatal.
	 */
	private boolean required(Instantiator<?> constructor, int argIndex) {
		Annotation[] annotations = constructor.getParameterAnnotations()[argIndex];
		InjectionClassifier.InjectionKind kind = graph.classifyInjectionSite(annotations);
		return InjectionClassifier.InjectionKind.REQUIRED == kind;
	}

	/**
	 * Only entries whose type has an annotated constructor add arcs. Each arc not yet in resolved
	 * gets a Provider if the arc is viaProvider, and otherwise gets external instances followed by
	 * built implementations. The map is filled while the walk runs, so objects built later by
	 * factory see the entries already present.
	 */
	private final Map<Dependency,Object> resolveDependencies(Class<?> type, InstanceProviders externals) {

		// allUnresolved keeps every missing direct dependency for the final error, while
		// unresolved is cleared at each indirect arc.
		List<MissingDependency> allUnresolved = new ArrayList<>();
		List<MissingDependency> unresolved = new ArrayList<>();
		DependencyInjectionException directFailure = null;
		Map<Dependency,Object> resolved = new HashMap<>();
		Factory factory = new ResolvedDependenciesFactory(resolved);
		// Lookups and stores go to the scope's cache, but a missing singleton is built from the
		// resolved map rather than by a new graph walk.
		SingletonsBase singletons = new ResolvedSingletons(this.singletons, factory);

		Iterable<TypeDependencies> allDependencies = graph.allDependencies(type);

		for (TypeDependencies dependenciesForType : allDependencies) {

			Class<?> dependencyType = dependenciesForType.type();

			if (hasAnnotatedConstructor(dependencyType)) {

				for (DependencyArc arc : dependenciesForType.arcs()) {

					Object target = resolved.get(arc.dependency());

					if (target == null) {
						if (arc.viaProvider()) {
							target = providers.provider(arc.dependency().type(), arc.constraints());
						} else {

							List<Object> instances = new ArrayList<>();

							Iterable<?> externs = resolveExternals(externals, arc);
							if (externs != null) {
								for (Object extern : externs) {
									instances.add(extern);
								}
							}
							// Implementations are tried in order. The loop ends when they run out,
							// or once any instance exists and the arc wants a single value. For
							// example, if an external instance was already found and hasMultiple
							// is false, no implementation is built.
							Iterator<Class<?>> implementations = arc.implementations().iterator();

							// stop at the first instance unless multiple instances are wanted
							for (boolean finished = !implementations.hasNext()
									|| (instances.size() > 0 && !arc.hasMultiple()); !finished; finished = !implementations
											.hasNext()
											|| (instances.size() > 0 && !arc.hasMultiple())) {

								Class<?> provider = implementations.next();
								Object instance = null;
								try {
									// An implementation that is the requested type itself but is
									// not in the graph has nothing to build it with, so it counts
									// as having no provider.
									if (provider == arc.dependency().type() && !graph.contains(provider)) {
										throw MissingDependencyException.noProvider(dependencyType.getName(),
												arc.dependency().type(), arc.constraints());
									}
									if (singletons.isSingleton(provider)) {
										instance = singletons.get(provider);
									} else {
										instance = factory.newInstance(provider);
									}
								} catch (DependencyInjectionException e) {
									// A failed candidate is skipped. Multiple sites report it to
									// failures, direct sites keep only the first failure, and
									// other sites report it as an optional failure.
									if (arc.hasMultiple()) {
										failures.multipleInjectionFailed(arc.type(), provider, e);
									} else if (arc.isDirectDependency()) {
										// thrown at the end of the walk unless a later indirect
										// arc drops it: a type that only a provider of a multiple
										// site needs fails with that provider, which is skipped
										directFailure = directFailure == null ? e : directFailure;
									} else {
										failures.optionalInjectionFailed(arc.type(), provider, e);
									}
								}

								if (instance != null) {
									instances.add(instance);
								}
							}

							// Multiple sites get the list, which may be empty; single sites get
							// the first instance or null.
							if (arc.hasMultiple()) {
								target = instances;
							} else {
								target = first(instances);
							}

						}
					}
					// Only direct arcs are recorded as missing; an indirect arc may stay null.
					if (target == null && arc.isDirectDependency()) {
						MissingDependency missing = new MissingDependency(dependencyType, arc);
						unresolved.add(missing);
						allUnresolved.add(missing);
					}
					if (!arc.isDirectDependency()) {
						// clear out direct dependency missing dependencies
						unresolved.clear();
						directFailure = null;
					}

					// The value is stored even when it is null. A later arc for the same
					// dependency then gets null from get and is resolved again.
					resolved.put(arc.dependency(), target);
				}
			}

		}
		// Success requires that no miss remains after the last indirect arc. Otherwise the method
		// throws the first kept direct failure, or one exception listing every missing direct
		// dependency, including misses that were cleared earlier.
		if (unresolved.isEmpty()) {
			return resolved;
		} else if (directFailure != null) {
			throw directFailure;
		} else {
			throw MissingDependencyException.noProvider(allUnresolved);
		}
	}

	/**
	 * The result may be null, which the caller checks before iterating.
	 */
	private Iterable<?> resolveExternals(InstanceProviders externals, DependencyArc arc) {
		Iterable<?> matches = externals.get(arc.dependency().type(), arc.constraints());
		return matches;
	}

	/**
	 * A cache view used during resolution: existing and cache go to the scope's Singletons, while
	 * newInstance uses the factory over the resolved map.
	 */
	private final class ResolvedSingletons extends SingletonsBase {

		private final Factory factory;

		private final SingletonsBase parent;

		private ResolvedSingletons(SingletonsBase parent, Factory factory) {
			super(parent);
			this.factory = factory;
			this.parent = parent;
		}

		@Override
		protected Object cache(Class<?> type, Object instance) {
			return parent.cache(type, instance);
		}

		@Override
		protected Object existing(Class<?> type) {
			return parent.existing(type);
		}

		@Override
		protected Object newInstance(Class<?> type) {
			return factory.newInstance(type);
		}
	}

	/**
	 * Default factory: types with an annotated constructor get a full dependency walk, and all
	 * others take the no-argument path.
	 */
	private class InstanceFactory implements Factory {

		@Override
		public <T> T newInstance(Class<T> type) {

			Object instance = null;
			if (hasAnnotatedConstructor(type)) {
				instance = instantiate(type);
			} else {
				instance = defaultConstructor(type);
			}
			return type.cast(instance);
		}
	}

	/**
	 * Builds from an already resolved map without walking the graph again; during resolution the
	 * map is still filling, so entries added later are not yet visible.
	 */
	private class ResolvedDependenciesFactory implements Factory {

		private final Map<Dependency,Object> resolved;

		ResolvedDependenciesFactory(Map<Dependency,Object> resolved) {
			this.resolved = resolved;
		}

		@Override
		public <T> T newInstance(Class<T> type) {

			Object instance = null;
			if (hasAnnotatedConstructor(type)) {
				instance = instantiate(type, resolved);
			} else {
				instance = defaultConstructor(type);
			}

			return type.cast(instance);
		}
	}

	private final Instantiators instantiators;
	private final InstanceProviders externals;
	private final InjectionFailures failures;
	private final DependencyGraph graph;
	private final InstanceFactory instanceFactory;
	private final ProviderLocator providers;
	private final Singletons singletons;

}
