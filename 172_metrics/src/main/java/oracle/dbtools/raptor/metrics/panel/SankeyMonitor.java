/*
 * Supplies the Sankey-specific parts of a graph monitor. It names SankeyControl as the node type
 * to bind to, makes a new vertex for each row it is given, and makes an edge between two vertices
 * whose weight comes from a row column.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.SankeyControl;
import oracle.dbtools.raptor.metrics.control.SankeyEdge;
import oracle.dbtools.raptor.metrics.control.SankeyVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 *  Monitors a Sankey component.
 * 
 */
public class SankeyMonitor extends AbstractGraphMonitor<Graph<DXRow, SankeyVertex<DXRow>, SankeyEdge<DXRow>>, SankeyVertex<DXRow>, SankeyEdge<DXRow>, BezierComponent>
{
  private final StringProperty weightColumnProperty = 
    new SimpleStringProperty(this, "weightIDColumn");

  /**
   * Get the value of the weight column property.
   *
   * @return the weight column
   */
  public String getWeightColumn()
  {
    return this.weightColumnProperty.get();
  }
  
  /**
   * Set the value of the weight column property.
   *
   * @param name the column to set
   */
  public void setWeightColumn(String name)
  {
    this.weightColumnProperty.set(name);
  }
  
  /**
   * Get the weight column property.
   *
   * @return property
   */
  public StringProperty weightColumnProperty()
  {
    return this.weightColumnProperty;
  }
  
  public SankeyMonitor()
  {
    super();
  }

  @Override
  protected Class<? extends Node> getBindToClass()
  {
    return SankeyControl.class;
  }
  
  @Override
  protected SankeyVertex<DXRow> createVertex(DXRow row)
  {
    // The row argument is not used, so the vertex carries no row data here.
    return new SankeyVertex<>();
  }
  
  @Override
  protected SankeyEdge<DXRow> createEdge(SankeyVertex<DXRow> vertex1, SankeyVertex<DXRow> vertex2, DXRow row)
  {
    SankeyEdge<DXRow> edge = new SankeyEdge<>(vertex1, vertex2);
    
    String weightIDColumn = getWeightColumn();
    
    double weight;
    
    // With no weight column set, every edge weighs 1.0; otherwise the row's value in that column
    // is used, so a row holding 2.5 there gives an edge weight of 2.5.
    if (weightIDColumn == null)
    {
      weight = 1.0;
    }
    else
    {
      weight = row.<Double>get(weightIDColumn, Double.class).get().doubleValue();
    }
    
    edge.setWeight(weight);
    
    return edge;
  }
}
