package oracle.dss.sparkChart;

import oracle.dss.graph.CommonGraph;
import oracle.javatools.annotations.Concealed;

/**
 * Allows users to draw line on the chart.
 */
public class ReferenceLine extends ReferenceObject
{
  /**
   * Creates a ReferenceLine object.
   *
   * @param graph Instance of CommonGraph
   */
  @Concealed
  ReferenceLine(CommonGraph graph)
  {
    super(graph);
    // The type code set here is what makes this object a line, as opposed to the area type set by
    // ReferenceArea.
    m_refObj.setType(0);

  }
  
  /**
   * Sets the value to draw the line at.
   */
  public void setValue(Object value)
  {
    // Stored as an Object and passed through unchecked; the graph decides how to read it.
    m_refObj.setLineValue(value);
  }

  /**
   * Gets the value to draw the line at.
   */
  public Object getValue()
  {
    return m_refObj.getLineValue();
  }

  /**
   * A value that specifies the type of line that is used to represent this line.
   */
  public void setLineStyle(int lineStyle)
  {
    // The style code is passed through unchecked; the graph decides what each code means.
    m_refObj.setLineStyle(lineStyle);
  }

  /**
   * A value indicating the type of line that is used to represent this line.
   * <br>
   * <br>for example: dashed, dotted, etc... 
   * 
   */
  public int getLineStyle()
  {
    return m_refObj.getLineStyle();
  }

  /**
   * A width of the line.
   */
  public void setLineWidth(int lineWidth)
  {
    // No range check is done here, so zero or negative widths reach the graph unchanged.
    m_refObj.setLineWidth(lineWidth);    
  }

  /**
   * A width of the line.
   */
  public int getLineWidth()
  {
    return m_refObj.getLineWidth();     
  }
}
