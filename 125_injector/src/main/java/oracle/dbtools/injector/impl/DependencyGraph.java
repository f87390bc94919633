/*
 * Holds everything a set of known types needs for injection: which classes provide each service,
 * and a directed graph from each type to the classes that satisfy its constructor's dependencies.
 * A Builder gathers types, ignored services, the classifier, the priority comparator, the
 * descriptor factory and the cycle policy, either from defaults or copied from an existing graph.
 * build makes a new graph only after a change. The constructor first maps services to providers,
 * then reads each type's annotated constructor parameters into Dependency objects. It resolves
 * each dependency to providers in priority order, connects the edges, and collects dependencies
 * that end outside the known types as externals.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Provider;

import oracle.dbtools.injector.InjectionClassifier;
import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceDescriptor;
import oracle.dbtools.injector.ProviderDescriptor;
import oracle.dbtools.injector.ProviderDescriptorFactory;

/**
 * Contains information about all of the types that a Builder is aware of
 * 
 */
class DependencyGraph implements AutoCloseable
{

	public static class Builder
	{
		/**
		 * A fresh builder uses the defaults and reports cycles. A builder seeded from a graph
		 * reuses that graph's classifier, factory and comparator, and copies its sets so edits
		 * leave the original untouched. Its cycle policy is set to IGNORE rather than copied.
		 */
		private Builder(DependencyGraph nullExisting)
		{
			this.existing = nullExisting;

			injectionClassifier = (existing == null) ? DefaultInjectionClassifier.INSTANCE : existing.injectionClassifier;
			providerDescriptorFactory = (existing == null) ? ProviderDescriptorFactoryImpl.INSTANCE : existing.providerDescriptorFactory;
			cyclePolicy = (existing == null) ? DirectedGraph.CyclePolicy.REPORT : DirectedGraph.CyclePolicy.IGNORE;
			types = (existing == null) ? new LinkedHashSet<>() : new LinkedHashSet<>(existing.types);
			ignoredServiceTypes = (existing == null) ? new LinkedHashSet<>() : new LinkedHashSet<>(existing.ignoredServiceTypes);
			priorityComparator = (existing == null) ? DEFAULT_COMPARATOR : existing.priorityComparator;
		}

		/**
		 * Build a {@link DependencyGraph}. The result will have all types known by the builder.
		 * If nothing was modified, the existing graph is returned.
		 * 
		 * @return the resulting DependencyGraph
		 */
		public DependencyGraph build() throws CyclicDependencyException
		{
			DependencyGraph created;
			// Without a change, the existing graph is returned, which is null for a builder made
			// by builder() and never changed.
			if (modified) {
				created = new DependencyGraph(cyclePolicy, injectionClassifier, priorityComparator, providerDescriptorFactory, types, ignoredServiceTypes);
			} else {
				created = existing;
			}

			return created;
		}

		public Builder cyclePolicy(DirectedGraph.CyclePolicy policy)
		{
			if (cyclePolicy != policy) {
				cyclePolicy = policy;
				modified();
			}
			return this;
		}

		/**
		 * Generate an descriptor for the specified field in the context of the ignore list specified in this builder.
		 * 
		 * @param field the field for which to generate an instance descriptor
		 * @return an InstanceDescriptor for the specified field
		 */
		public InstanceDescriptor descriptor(Field field)
		{
			return providerDescriptorFactory.descriptor(ignoredServiceTypes, field);
		}

		/**
		 * Tell this builder to ignore the specified service.
		 * 
		 * @param serviceType
		 * @return a Builder instance
		 */
		public Builder ignore(Class<?> serviceType)
		{
			// Set.add returns false for a type already ignored, so repeating ignore does not count
			// as a change.
			if (ignoredServiceTypes.add(serviceType)) {
				modified();
			}
			return this;
		}

		/**
		 * Set the Injection classifier for this builder.
		 * 
		 * @param injectionClassifier the new injection classifier to override the default
		 * @return a Builder instance
		 */
		public Builder injectionClassifier(InjectionClassifier injectionClassifier)
		{
			// Compares by reference, so setting an equal but distinct classifier still marks the
			// builder modified.
			if (this.injectionClassifier != injectionClassifier) {
				this.injectionClassifier = injectionClassifier;
				modified();
			}
			return this;
		}

