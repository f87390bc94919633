/*
 * Source of instances of a type that also reports whether it can satisfy a given constraint.
 */
package oracle.dbtools.injector;

public interface ConstrainedProvider<T> {
	boolean canProvide(Class<T> type, InjectionConstraint constraint);

	Iterable<T> get(Class<T> type, InjectionConstraint constraint);
}
