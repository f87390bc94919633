/*
 * Per-type cache of Instantiator objects that can be cleared, with close() narrowed to throw no
 * checked exception.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.Instantiator;

interface Instantiators extends AutoCloseable {

    @Override
    void close();

    <T> Instantiator<T> instantiator(Class<T> type) throws DependencyInjectionException, IllegalArgumentException, IllegalAccessException;

    Instantiators register(Instantiator<?> instantiator);

}