		/**
		 * Set the comparator used to order competing providers.
		 * 
		 * @param priorityComparator
		 * @return a Builder instance
		 */
		public Builder priorityComparator(Comparator<Class<?>> priorityComparator)
		{
			if (this.priorityComparator != priorityComparator) {
				this.priorityComparator = priorityComparator;
				modified();
			}
			return this;
		}

		/**
		 * Set the ProviderDescriptor factory to the specified value.
		 * 
		 * @param newfactory
		 * @returns this Builder instance
		 */
		public Builder providerDescriptorFactory(ProviderDescriptorFactory newfactory)
		{
			if (newfactory != providerDescriptorFactory) {
				providerDescriptorFactory = newfactory;
				modified();
			}
			return this;
		}

		protected void modified()
		{
			modified = true;
		}

		/**
		 * Adding a type that is already present changes nothing and leaves the modified flag as it
		 * was.
		 */
		Builder add(Class<?> type)
		{
			if (contains(type) == false) {
				types.add(type);
				modified();
			}
			return this;
		}

		Builder add(Iterable<Class<?>> types)
		{
			for (Class<?> type : types) {
				add(type);
			}
			return this;
		}

		boolean contains(Class<?> type)
		{
			return types.contains(type);
		}

		Builder remove(Class<?> type)
		{
			if (contains(type)) {
				types.remove(type);
				modified();
			}
			return this;
		}

		DirectedGraph.CyclePolicy cyclePolicy;

		private final DependencyGraph existing;

		private final Set<Class<?>> ignoredServiceTypes;

		private InjectionClassifier injectionClassifier;

		private boolean modified;

		private Comparator<Class<?>> priorityComparator;

		private ProviderDescriptorFactory providerDescriptorFactory;

		private final Set<Class<?>> types;

	}

	private DependencyGraph(DirectedGraph.CyclePolicy cyclePolicy, InjectionClassifier injectionClassifer, Comparator<Class<?>> priorityComparator, ProviderDescriptorFactory providerDescriptorFactory,
			Set<Class<?>> types, Set<Class<?>> ignoredServiceTypes)
			throws CyclicDependencyException
	{
		Objects.requireNonNull(injectionClassifer);
		Objects.requireNonNull(priorityComparator);
		Objects.requireNonNull(providerDescriptorFactory);

		// The provider map depends only on the types, the ignore list and the factory, so it can
		// be built before any field is set.
		__MultiMap<Class<?>, Class<?>> providers = providers(providerDescriptorFactory, types, ignoredServiceTypes);
		this.injectionClassifier = injectionClassifer;
		// The comparator and the classifier must be assigned before graph() runs. resolve orders
		// matches with priorityComparator, and dependency() classifies each injection site through
		// injectionClassifier.
		this.priorityComparator = wrap(priorityComparator);
		this.providerDescriptorFactory = providerDescriptorFactory;
		this.ignoredServiceTypes = ignoredServiceTypes;

		DirectedGraph<Class<?>, Dependency> graph = graph(cyclePolicy, types, providers);
		this.providers = providers;
		this.graph = graph;
		this.types = types;
		// Externals are derived last, from the finished graph and the known types.
		this.externals = externals(graph, types);

	}

	public Iterable<TypeDependencies> allDependencies(Class<?> type)
	{
		Descendants descendants = new Descendants(this, type);
		return descendants.arcs();
	}

	/**
	 * True when at least one provider of the type has declared annotations that match the
	 * constraints.
	 */
	public boolean canProvide(Class<?> type, InjectionConstraint constraints)
	{
		Set<Class<?>> matches = constrainedProviders(type, constraints, providers);
		return matches.isEmpty() == false;
	}

	/**
	 * Closes the Constructors helper that every annotated constructor lookup goes through.
	 */
	@Override
	public void close()
	{
		constructors.close();
	}

	public boolean contains(Class<?> provider)
	{
		return types.contains(provider);
	}

	public Set<Dependency> externals()
	{
		return externals;
	}

