package oracle.dbtools.injector.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class MethodInvocations {

    private final MethodHandles.Lookup lookup;

    public MethodInvocations() {
        this(MethodHandles.lookup());
    }

    public MethodInvocations(final MethodHandles.Lookup lookup) {
        this.lookup = lookup;
    }

    /**
     * Creates an instance of the type through its no-argument constructor.
     *
     * @param type the type to instantiate
     * @return the new instance
     * @throws IllegalAccessException if the constructor is not accessible to the lookup
     * @throws NoSuchMethodException if the type has no no-argument constructor
     */
    <T> T newInstance(final Class<?> type) throws IllegalAccessException, NoSuchMethodException {

        // The constructor handle has type void with no parameters, so only a no-argument
        // constructor is found.
        final MethodType methodType = MethodType.methodType(void.class);
        final MethodHandle handle = lookup.findConstructor(type, methodType);

        final Object instance;
        try {
            instance = (Object) handle.invoke();
        } catch (final Throwable e) {
            // Errors and checked exceptions thrown by the constructor are wrapped in
            // IllegalStateException because this method does not declare them.
            if (e instanceof RuntimeException) { // since method undeclared
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        }

        return (T) type.cast(instance);
    }

    // Not implemented; always returns null.
    MethodHandle annotatedConstructor(final Class<?> type) {
        return null;
    }

    // Not implemented; always returns null.
    <T> T newInstance(final MethodHandle ctor, final Object... args) {
        return null;
    }
}
