package oracle.dbtools.injector.impl;

/**
 * Text of an edge of a {@link DirectedGraph}, given the vertex it points at.
 */
interface EdgeFormatter<V, E> {
	String apply(E value, V destination);
}