	public boolean isPresent(Class<?> type)
	{
		return types.contains(type);
	}

	/**
	 * The returned builder is seeded from this graph, so it ignores cycles unless cyclePolicy is
	 * called.
	 */
	public Builder modify()
	{
		return builder(this);
	}

	public <T> Iterable<Class<? extends T>> providers(Class<T> type, InjectionConstraint constraint)
	{
		// The TreeSet sorts by priority. Because the wrapped comparator breaks ties by class name,
		// two different providers with equal priority are both kept.
		Set<Class<? extends T>> matches = new TreeSet<>(priorityComparator);
		Iterable<Class<?>> candidates = providers.values(type);
		if (candidates != null) {
			for (Class<?> candidate : candidates) {
				Annotation[] annotations = candidate.getDeclaredAnnotations();
				if (InjectionConstraintImpl.matches(constraint, annotations)) {
					// The cast holds because the provider map lists, under each service, only the
					// classes whose descriptors said they provide it.
					@SuppressWarnings("unchecked")
					Class<? extends T> casted = (Class<? extends T>) candidate;
					matches.add(casted);
				}
			}
		}
		return matches;
	}

	public int size()
	{
		return graph.size();
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("roots: ");
		b.append(rootNodes(graph));
		b.append("\n");
		b.append("externals: ");
		b.append(externalNodes(externals));
		b.append("\n");
		b.append(graph.toString());
		return b.toString();
	}

	Constructor<?> annotatedConstructor(Class<?> type)
	{
		Constructor<?> constructor = constructors.annotatedConstructor(type);
		return constructor;
	}

	InjectionClassifier.InjectionKind classifyInjectionSite(Annotation[] injectionSiteQualifiers)
	{
		return injectionClassifier.classify(injectionSiteQualifiers);
	}

	Dependency[] constructorDependencies(Class<?> type)
	{
		Constructor<?> constructor = annotatedConstructor(type);
		if (constructor == null) {
			// Types without an annotated constructor share one empty array.
			return NO_DEPENDENCIES;
		}
		return dependencies(constructor);
	}

	DirectedGraph<Class<?>, Dependency> graph()
	{
		return graph;
	}

	Iterable<Class<?>> types()
	{
		return types;
	}

	private Set<Class<?>> constrainedProviders(Class<?> type, InjectionConstraint constraints, __MultiMap<Class<?>, Class<?>> providers)
	{
		Set<Class<?>> matches = new TreeSet<>(priorityComparator);
		Iterable<Class<?>> candidates = providers.values(type);
		if (candidates != null) {
			for (Class<?> candidate : candidates) {
				Annotation[] annotations = candidate.getDeclaredAnnotations();
				if (InjectionConstraintImpl.matches(constraints, annotations)) {
					matches.add(candidate);
				}
			}
		}
		return matches;
	}

	private Iterable<Dependency> dependencies(Class<?> type)
	{
		// A LinkedHashSet merges equal dependencies. A constructor taking (Foo a, Foo b) with no
		// qualifiers yields one USES dependency on Foo, not two.
		Set<Dependency> dependencies = new LinkedHashSet<>();
		Constructor<?> annotated = annotatedConstructor(type);
		if (annotated != null) {
			__Iterables.add(dependencies, (__Iterables.iterable(dependencies(annotated))));
		}
		return dependencies;
	}

	private Dependency[] dependencies(Constructor<?> constructor)
	{
		Annotation[][] annotations = constructors.getParameterAnnotations(constructor);
		Type[] types = constructors.getGenericParameterTypes(constructor);
		return dependencies(constructor, types, annotations);
	}

	private Dependency[] dependencies(Constructor<?> constructor, Type[] parameterTypes, Annotation[][] parameterAnnotations)
	{
		Dependency[] dependencies = new Dependency[parameterTypes.length];
		for (int i = 0; i < dependencies.length; ++i) {
			// Builds a label such as com.x.Service arg0 from the declaring class's name and the
			// parameter index. It is only used in the exceptions thrown by dependency().
			String name = constructor.getName() + " arg" + i;
			Type elementType = parameterTypes[i];
			Annotation[] annotations = parameterAnnotations[i];
			Dependency dependency = dependency(name, elementType, annotations);
			dependencies[i] = dependency;
		}

		return dependencies;
	}

