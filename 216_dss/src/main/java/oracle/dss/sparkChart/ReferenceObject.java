package oracle.dss.sparkChart;

import java.awt.Color;

import oracle.dss.graph.CommonGraph;
import oracle.javatools.annotations.Concealed;

/**
 * Base class of the handlers for the various types of reference
 * objects that can be drawn on the SparkChart.
 */
public abstract class ReferenceObject
{
  /**
   * Each wrapper owns one graph-side object, created in the constructor and never replaced.
   */
  final oracle.dss.graph.ReferenceObject m_refObj;

  /**
   * Constructor
   * @param graph CommonGraph instance of SparkChart
   */
  @Concealed
  ReferenceObject(CommonGraph graph)
  {
    // Creating the wrapper also creates the object on the graph, so every instance adds one
    // reference object to the chart.
    m_refObj = graph.createReferenceObject();
  }
  
  /**
   * A color to paint this object. 
   */
  public void setColor(Color color)
  {
    m_refObj.setColor(color);
  }
  
  /**
   * A color to paint this object.
   */
  public Color getColor()
  {
    return m_refObj.getColor();
  }
  
  /**
   * Specify whether to render in relation to a particular data series or not.
   */
  public void setAssociation(int association)
  {
    // The code is passed through unchecked; the graph decides what each association value means.
    m_refObj.setAssociation(association);
  }
  
  /**
   * A value indicating how this reference object is bound to a data series.
   */ 
  public int getAssociation()
  {
    return m_refObj.getAssociation();
  }
  
  /**
   * Specifies the geometric location of the reference object.
   */
  public void setLocation(int location)
  {
    // The location code is passed through unchecked, with no range check here.
    m_refObj.setLocation(location);
  }
  
  /**
   * A geometric location of this object.
   * 
   * <br>See also: {@link #getColor()}; {@link #getAssociation()}
   * 
   */ 
  public int getLocation()
  {
    return m_refObj.getLocation();
  }
}
