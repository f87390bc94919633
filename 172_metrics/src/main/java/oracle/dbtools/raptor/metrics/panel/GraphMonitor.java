/*
 * Specialises the generic graph monitor for DXRow data shown in a GraphControl. Its only other job
 * is to supply the factories that build a vertex for a row and an edge between two vertices.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.GraphControl;
import oracle.dbtools.raptor.metrics.control.GraphEdge;
import oracle.dbtools.raptor.metrics.control.GraphVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class GraphMonitor extends AbstractGraphMonitor<Graph<DXRow,GraphVertex<DXRow>,GraphEdge<DXRow>>,GraphVertex<DXRow>,GraphEdge<DXRow>,BezierComponent>
{
  @Override
  protected Class<? extends Node> getBindToClass()
  {
    return GraphControl.class;
  }

  @Override
  protected GraphVertex<DXRow> createVertex(DXRow vertex)
  {
    // Each call returns a new vertex; the row is not stored in it here.
    return new GraphVertex<DXRow>();
  }
  @Override
  protected GraphEdge<DXRow> createEdge(GraphVertex<DXRow> source, GraphVertex<DXRow> target, DXRow edge)
  {
    // The edge is made from its two endpoint vertices alone.
    return new GraphEdge<DXRow>(source, target);
  }
}