	private Dependency dependency(String name, Type elementType, Annotation... annotations)
	{
		// The optional marking only survives for plain class parameters, because the Provider and
		// Iterable branches below overwrite the kind.
		boolean optional = optional(annotations);
		Class<?> type = null;
		Dependency.Kind kind = optional ? Dependency.Kind.USES_OPTIONAL : Dependency.Kind.USES;
		// Provider<Foo> becomes a USES_VIA_PROVIDER dependency on Foo. An Iterable subtype such as
		// List<Foo> becomes USES_MULTIPLE on Foo. A plain class, including an array class, stays
		// USES or USES_OPTIONAL. Any other Type is rejected.
		if ((elementType instanceof ParameterizedType) && Provider.class.equals(((ParameterizedType) elementType).getRawType())) {
			Type indirectType = ((ParameterizedType) elementType).getActualTypeArguments()[0];
			// A nested generic such as Provider<List<Foo>> has a ParameterizedType argument rather
			// than a Class, so it is refused.
			if (indirectType instanceof Class == false) {
				throw DependencyInjectionException.providerWithGenericTypeParameter(name, indirectType);
			}

			type = (Class<?>) indirectType;
			kind = Dependency.Kind.USES_VIA_PROVIDER;
		} else if ((elementType instanceof ParameterizedType) && isIterable(elementType)) {
			Type indirectType = ((ParameterizedType) elementType).getActualTypeArguments()[0];
			if (indirectType instanceof Class == false) {
				throw DependencyInjectionException.iterableWithGenericTypeParameter(name, indirectType);
			}

			type = (Class<?>) indirectType;
			kind = Dependency.Kind.USES_MULTIPLE;
		} else if (elementType instanceof Class) {
			type = (Class<?>) elementType;
		} else {
			throw DependencyInjectionException.cannotCreateDependency(name, elementType);
		}

		InjectionConstraint constraints = InjectionConstraintImpl.constraint(annotations);
		// An unqualified Iterable parameter is given ANY_CONSTRAINTS in place of the empty
		// constraint, and that is what its providers are matched against.
		if (constraints.isEmpty() && (Dependency.Kind.USES_MULTIPLE == kind)) {
			constraints = InjectionConstraint.ANY_CONSTRAINTS;
		}

		Dependency dependency = new Dependency(kind, type, constraints);
		return dependency;
	}

	private String externalNodes(Set<Dependency> externalTypes)
	{
		StringBuilder b = new StringBuilder();
		b.append('[');
		Iterator<Dependency> iter = externalTypes.iterator();
		while (iter.hasNext()) {
			Dependency external = iter.next();
			b.append(external);
			if (iter.hasNext()) {
				b.append(", ");
			}
		}
		b.append(']');
		return b.toString();
	}

	/**
	 * For each terminal vertex whose class is not a known type, every incoming dependency is
	 * recorded. Such vertices come from resolve, which targets the dependency's own type when no
	 * provider matched.
	 */
	private Set<Dependency> externals(DirectedGraph<Class<?>, Dependency> graph, Set<Class<?>> types)
	{
		Set<Dependency> externals = new LinkedHashSet<>();
		for (int terminalTypeIndex : graph.terminals()) {
			Vertex<Class<?>, Dependency> terminal = graph.vertex(terminalTypeIndex);
			Class<?> terminalType = terminal.value();
			if (types.contains(terminalType)) {
				continue;
			}
			for (Dependency dependency : terminal.incomingEdges()) {
				externals.add(dependency);
			}
		}
		return externals;
	}

