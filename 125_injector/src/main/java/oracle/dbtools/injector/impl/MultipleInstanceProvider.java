/*
 * Wraps a collection of matching instances for a type and constraint that is computed in advance;
 * nothing is created on demand, and the collection is kept as given, so iteration follows its
 * order.
 */
package oracle.dbtools.injector.impl;

import java.util.Collection;
import java.util.Iterator;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceProvider;

public class MultipleInstanceProvider<T> implements InstanceProvider<T> {

    private final InjectionConstraint constraint;
    private final Collection<T> matches;
    private final Class<T> type;

    public MultipleInstanceProvider(final Class<T> type, final InjectionConstraint constraint, final Collection<T> matches) {
        this.type = type;
        this.constraint = constraint;
        this.matches = matches;
    }

    @Override
    public InjectionConstraint constraint() {
        return constraint;
    }

    @Override
    public T get() throws MissingDependencyException {
        // An empty collection means no match and raises MissingDependencyException; otherwise the
        // first element in iteration order is returned, which for InjectorImpl.get() is an
        // external registration whenever one matched.
        if(isUnsatisfied()) {
            throw MissingDependencyException.noProvider(null, type, constraint);
        }
        return matches.iterator().next();
    }

    @Override
    public boolean hasMultiple() {
        return matches.size() > 1;
    }

    @Override
    public boolean isUnsatisfied() {
        return matches.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return matches.iterator();
    }

    @Override
    public String toString() {
        return "MultipleInstanceProvider [type=" + type + ", constraint=" + constraint + ", matches=" + matches + "]";
    }

    @Override
    public Class<T> type() {
        return type;
    }

}
