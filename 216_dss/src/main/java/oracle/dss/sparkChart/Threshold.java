package oracle.dss.sparkChart;

import java.awt.Color;

import oracle.dss.dataView.ThresholdOutOfRangeException;
import oracle.dss.graph.CommonGraph;
import oracle.javatools.annotations.Concealed;

/**
 * Stores and manages the information defining each threshold for a SparkChart.
 */
public final class Threshold
{
  /**
   * Shares the single threshold object held by the graph; this wrapper keeps no separate copy of
   * its state.
   */
  private final oracle.dss.graph.Threshold m_threshold;

  /**
   * Constructor package private; retrieve an instance through {@link oracle.dss.sparkChart.CommonSparkChart#getThreshold() }
   *
   * @param graph Instance of CommonGraph
   */
  @Concealed
  Threshold(CommonGraph graph)
  {
    // Every wrapper built from the same graph edits the same threshold, so changes through one
    // show through any other.
    m_threshold = graph.getThreshold();
  }

  /**
   * Sets the color for the threshold at the specified index.
   *
   * @throws ThresholdOutOfRangeException if the index does not fall inside
   * the range of thresholds.
   * 
   * <br>See also: {@link #getColor(int)}
   * 
   */
  public void setColor(int index, Color color) throws ThresholdOutOfRangeException
  {
    // The graph method takes the color first and the index second, the reverse of this method's
    // order.
    m_threshold.setColor(color, index);
  }

  /**
   * Gets the color for the threshold at the specified index.
   * 
   * <br>See also: {@link #setColor(int, Color)}
   * 
   * @throws ThresholdOutOfRangeException if the index does not fall inside
   * the range of thresholds.
   * <br>
   */  
  public Color getColor(int index) throws ThresholdOutOfRangeException
  {
    // Index checking is done by the graph, which throws when the index is out of range.
    return m_threshold.getColor(index);
  }

  /**
   * Specifies the maximum value represented by the particular threshold.
   * 
   * @throws ThresholdOutOfRangeException if the index does not fall inside
   * the range of thresholds.
   * 
   * <br>See also: {@link #getMaxValue(int)}
   * 
   */
  public void setMaxValue(int index, double maxValue) throws ThresholdOutOfRangeException
  {
    // No ordering between thresholds is enforced here, so a max value lower than the one at the
    // previous index is accepted.
    m_threshold.setMaxValue(index, maxValue);
  }

  /**
   * Gets the maximum value represented by the particular threshold.
   * 
   * @throws ThresholdOutOfRangeException if the index does not fall inside
   * the range of thresholds.
   * 
   * <br>See also: {@link #setMaxValue(int, double)}
   * 
   */
  public double getMaxValue(int index) throws ThresholdOutOfRangeException
  {
    // Returns the stored max value for that index as the graph holds it, with no conversion.
    return m_threshold.getMaxValue(index);
  }

}
