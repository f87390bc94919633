/*
 * Resolves instances for a scope from two sources: objects registered externally, and
 * implementation classes held in a dependency graph that a ServiceFactory instantiates on demand.
 * Builder collects registrations into builders for the graph, the external providers and the
 * singletons. build() freezes the graph and providers into a new InjectorImpl, and extend() and
 * modify() start a new Builder from an existing injector's parts. Lookups check externals before
 * the graph, so registered objects come first in results. An inner SelfServices object is
 * registered as the scope's own locator, dependencies and factory, so the classes it creates can
 * request further instances from the same scope.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.injector.ConstrainedProvider;
import oracle.dbtools.injector.Dependencies;
import oracle.dbtools.injector.Factory;
import oracle.dbtools.injector.InjectionClassifier;
import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InjectionFailures;
import oracle.dbtools.injector.Injector;
import oracle.dbtools.injector.InstanceDescriptor;
import oracle.dbtools.injector.InstanceProvider;
import oracle.dbtools.injector.InstanceProviders;
import oracle.dbtools.injector.Instantiator;
import oracle.dbtools.injector.ProviderDescriptorFactory;

/**
 * Injector backed by a dependency graph of provider types and a set of external instance providers.
 */
class InjectorImpl implements Injector {

    /**
     * Creates a new builder for injector instances, using the specified name.
     *
     * @param scopeName
     *            the name to use for the scope
     */
    public static Builder builder(final String scopeName) {
        // Starts with an empty graph, a fresh instantiator cache, no parent and no onClose
        // closure; the scope name goes to the singletons builder, and name() can change it later.
        return new Builder(scopeName).injectionFailures(InjectorLog.failures());
    }

    /**
     * Builds an injector.
     */
    static class Builder implements Injector.Builder {

        /**
         * Builders for the parts that build() and the InjectorImpl constructor consume;
         * instantiators is not a builder but a live cache handed directly to the built injector.
         */
        private final DependencyGraph.Builder graph;
        private final Instantiators instantiators;
        private final ExternalProviders.Builder providers;
        private final Singletons.Builder singletons;

        /**
         * Constructs a builder from existing components.
         *
         * @param targetGraph the target graph to use for new registrations
         * @param targetInstantiators the target instantiators to use for new instantiation
         * @param failures the target failures object to use for new instances
         * @param onClose the target onClose closure to be invoked on close
         * @param targetParent the target parent
         * @param targetProviders the target external providers collection
         * @param targetSingletons the target singleton collection
         */
        private Builder(
                final DependencyGraph.Builder targetGraph,
                final Instantiators targetInstantiators,
                final InjectionFailures failures,
                final Runnable onClose,
                final Injector targetParent,
                final ExternalProviders.Builder targetProviders,
                final Singletons.Builder targetSingletons) {
            this.graph = targetGraph;
            this.instantiators = targetInstantiators;
            this.injectionFailures = failures;
            this.onClose = onClose;
            this.parent = targetParent;
            this.providers = targetProviders;
            this.singletons = targetSingletons;
        }

        /**
         * Constructs an instance from an existing instance.
         *
         * @param existing
         *            the existing instance from which to construct the builder instance
         * @param extend
         *            if true, this injector should be a direct child of the existing injector
         */
        private Builder(InjectorImpl existing, boolean extend) {
            // Both forms share the existing instantiator cache through a child wrapper, so an
            // Instantiator registered here lands in the existing cache, and both keep the existing
            // onClose closure unless it is replaced. With extend true the existing injector
            // becomes the parent and the singletons are extended; with false there is no parent
            // and the singletons are modified instead.
            this(
                    existing.graph.modify(),
                    InstantiatorsImpl.child(existing.instantiators),
                    existing.factory.injectionFailures(),
                    existing.onClose,
                    extend ? existing : null,
                    existing.externals.modify(),
                    (extend ? existing.factory.singletons().extend() : existing.factory.singletons().modify()));
        }

        /**
         * Root builder: its InstantiatorsImpl owns its cache, so closing the resulting injector
         * clears that cache.
         */
        private Builder(final String name) {
            this(
                    DependencyGraph.builder(),
                    new InstantiatorsImpl(),
                    InjectorLog.failures(),
                    null,
                    null,
                    ExternalProviders.builder(),
                    Singletons.builder(name));
        }

