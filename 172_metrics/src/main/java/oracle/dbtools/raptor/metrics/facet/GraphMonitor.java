/*
 * Graph monitor for GraphControl targets that supplies the vertex and edge objects used by the
 * inherited graph logic. It uses plain graph vertices, graph edges and Bezier components over data
 * rows.
 */
package oracle.dbtools.raptor.metrics.facet;

import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.GraphControl;
import oracle.dbtools.raptor.metrics.control.GraphEdge;
import oracle.dbtools.raptor.metrics.control.GraphVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A graph monitor.
 */
public class GraphMonitor extends AbstractGraphMonitor<Graph<DXRow, GraphVertex<DXRow>, GraphEdge<DXRow>>, GraphVertex<DXRow>, GraphEdge<DXRow>, BezierComponent> {

    protected class Listener extends AbstractGraphMonitor<Graph<DXRow, GraphVertex<DXRow>, GraphEdge<DXRow>>, GraphVertex<DXRow>, GraphEdge<DXRow>, BezierComponent>.Listener {

        protected Listener() {
            // blank
        }
    }

    public GraphMonitor() {
        init(new Listener());
    }

    @Override
    public Class<?> getBindToClass() {
        return GraphControl.class;
    }

    @Override
    protected GraphVertex<DXRow> createVertex(DXRow item) {
        // Every row yields a new, empty vertex; the row argument is not passed on.
        return new GraphVertex<>();
    }

    @Override
    protected GraphEdge<DXRow> createEdge(final GraphVertex<DXRow> source, final GraphVertex<DXRow> destination, DXRow edge) {
        // Only the two end vertices are given to the edge; the edge row is not passed on.
        return new GraphEdge<>(source, destination);
    }
}
