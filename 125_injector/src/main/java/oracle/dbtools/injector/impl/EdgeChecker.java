package oracle.dbtools.injector.impl;

/**
 * Decides whether an edge of a {@link DirectedGraph} is followed when the graph is checked for
 * cycles.
 */
interface EdgeChecker<V, E> {
	boolean follow(V origin, E edge, V destination);
}