        @Override
        public Builder add(final Class<?> type) {
            // Only concrete classes enter the graph, each once; interfaces and abstract classes
            // are skipped here but still contribute their constant fields below.
            if (!type.isInterface()
                    && !Modifier.isAbstract(type.getModifiers())
                    && !graph.contains(type)) {
                graph.add(type);
            }
            // Make provision for enums and static fields...
            for (final Field field : __Reflections.constantFields(type)) {
                // The private add(Field) turns each field into an external instance registration
                // and skips fields with no descriptor or a null instance.
                add(field);
            }
            return this;
        }

        @Override
        public Builder add(final Class<?> provides, final Object impl, final InjectionConstraint constraint) {
            providers.add(provides, impl, constraint);
            // Every object goes to the external providers; an Instantiator registered with no
            // constraints also goes into the instantiator cache, where it replaces the reflective
            // instantiator for its target type. If impl is not an Instantiator, the cast throws
            // ClassCastException.
            if (Instantiator.class == provides && InjectionConstraint.NO_CONSTRAINTS.matches(constraint)) {
                instantiators.register((Instantiator<?>) impl);
            }
            return this;
        }

        @Override
        public Builder add(Iterable<Class<?>> providerTypes) {
            for (final Class<?> providerType : providerTypes) {
                add(providerType);
            }
            return this;
        }

        @Override
        public InjectorImpl build() {
            // The graph and the external providers are built here, but the singletons builder is
            // passed on unbuilt to the ServiceFactory that the constructor creates.
            final DependencyGraph graph = this.graph.build();
            final ExternalProviders providers = this.providers.build();
            final InjectorImpl scope = new InjectorImpl(
                    injectionFailures,
                    instantiators,
                    graph,
                    providers,
                    singletons,
                    onClose);
            return scope;
        }

        public InjectorImpl build(final String scopeName) throws CyclicDependencyException {
            return name(scopeName).build();
        }

        @Override
        public Builder ignore(final Class<?> serviceType) {
            // Drops the type from both sources, unlike remove(), which only takes it out of the
            // graph and leaves its external registrations in place.
            graph.ignore(serviceType);
            providers.remove(serviceType);
            return this;
        }

        @Override
        public Builder injectionClassifier(final InjectionClassifier injectionClassifier) {
            graph.injectionClassifier(injectionClassifier);
            return this;
        }

        @Override
        public Builder injectionFailures(final InjectionFailures injectionFailures) {
            this.injectionFailures = injectionFailures;
            return this;
        }

        @Override
        public Builder name(final String name) {
            singletons.name(name);
            return this;
        }

        @Override
        public Builder named(final Map<String, Object> namedAttributes) {
            // Each attribute becomes an external registration through set, keyed by the runtime
            // class of its value and constrained by the attribute name. For example, an entry with
            // key pool and an ArrayList value registers under ArrayList.class named pool, not
            // under List.class. A null value throws NullPointerException at getClass().
            for (final Map.Entry<String, Object> attribute : namedAttributes.entrySet()) {
                final String name = attribute.getKey();
                final InjectionConstraint constraint = InjectionConstraintImpl.builder().named(name).build();
                final Object value = attribute.getValue();
                set(value.getClass(), value, constraint);
            }
            return this;
        }

        @Override
        public Builder onClose(final Runnable onClose) {
            this.onClose = onClose;
            return this;
        }

        @Override
        public Injector parent() {
            return parent;
        }

