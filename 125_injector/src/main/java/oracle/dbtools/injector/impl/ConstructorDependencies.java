/*
 * Turns the single @Inject constructor of a class into an array of Dependency records, one per
 * parameter. For each parameter it reads the generic type and annotations through the caching
 * Constructors helper. It asks the injection classifier whether the site is optional, and unwraps
 * Provider<X> and Iterable<X> parameters into their element class with a matching kind. Classes
 * without an @Inject constructor yield a shared empty array, and close clears the reflection
 * caches.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.inject.Provider;

import oracle.dbtools.injector.InjectionClassifier;
import oracle.dbtools.injector.InjectionConstraint;

class ConstructorDependencies implements AutoCloseable {
	ConstructorDependencies(InjectionClassifier injectionClassifier) {
		this.injectionClassifier = injectionClassifier;
	}

	private static final Dependency[] NO_DEPENDENCIES = new Dependency[] {};

	/**
	 * @param type instantiated type
	 * @return instances of dependencies representing constructor arguments
	 */
	Dependency[] dependencies(Class<?> type) {
		// Null means no constructor carries @Inject. Two or more make Constructors throw instead.
		final Constructor<?> constructor = annotatedConstructor(type);
		if (constructor == null) {
			return NO_DEPENDENCIES;
		}
		return dependencies(constructor);
	}

	private Dependency[] dependencies(Constructor<?> ctor) {
		final Annotation[][] annotations = constructors.getParameterAnnotations(ctor);
		final Type[] genericParameterTypes = constructors.getGenericParameterTypes(ctor);
		return dependencies(ctor, genericParameterTypes, annotations);
	}

	/**
	 * Types and qualifiers are read in parallel, one entry per parameter. The site label is used
	 * only in error messages: the second parameter of a constructor of a.B is labelled "a.B arg1".
	 */
	private Dependency[] dependencies(Constructor<?> ctor, Type[] types, Annotation[][] qualifiers) {
		final Dependency[] dependencies = new Dependency[types.length];
		for (int i = 0; i < dependencies.length; i++) {
			final String site = ctor.getName() + " arg" + i;
			final Type type = types[i];
			final Annotation[] q = qualifiers[i];
			final Dependency dependency = dependency(site, type, q);
			dependencies[i] = dependency;
		}
		return dependencies;
	}

	private Dependency dependency(String site, Type genericType, Annotation... qualifiers) {
		// Optionality only shapes the plain kind. Provider and Iterable parameters overwrite kind
		// below, so for them the classifier's answer is dropped.
		final boolean optional = optional(qualifiers);
		Class<?> type = null;
		Dependency.Kind kind = optional ? Dependency.Kind.USES_OPTIONAL : Dependency.Kind.USES;
		// Provider<X> becomes X with USES_VIA_PROVIDER. X must be a plain class, so
		// Provider<List<String>> throws.
		if (genericType instanceof ParameterizedType
				&& Provider.class.equals(((ParameterizedType) genericType).getRawType())) {
			final Type indirectType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			if (!(indirectType instanceof Class)) {
				throw DependencyInjectionException.providerWithGenericTypeParameter(site, indirectType);
			}
			type = (Class<?>) indirectType;
			kind = Dependency.Kind.USES_VIA_PROVIDER;
		} else if (genericType instanceof ParameterizedType && isIterable(genericType)) {
			final Type indirectType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			if (!(indirectType instanceof Class)) {
				throw DependencyInjectionException.iterableWithGenericTypeParameter(site, indirectType);
			}
			type = (Class<?>) indirectType;
			kind = Dependency.Kind.USES_MULTIPLE;
		} else if (genericType instanceof Class) {
			type = (Class<?>) genericType;
		} else {
			throw DependencyInjectionException.cannotCreateDependency(site, genericType);
		}
		InjectionConstraint constraints = InjectionConstraintImpl.constraint(qualifiers);
		// An unqualified Iterable parameter collects instances under any constraint rather than
		// only unqualified ones.
		if (constraints.isEmpty() && Dependency.Kind.USES_MULTIPLE == kind) {
			constraints = InjectionConstraint.ANY_CONSTRAINTS;
		}
		final Dependency dependency = new Dependency(kind, type, constraints);
		return dependency;
	}

	private boolean isIterable(Type genericType) {
		return Iterable.class.isAssignableFrom((Class<?>) ((ParameterizedType) genericType).getRawType());
	}

	private boolean optional(final Annotation[] qualifiers) {
		final InjectionClassifier.InjectionKind kind = classifyInjectionSite(qualifiers);
		return InjectionClassifier.InjectionKind.OPTIONAL == kind;
	}

	Constructor<?> annotatedConstructor(Class<?> type) {
		final Constructor<?> constructor = constructors.annotatedConstructor(type);
		return constructor;
	}

	final InjectionClassifier injectionClassifier;
	private final Constructors        constructors = new Constructors();

	/**
	 * The classifier decides from the parameter's annotations alone.
	 */
	InjectionClassifier.InjectionKind classifyInjectionSite(final Annotation[] qualifiers) {
		return injectionClassifier.classify(qualifiers);
	}

	@Override
	public void close() throws Exception {
		constructors.close();
	}
}
