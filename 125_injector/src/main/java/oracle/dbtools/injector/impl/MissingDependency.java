/*
 * Pairs a type with the dependency arc that could not be resolved, for
 * MissingDependencyException's combined message.
 */
package oracle.dbtools.injector.impl;

class MissingDependency {

    MissingDependency(final Class<?> type, final DependencyArc arc) {
        this.type = type;
        this.arc = arc;
    }

    final DependencyArc arc;

    final Class<?> type;

    @Override
    public String toString() {
        return "MissingDependency [type=" + type + ", arc=" + arc + "]";
    }

}
