/*
 * Pairs a graph of located vertices and edges with a run operation.
 */
package oracle.dbtools.raptor.metrics.control;

public interface Layout<T, G extends Graph<T, V, E>, V extends LocatedVertex<T, V, E>, E extends LocatedEdge<T, V, E>> {

	G getGraph();
	void run();

}
