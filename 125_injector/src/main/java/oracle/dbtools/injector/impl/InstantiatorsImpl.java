/*
 * Keeps one Instantiator per class in a concurrent map. Registered instantiators are stored under
 * their type(); any other class gets a reflective instantiator, built on first request from the
 * constructor that Constructors picks, and then cached. ChildInstantiators forwards lookups and
 * registrations to a parent and leaves closing to it, so child scopes share and fill the parent's
 * cache.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.injector.Instantiator;
import oracle.dbtools.injector.InstantiatorBase;

class InstantiatorsImpl implements Instantiators {

    private final Constructors constructors = new Constructors();

    private final ConcurrentMap<Class<?>, Instantiator<?>> instantiators = new ConcurrentHashMap<>(500);

    @Override
    public void close() {
        // Later lookups rebuild reflective instantiators, while registered ones are gone until
        // they are registered again.
        instantiators.clear();
    }

    @Override
    public <T> Instantiator<T> instantiator(final Class<T> type) throws IllegalAccessException {
        // computeIfAbsent builds at most one instantiator per type in this map, even under
        // concurrent calls; if the constructor lookup throws, nothing is cached and the exception
        // reaches the caller.
        final Instantiator<?> instantiator = instantiators.computeIfAbsent(type, t -> reflectiveInstantiator(t));
        @SuppressWarnings("unchecked")
        final Instantiator<T> typed = (Instantiator<T>) instantiator;
        return typed;
    }

    @Override
    public Instantiators register(final Instantiator<?> instantiator) {
        // Replaces any entry for the same type, including a reflective one already cached.
        instantiators.put(instantiator.type(), instantiator);
        return this;
    }

    private <T> Instantiator<T> reflectiveInstantiator(final Class<T> type) {

        final Constructor<T> ctor = constructors.constructor(type);

        // Parameter types and annotations are read once here and handed to InstantiatorBase along
        // with the type.
        final Type[] genericParameterTypes = ctor.getGenericParameterTypes();
        final Annotation[][] parameterAnnotations = ctor.getParameterAnnotations();

        return new ReflectiveInstantiator<T>(type, ctor, genericParameterTypes, parameterAnnotations);
    }

    static Instantiators child(final Instantiators existing) {
        return new ChildInstantiators(existing);
    }

    private static class ChildInstantiators implements Instantiators {

        private final Instantiators parent;

        public ChildInstantiators(final Instantiators parent) {
            this.parent = parent;
        }

        @Override
        public void close() {
            // NOTE: no-op by design as parent has control
        }

        @Override
        public <T> Instantiator<T> instantiator(final Class<T> type) throws IllegalArgumentException, IllegalAccessException {
            return parent.instantiator(type);
        }

        @Override
        public Instantiators register(final Instantiator<?> instantiator) {
            return parent.register(instantiator);
        }

    }

    private static class ReflectiveInstantiator<T> extends InstantiatorBase<T> {

        private final Constructor<T> ctor;

        public ReflectiveInstantiator(
                final Class<T> type,
                final Constructor<T> ctor,
                final Type[] genericParameterTypes,
                final Annotation[][] parameterAnnotations) {
            super(type, genericParameterTypes, parameterAnnotations);
            this.ctor = ctor;
        }

        @Override
        public T newInstance(final Object... args) throws InstantiationException, IllegalAccessException, InvocationTargetException {
            // Arguments reach the constructor in the given order; an exception thrown by the
            // constructor arrives wrapped in InvocationTargetException.
            final Object instance = ctor.newInstance(args);
            return type.cast(instance);
        }

    }

}
