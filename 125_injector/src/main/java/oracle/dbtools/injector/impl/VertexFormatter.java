package oracle.dbtools.injector.impl;

/**
 * Text of a vertex of a {@link DirectedGraph}.
 */
interface VertexFormatter<V> {
	String apply(V value);
}
