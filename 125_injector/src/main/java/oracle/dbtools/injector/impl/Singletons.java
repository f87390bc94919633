/*
 * Holds one named scope's singleton instances in a concurrent map keyed by type and builds missing
 * ones through its Factory. Scopes form a chain through parent, and the base class decides for
 * each type whether to build it here or ask the parent. Builder gathers the name, factory, parent
 * and annotation sets. extend and modify copy this scope's settings into a builder for a child
 * scope or for a sibling at the same level.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.injector.Factory;

/**
 * Singleton handling for the injection framework. This handles scoped instance creation.
 *
 */

class Singletons extends SingletonsBase {

	/**
	 * The annotation lists are copied into identity-based sets. A null name or factory is
	 * rejected, as is a name equal to the parent's.
	 */
	Singletons(String scopeName, Singletons parent, Factory factory,
			Iterable<Class<? extends Annotation>> singletonAnnotations,
			Iterable<Class<? extends Annotation>> delegateToParentScope) {
		super(parent, identityHashSet(singletonAnnotations), identityHashSet(delegateToParentScope));
		Objects.requireNonNull(scopeName);
		Objects.requireNonNull(factory);

		if (parent != null && scopeName.equals(parent.scopeName())) {
			 throw new IllegalArgumentException("A scope cannot have the same name as it's parent scope: "+ scopeName);
		}
		this.scopeName = scopeName;
		this.parent = parent;
		this.factory = factory;
		this.singletons = new ConcurrentHashMap<>();
	}

	/**
	 * Lists each cached type with its instance's class and identity hash, one per line.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(scopeName+" singletons:\n");
		for (Map.Entry<Class<?>, Object> singleton : singletons.entrySet()) {
			builder.append(singleton.getKey().getName());
			builder.append(": ");
			builder.append(singleton.getValue().getClass().getName());
			builder.append(" #");
			builder.append(System.identityHashCode(singleton.getValue()));
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * putIfAbsent returns the instance already stored, or null when this one was stored; the base
	 * class uses this to keep one instance per type when two threads race.
	 */
	@Override
	protected Object cache(Class<?> type, Object instance) {
		return singletons.putIfAbsent(type, instance);
	}

	@Override
	protected Object existing(Class<?> type) {
		return singletons.get(type);
	}

	@Override
	protected Object newInstance(Class<?> type) {
		return factory.newInstance(type);
	}

	/**
	 * Gives a child builder with the same name, factory and annotations and this scope as parent.
	 * Because equal names throw, name() must change the name before build.
	 */
	Builder extend() {
		return dupe().parent(this);
	}

	/**
	 * Gives a builder with this scope's parent, so the built scope sits beside this one; the cache
	 * is not copied into it.
	 */
	Builder modify() {
		return dupe().parent(parent);
	}

	String scopeName() {
		return scopeName;
	}

	/**
	 * Copies the name, factory and annotation sets and leaves the parent to the caller.
	 */
	private Builder dupe() {
		return new Builder(scopeName).factory(factory).singletonAnnotations(this.singletonAnnotations)
				.rootScopeSingletons(this.delegateToParentScope);
	}

	static Builder builder(String name) {
		return new Builder(name);
	}

	private static final Set<Class<? extends Annotation>> identityHashSet(Iterable<Class<? extends Annotation>> annotations) {
		Map<Class<? extends Annotation>,Boolean> map = new IdentityHashMap<>();
		Set<Class<? extends Annotation>> items = Collections.newSetFromMap(map);
		for (Class<? extends Annotation> annotation : annotations) {
			items.add(annotation);
		}
		return items;
	}

	/**
	 * Collects scope settings; factory must be set before build, because the constructor rejects
	 * null.
	 */
	static class Builder {

		Builder(String name) {
			Objects.requireNonNull(name);
			this.name = name;
		}

		Singletons build() {
			return new Singletons(name, parent, factory, singletonAnnotations, delegateToParentScope);
		}

		Builder factory(Factory factory) {
			Objects.requireNonNull(factory);
			this.factory = factory;
			return this;
		}

		Builder name(String name) {
			this.name = name;
			return this;
		}

		Builder parent(Singletons parent) {
			this.parent = parent;
			return this;
		}

		Builder rootScopeSingletons(Collection<Class<? extends Annotation>> rootScopeSingletons) {
			this.delegateToParentScope.addAll(rootScopeSingletons);
			return this;
		}

		/**
		 * Adds a singleton annotation and decides whether its types are built in the parent scope;
		 * a later call for the same annotation can reverse that choice.
		 */
		Builder singletonAnnotation(Class<? extends Annotation> singletonAnnotation, boolean delegateToParent) {
			this.singletonAnnotations.add(singletonAnnotation);
			if (delegateToParent) {
				this.delegateToParentScope.add(singletonAnnotation);
			} else {
				this.delegateToParentScope.remove(singletonAnnotation);
			}
			return this;
		}

		Builder singletonAnnotations(Collection<Class<? extends Annotation>> singletonAnnotations) {
			this.singletonAnnotations.addAll(singletonAnnotations);
			return this;
		}

/* -- Implementation details -- */

		private final Set<Class<? extends Annotation>> delegateToParentScope = new LinkedHashSet<>();
		private Factory factory;
		private String name;
		private Singletons parent;
		/**
		 * A list, so duplicates are possible here; they collapse when the constructor turns the
		 * list into a set.
		 */
		private final List<Class<? extends Annotation>> singletonAnnotations = new ArrayList<>();
	}


	private final transient Factory factory;
	private final transient Singletons parent;
	private final String scopeName;
	/**
	 * The per-scope cache. ConcurrentHashMap rejects null values, and the base get throws before
	 * it would cache a null.
	 */
	private final ConcurrentMap<Class<?>,Object> singletons;

}
