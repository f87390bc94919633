package oracle.dbtools.raptor.metrics.control;

import javafx.beans.NamedArg;

/**
 * An edge for use in graphs.
 * @param <T> the type of the data associated with the vertex.
 */
public class GraphEdge<T> extends LocatedEdge<T, GraphVertex<T>, GraphEdge<T>> {
    // Public constructor
    public GraphEdge(@NamedArg("source") GraphVertex<T> source, @NamedArg("dest") GraphVertex<T> dest) {
        // Ties the generic located edge to graph vertices so it can be used directly in
        // GraphControl.
        super(source, dest);
    }
}
