package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

/***
 * Reflective inspector of class constructors, caching the inspected
 * parameter types, parameter annotations and @Inject constructors.
 */
class Constructors implements AutoCloseable {
	/**
	 * Caches reflection results. The maps are unbounded and emptied only by close.
	 */
	Constructors() {
		genericParameterTypes = new ConcurrentHashMap<>(500);
		injectConstructors = new ConcurrentHashMap<>(500);
		parameterAnnotations = new ConcurrentHashMap<>(500);
	}

	Type[] getGenericParameterTypes(final Constructor<?> ctor) {
		Type[] types = genericParameterTypes.get(ctor);
		// Check-then-put is not atomic. Two threads may both reflect, and putIfAbsent keeps the
		// first array while each thread returns its own, equal one.
		if (types == null) {
			types = ctor.getGenericParameterTypes();
			genericParameterTypes.putIfAbsent(ctor, types);
		}
		return types;
	}

	/**
	 * @return constructor of <code>type</code> annotated with @Inject, if only
	 *         a single constructor is annotated with @Inject. If
	 *         <code>type</code> contains no @Inject annotated constructors,
	 *         null is returned. If <code>type</code> contains two or more
	 *         @Inject annotated constructors, a DependencyInjectionException
	 *         is thrown.
	 */
	Constructor<?> annotatedConstructor(Class<?> type) {
		// Backed by a cache, so reflection runs once per type.
		final Constructor<?>[] constructors = getInjectConstructors(type);
		if (constructors.length == 0) {
			return null;
		}
		// Two or more @Inject constructors are rejected rather than choosing one.
		if (constructors.length > 1) {
			throw DependencyInjectionException.tooManyConstructors(type);
		}
		final Constructor<?> constructor = constructors[0];
		return constructor;
	}

	private Constructor<?>[] getInjectConstructors(Class<?> type) {
		Constructor<?>[] ctors = injectConstructors.get(type);
		if (ctors == null) {
			// Empty results are cached too, so types without @Inject are not inspected again.
			ctors = __Reflections.getConstructorsAnnotatedWith(type, Inject.class);
			injectConstructors.putIfAbsent(type, ctors);
		}
		return ctors;
	}

	Annotation[][] getParameterAnnotations(Constructor<?> ctor) {
		Annotation[][] annotations = parameterAnnotations.get(ctor);
		if (annotations == null) {
			annotations = ctor.getParameterAnnotations();
			parameterAnnotations.putIfAbsent(ctor, annotations);
		}
		return annotations;
	}

	@Override
	public void close() {
		// The same instance can go on being used after close, and it refills the caches on demand.
		genericParameterTypes.clear();
		injectConstructors.clear();
		parameterAnnotations.clear();
	}

	/**
	 * @param type
	 * @return public no-arg constructor of <code>type</code>, if one exists
	 * @throws IllegalArgumentException if <code>type</code> does not have
	 *                                  public no-arg constructor
	 */
	private <T> Constructor<T> defaultConstructor(Class<T> type) throws IllegalArgumentException {
		try {
			final Constructor<T> ctor = type.getDeclaredConstructor();
			// Only a public no-arg constructor qualifies. It is not made accessible here, unlike
			// @Inject ones.
			if (!Modifier.isPublic(ctor.getModifiers())) {
				throw new IllegalArgumentException(type.getName());
			}
			return ctor;
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}

	/**
	 * @param type
	 * @return constructor of <code>type</code> annotated with @Inject or the
	 *         public no-arg constructor.
	 * @throws IllegalArgumentException if <code>type</code> is an interface,
	 *                                  primitive, is array or does not have
	 *                                  public no-arg constructor
	 */
	<T> Constructor<T> constructor(Class<T> type) throws IllegalArgumentException {
		// Interfaces, abstract classes, primitives and arrays fail before any constructor lookup.
		if (!instantiable(type)) {
			throw new IllegalArgumentException(type.getName());
		}

		final Constructor<?> ctor = annotatedConstructor(type);
		if (ctor == null) {
			return defaultConstructor(type);
		}
		@SuppressWarnings("unchecked")
		final Constructor<T> constructor = (Constructor<T>) ctor;
		// @Inject constructors may be non-public. This call also changes the Constructor object
		// held in the cache.
		constructor.setAccessible(true);
		return constructor;
	}

	private <T> boolean instantiable(final Class<T> type) {
		return !type.isPrimitive() && !type.isArray() && !type.isInterface()
				&& !Modifier.isAbstract(type.getModifiers());
	}

	private final ConcurrentMap<Constructor<?>, Type[]>         genericParameterTypes;
	private final ConcurrentMap<Class<?>, Constructor<?>[]>     injectConstructors;
	private final ConcurrentMap<Constructor<?>, Annotation[][]> parameterAnnotations;
}
