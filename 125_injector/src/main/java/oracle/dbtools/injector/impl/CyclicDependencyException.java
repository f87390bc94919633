/*
 * Failure raised when the dependency graph contains cycles. It keeps the offending paths and
 * renders them through their toString into a translatable message keyed CYCLIC_DEPENDENCY.
 */
package oracle.dbtools.injector.impl;

public class CyclicDependencyException extends DependencyInjectionException {
	private static final long                    serialVersionUID = -2773246687156939367L;
	private final Iterable<Path<Class<?>,Dependency>>   paths;

	CyclicDependencyException(Iterable<Path<Class<?>,Dependency>>paths) {
		super(  translatableMessage(InjectorMessages.class,
				"CYCLIC_DEPENDENCY",
				"Cannot create dependency graph because of the following cylic dependencies: {0}",
				toString(paths)));
		this.paths = paths;
	}

	public Iterable<Path<Class<?>,Dependency>>paths(){
		return paths;
	}

	private static String toString(Iterable<Path<Class<?>,Dependency>> paths) {
		return paths.toString();
	}
}
