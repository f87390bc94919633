package oracle.dbtools.injector.impl;

/**
 * Visits the edges of a {@link DirectedGraph} during a traversal.
 */
interface Visitor<V, E> {
	TraversalStatus visit(Edge<V, E> edge);
}