        @Override
        public Builder parent(final Injector parent) {
            // Only InjectorImpl parents are accepted; any other type, and null, which fails the
            // instanceof test, gets IllegalArgumentException.
            if (parent instanceof InjectorImpl) {
                // The parent is only recorded here; build() does not use it.
                this.parent = parent;
                return this;
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Builder priorityComparator(final Comparator<Class<?>> priorityComparator) {
            graph.priorityComparator(priorityComparator);
            return this;
        }

        @Override
        public Builder providerDescriptorFactory(final ProviderDescriptorFactory providerDescriptorFactory) {
            graph.providerDescriptorFactory(providerDescriptorFactory);
            return this;
        }

        @Override
        public Builder remove(final Class<?> providerType) {
            graph.remove(providerType);
            return this;
        }

        @Override
        public Builder set(final Class<?> provides, final ConstrainedProvider<?> provider) {
            providers.set(provides, provider);
            return this;
        }

        @Override
        public Builder set(final Class<?> provides, final Object impl, final InjectionConstraint constraint) {
            providers.set(provides, impl, constraint);
            return this;
        }

        @Override
        public Builder singletonAnnotation(final Class<? extends Annotation> singletonAnnotation, final boolean delegateToParent) {
            singletons.singletonAnnotation(singletonAnnotation, delegateToParent);
            return this;
        }

        private Builder add(final Field field) {
            // When the graph's descriptor for the field holds an instance, that instance is
            // registered once for each type it provides, all with the descriptor's constraint. The
            // registration goes through the public add, so Instantiator constants also reach the
            // cache.
            final InstanceDescriptor descriptor = graph.descriptor(field);
            if (descriptor != null && descriptor.instance() != null) {
                for (final Class<?> provider : descriptor.provides()) {
                    add(provider, descriptor.instance(), descriptor.constraint());
                }
            }
            return this;
        }

        /**
         * Run last by InjectorImpl.close(); the derived-builder constructor copies it from the
         * existing injector.
         */
        private Runnable onClose;

        private Injector parent;

        private InjectionFailures injectionFailures;

    }

    /**
     * super.toString() gives the identity string of Object, because this class's toString()
     * returns only the scope name; externals, graph and factory follow on separate lines.
     */
    public String dump() {
        final StringBuilder b = new StringBuilder();
        b.append(super.toString());
        b.append("\n");
        b.append(this.externals);
        b.append("\n");
        b.append(this.graph);
        b.append("\n");
        b.append(this.factory);
        return b.toString();
    }

    final DependencyGraph graph;

    /**
     * The built externals plus the self registrations added in the constructor; canProvide and get
     * consult these before the graph.
     */
    private final ExternalProviders externals;

    private final ServiceFactory factory;

    /**
     * Either a root cache owned by this injector or a child wrapper over another injector's cache;
     * in the wrapper case close() leaves the cache intact.
     */
    private final Instantiators instantiators;

    private final Runnable onClose;

    /**
     * Constructs an instance from the components assembled by a builder.
     */
    private InjectorImpl(
            final InjectionFailures injectionFailures,
            final Instantiators instantiators,
            final DependencyGraph graph,
            final ExternalProviders externals,
            final Singletons.Builder singletons,
            final Runnable onClose) {
        this.instantiators = instantiators;
        this.graph = graph;
        // self is already set here, because field initializers run before the constructor body.
        // All six locator, dependencies and factory types, from this package's API and from
        // oracle.dbtools.common.di, map to the SelfServices wrapper, so a class that depends on
        // any of them receives this scope's lookups.
        this.externals = ExternalProviders.builder(externals)
                .set(ServiceLocator.class, self)
                .set(Dependencies.class, self)
                .set(Factory.class, self)
                .set(oracle.dbtools.common.di.Dependencies.class, self)
                .set(oracle.dbtools.common.di.Factory.class, self)
                .set(oracle.dbtools.common.di.ServiceLocator.class, self)
                .build();
        final ProviderLocator providerLocator = new ProviderLocatorImpl(this);
        // The factory gets the externals that include the self registrations, so instances it
        // builds can depend on the self services.
        final ServiceFactory factory = new ServiceFactory(injectionFailures, instantiators, graph, providerLocator, this.externals, singletons);
        this.factory = factory;
        this.onClose = onClose;
    }

    @Override
    public boolean canProvide(Class<?> type, InjectionConstraint constraint) {
        // The graph is asked only when no external registration matches.
        boolean provides = externals.canProvide(type, constraint);
        if (!provides) {
            provides = graph.canProvide(type, constraint);
        }
        return provides;
    }

    @Override
    public void close() {
        // Clears the instantiator cache (a no-op for a child wrapper), then closes the graph, then
        // runs the closure; a closure copied from the injector this one was derived from also runs
        // when this one closes.
        instantiators.close();
        graph.close();
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Creates a new builder based on this injector and using this injector as a parent.
     *
     * @return a builder that will build a child scope of this injector
     */
    @Override
    public Builder extend() {
        return new Builder(this, true);
    }

    @Override
    public <T> InstanceProvider<T> get(final Class<T> service, final InjectionConstraint constraint) {
        // The LinkedHashSet keeps externals ahead of graph instances and drops any instance equal
        // to one already added, so the first element, which MultipleInstanceProvider.get()
        // returns, is an external registration whenever one matches.
        final Set<T> all = new LinkedHashSet<>();
        final Iterable<T> externals = this.externals.get(service, constraint);
        for (final T external : externals) {
            all.add(external);
        }
        final Iterable<Class<? extends T>> matches = graph.providers(service, constraint);
        for (final Class<?> provider : matches) {
            // Each matching provider class is instantiated now rather than on demand. A
            // MissingDependencyException drops only that provider, after it is logged at finest
            // level; other exceptions reach the caller, and a null result is skipped.
            try {
                final Object impl = factory.newInstance(provider);
                if (null != impl) {
                    final T instance = service.cast(impl);
                    all.add(instance);
                }
            } catch(final MissingDependencyException e) {
                InjectorLog.log().finest(e);
            }
        }
        return new MultipleInstanceProvider<>(service, constraint, all);
    }

    /**
     * Creates a new builder based on a clone of this one.
     *
     * @return a builder that will build an independent scope rather than a child of this one
     */
    @Override
    public Builder modify() {
        return new Builder(this, false);
    }

    @Override
    public String name() {
        return factory.scopeName();
    }

    @Override
    public <T> T newInstance(final Class<T> type) {
        return factory.newInstance(type);
    }

    @Override
    public Iterable<Class<?>> providers(final Class<?> type) {
        final List<Class<?>> providers = new ArrayList<>();
        // Takes graph implementations under any constraint and keeps those whose dependencies all
        // resolve against the graph and the externals; the others are logged with their unresolved
        // arcs. External registrations are not listed here.
        for(final Class<?> implementation : graph.providers(type, InjectionConstraint.ANY_CONSTRAINTS)) {
            final Collection<DependencyArc> unresolved = unresolved(implementation);
            if(unresolved.isEmpty()) {
                providers.add(implementation);
            }
            else {
                final String scopeName = factory.scopeName();
                InjectorLog.log().finest("Ignoring: " + implementation.getName() + " due to missing dependencies: " + unresolved + " in scope: " + scopeName);
            }
        }
        return providers;
    }

    @Override
    public <T> Iterable<Map.Entry<InjectionConstraint, T>> providersByConstraint(final Class<T> type) {
        // Reports only external registrations; classes in the graph have no per-constraint entry
        // here.
        return externals.providersByConstraint(type);
    }

    @Override
    public String toString() {
        return name();
    }

    private Collection<DependencyArc> unresolved(final Class<?> type) {
        // A new UnresolvedDependencies is built on every call, so no result is kept between
        // providers() calls.
        final UnresolvedDependencies unresolvedDependencies = new UnresolvedDependencies(graph, type, externals);
        return unresolvedDependencies.unresolved();
    }

    private final SelfServices self = new SelfServices();

    /**
     * Dependents asking for a locator, dependencies or factory receive this wrapper rather than
     * the InjectorImpl, and it forwards each call to the enclosing injector.
     */
    private class SelfServices implements ServiceLocator, Dependencies, Factory, oracle.dbtools.common.di.ServiceLocator {

        @Override
        public <T> Iterable<T> acquireAll(final Class<T> type, final oracle.dbtools.common.di.DependencyConstraints constraints,
                final boolean ignoreMissingDependencies) {
            final java.util.List<T> all = new java.util.ArrayList<>();
            // The constraints are cast to InjectionConstraint, so any other DependencyConstraints
            // implementation throws ClassCastException. A failure while stepping through the
            // results is skipped when ignoreMissingDependencies is true and rethrown otherwise;
            // the elements that are returned are collected in order.
            final java.util.Iterator<T> instances = get(type, (InjectionConstraint) constraints).iterator();
            while (instances.hasNext()) {
                try {
                    all.add(instances.next());
                } catch (final oracle.dbtools.common.di.DependencyInjectionException e) {
                    if (!ignoreMissingDependencies) {
                        throw e;
                    }
                }
            }
            return all;
        }

        @Override
        public boolean canProvide(final Class<?> type, final InjectionConstraint constraint) {
            return InjectorImpl.this.canProvide(type, constraint);
        }

        @Override
        public <T> InstanceProvider<T> get(final Class<T> type, final InjectionConstraint constraint) {
            return InjectorImpl.this.get(type, constraint);
        }

        @Override
        public <T> T newInstance(final Class<T> type) {
            return InjectorImpl.this.newInstance(type);
        }

        @Override
        public Iterable<Class<?>> providers(final Class<?> type) {
            return InjectorImpl.this.providers(type);
        }

        @Override
        public <T> Iterable<Map.Entry<InjectionConstraint, T>> providersByConstraint(final Class<T> type) {
            return InjectorImpl.this.providersByConstraint(type);
        }

        @Override
        public String toString() {
            return InjectorImpl.this.toString();
        }

    }

}