	// Create a resolve graph for all the specified types
	private DirectedGraph<Class<?>, Dependency> graph(DirectedGraph.CyclePolicy cyclePolicy, Set<Class<?>> types, __MultiMap<Class<?>, Class<?>> providers)
			throws CyclicDependencyException
	{
		DirectedGraph.Builder<Class<?>, Dependency> resolved = DirectedGraph.builder();
		// DIRECT_DEPENDENCY answers false for Provider edges, and the builder is given it as its
		// edge checker.
		resolved.edgeChecker(DIRECT_DEPENDENCY);
		resolved.edgeFormatter(EDGE_FORMATTER);
		resolved.vertexFormatter(VERTEX_FORMATTER);
		resolved.cyclePolicy(cyclePolicy);

		for (Class<?> type : types) {
			Iterable<Dependency> dependencies = dependencies(type);
			// A type with no dependencies is still added as a vertex, so it appears in the graph
			// even without edges.
			if (__Iterables.nullOrEmpty(dependencies)) {
				resolved.vertex(type);
				continue;
			}

			for (Dependency dependency : dependencies) {
				Iterable<Class<?>> targets = resolve(dependency, providers);
				for (Class<?> target : targets) {
					// When a multiple dependency has several targets, each edge carries the same
					// Dependency value.
					resolved.connect(type, target, dependency);
				}
			}
		}

		try {
			return resolved.build();
		} catch (DirectedGraphCycleException e) {
			List<Path<Class<?>, Dependency>> paths = new ArrayList<>();
			for (Path<?, ?> path : e.paths()) {
				@SuppressWarnings("unchecked")
				Path<Class<?>, Dependency> cycle = (Path<Class<?>, Dependency>) path;
				paths.add(cycle);
			}
			throw new CyclicDependencyException(paths);
		}
	}

	private boolean isIterable(Type elementType)
	{
		// Any raw type assignable to Iterable qualifies, so List<Foo>, Set<Foo> and
		// Collection<Foo> are all treated as multiple dependencies.
		return Iterable.class.isAssignableFrom((Class<?>) ((ParameterizedType) elementType).getRawType());
	}

	private boolean optional(Annotation[] injectionSiteQualifiers)
	{
		InjectionClassifier.InjectionKind kind = classifyInjectionSite(injectionSiteQualifiers);
		return InjectionClassifier.InjectionKind.OPTIONAL == kind;
	}

	@SuppressWarnings("unchecked")
	private __MultiMap<Class<?>, Class<?>> providers(ProviderDescriptorFactory providerDescriptorFactory, Set<Class<?>> types, Set<Class<?>> ignoredServiceTypes)
	{
		// Maps each service to the types that provide it, so a type providing two services is
		// listed under both.
		__MultiMap.Builder<Class<?>, Class<?>> providers = __MultiMap.builder();
		for (Class<?> type : types) {
			ProviderDescriptor descriptor = providerDescriptorFactory.descriptor(ignoredServiceTypes, type);
			for (Class<?> service : descriptor.provides()) {
				providers.add(service, type);
			}
		}
		return providers.build();
	}

	private Iterable<Class<?>> resolve(Dependency dependency, __MultiMap<Class<?>, Class<?>> providers)
	{
		Class<?> type = dependency.type();
		InjectionConstraint constraints = dependency.constraints();
		Set<Class<?>> matches = constrainedProviders(type, constraints, providers);
		// A single-valued dependency with several matches takes only the first in priority order.
		// For example, with equal priority, implementations com.x.A and com.x.B resolve to A by
		// name.
		if ((Dependency.Kind.USES_MULTIPLE != dependency.kind()) && (matches.size() > 1)) {
			return Arrays.asList(__Iterables.first(matches));
		}

		// With no match, the dependency's own type becomes the target, creating a vertex that
		// externals() later reports when that type is not known.
		if (matches.isEmpty()) {
			matches.add(dependency.type());
		}

		return matches;
	}

	private String rootNodes(DirectedGraph<Class<?>, Dependency> graph)
	{
		StringBuilder b = new StringBuilder();
		b.append('[');
		Iterator<Integer> iter = graph.roots().iterator();
		while (iter.hasNext()) {
			// Roots are listed by simple name, unlike vertices, which the vertex formatter labels.
			Class<?> rootType = graph.vertex(iter.next().intValue()).value();
			b.append(rootType.getSimpleName());
			if (iter.hasNext()) {
				b.append(", ");
			}
		}
		b.append(']');
		return b.toString();
	}

	public static Builder builder()
	{
		return builder(null);
	}

	public static Builder builder(DependencyGraph existing)
	{
		Builder builder = new Builder(existing);
		return builder;
	}

