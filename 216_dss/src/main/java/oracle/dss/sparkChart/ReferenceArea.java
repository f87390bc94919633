package oracle.dss.sparkChart;

import oracle.dss.graph.CommonGraph;
import oracle.javatools.annotations.Concealed;

/**
 * Allows users to draw area on the chart.
 */
public class ReferenceArea extends ReferenceObject
{
  /**
   * Create a ReferenceArea object.
   * @param graph CommonGraph instance of SparkChart
   */
  @Concealed
  ReferenceArea(CommonGraph graph)
  {
    super(graph);
    // The type code set here is what makes this object an area, as opposed to the line type set by
    // ReferenceLine.
    m_refObj.setType(1);
  }

  /**
   * Sets the value of the artifact's high value.
   * <br>
   * <br>The higher of the two values of this artifact. 
   * 
   * <br>See also: {@link #setLowValue(Object)}
   * 
   * <br>
   */
  public void setHighValue(Object highValue)
  {
    // The value is passed through with no check that it is above the low value.
    m_refObj.setHighValue(highValue);
  }

  /**
   * Gets the value of the artifact's high value.
   * <br>
   * <br>The higher of the two values of this artifact. 
   * 
   * <br>See also: {@link #setHighValue(Object)}
   * 
   * <br>
   */
  public Object getHighValue()
  {
    return m_refObj.getHighValue();
  }

  /**
   * Sets the value of the artifact's low value.
   * <br>
   * <br>The lower of the two values of this artifact. 
   * 
   * <br>See also: {@link #setHighValue(Object)}
   * 
   * <br>
   */
  public void setLowValue(Object lowValue)
  {
    // The value is passed through with no check against the high value.
    m_refObj.setLowValue(lowValue);
  }

  /**
   * Gets the value of the artifact's low value.
   * <br>
   * <br>The lower of the two values of this artifact. 
   * 
   * <br>See also: {@link #setLowValue(Object)}
   * 
   * <br>
   */
  public Object getLowValue()
  {
    return m_refObj.getLowValue();
  }
}
