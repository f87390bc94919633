package oracle.dbtools.raptor.metrics.control;

/**
 * Vertex used in a graph.
 *
 * @param <T> type of value
 */
public class GraphVertex<T> extends LocatedVertex<T, GraphVertex<T>, GraphEdge<T>> {

}