	private static Comparator<Class<?>> wrap(Comparator<Class<?>> comparator)
	{
		// A comparator taken from an existing graph is already a PriorityComparator, so it is
		// returned as is instead of being wrapped twice.
		if (PriorityComparator.class == comparator.getClass()) {
			return comparator;
		}
		return new PriorityComparator(comparator);
	}

	/**
	 * Each graph has its own Constructors helper, used for every annotated constructor lookup and
	 * closed by close().
	 */
	private final Constructors constructors = new Constructors();

	private final Set<Dependency> externals;

	private final DirectedGraph<Class<?>, Dependency> graph;

	private final Set<Class<?>> ignoredServiceTypes;

	private final InjectionClassifier injectionClassifier;

	private final ProviderDescriptorFactory providerDescriptorFactory;

	/**
	 * Built once in the constructor and used by resolve, canProvide and providers.
	 */
	private final __MultiMap<Class<?>, Class<?>> providers;

	/**
	 * After wrap, this is always a PriorityComparator, so classes with equal priority still order
	 * by name.
	 */
	final Comparator<Class<?>> priorityComparator;

	private final Set<Class<?>> types;

	static final DirectDependencyChecker DIRECT_DEPENDENCY = new DirectDependencyChecker();

	static final EdgeFormatter EDGE_FORMATTER = new EdgeFormatter();

	static final VertexFormatter VERTEX_FORMATTER = new VertexFormatter();

	private static final Comparator<Class<?>> DEFAULT_COMPARATOR = new DefaultPriorityComparator();

	private static final Dependency[] NO_DEPENDENCIES = new Dependency[0];

	private static final class DirectDependencyChecker implements EdgeChecker<Class<?>, Dependency>
	{
		@Override
		public boolean follow(Class<?> origin, Dependency edge, Class<?> destination)
		{
			// Every edge except a Provider edge is followed.
			boolean direct = (viaProvider(edge) == false);
			return direct;
		}

		private boolean viaProvider(Dependency edge)
		{
			return Dependency.Kind.USES_VIA_PROVIDER.equals(edge.kind());
		}
	}

	private static final class EdgeFormatter implements oracle.dbtools.injector.impl.EdgeFormatter<Class<?>, Dependency>
	{
		@Override
		public String apply(Dependency value, Class<?> destination)
		{
			StringBuilder b = new StringBuilder();
			// An edge to the required type itself is labelled only with its constraints, which is
			// empty when there are none. An edge to an implementation carries the full dependency
			// label, for example a dependency on Service resolved to ServiceImpl is labelled
			// Service.
			if (destination.equals(value.type())) {
				if (value.constraints().isEmpty() == false) {
					b.append(value.constraints());
				}
			} else {
				b.append(value.toString());
			}
			return b.toString();
		}
	}

	private static class PriorityComparator implements Comparator<Class<?>>
	{
		@Override
		public int compare(Class<?> o1, Class<?> o2)
		{
			// Ties are broken by the fully qualified name, so a TreeSet using this keeps distinct
			// classes with equal priority and orders them the same way every time.
			int diff = target.compare(o1, o2);
			if (diff == 0) {
				diff = o1.getName().compareTo(o2.getName());
			}
			return diff;
		}

		PriorityComparator(Comparator<Class<?>> target)
		{
			this.target = target;
		}

		private final Comparator<Class<?>> target;

	}

	private static final class VertexFormatter implements oracle.dbtools.injector.impl.VertexFormatter<Class<?>>
	{
		@Override
		public String apply(Class<?> type)
		{
			// The vertex label is quoted and stripped the same way as Dependency.toString, so
			// com.x.Foo is shown as "Foo".
			StringBuilder b = new StringBuilder("\"");
			String name = type.getName();
			Package thePackage = type.getPackage();
			if (thePackage != null) {
				String pkg = thePackage.getName();
				if (pkg.isEmpty() == false) {
					if (pkg.startsWith("java") == false) {
						name = name.substring(pkg.length() + 1);
					}
				}
			}
			b.append(name);
			b.append("\"");
			return b.toString();
		}
	}

}
