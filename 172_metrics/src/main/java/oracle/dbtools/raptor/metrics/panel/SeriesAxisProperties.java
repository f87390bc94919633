package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.chart.NumberAxis;

/**
 *  Time axis presentation. When a tick time interval is defined, the axis
 * is calculated between now and that many tick intervals ago.
 * 
 */
public abstract class SeriesAxisProperties extends AxisProperties
{
  // The count of intervals on the xAxis.
  private final IntegerProperty tickIntervalCountProperty = 
      new SimpleIntegerProperty(this, "tickIntervalCount", 10);

  /**
   * Internal bounds the axis is bound to; change these, not the axis, since a bound JavaFX
   * property rejects direct set calls.
   */
  private final DoubleProperty lowerBound = new SimpleDoubleProperty();
  private final DoubleProperty upperBound = new SimpleDoubleProperty();
  private final DoubleProperty tickUnit = new SimpleDoubleProperty();

  /**
   * Initialize the number axis container.
   */
  public SeriesAxisProperties()
  {
    super();
  }
  
  /**
   * Return the number of tick intervals on the axis.
   * 
   * @return tickIntervalCount property value
   */
  public int getTickIntervalCount()
  {
    // Defaults to 10. A count of zero makes update return a zero-width range.
    return this.tickIntervalCountProperty.get();
  }
    
  /**
   * Set the number of tick intervals.
   * 
   * @param tickIntervalCount property value
   */
  public void setTickIntervalCount(int tickIntervalCount)
  {
    this.tickIntervalCountProperty.set(tickIntervalCount);
  }
    
  /**
   * Return tickIntervalCount property.
   * 
   * @return tickIntervalCount property
   */
  public IntegerProperty tickIntervalCountProperty()
  {
    return this.tickIntervalCountProperty;
  }

  /**
   * Turns auto-ranging off and binds the axis bounds and tick unit to this object, so only this
   * class moves them.
   */
  @Override
  void initialize(NumberAxis axis) 
  {
    super.initialize(axis);
    
    // Note: if the chart has auto-ranging on, the tick unit, boundaries etc can 
    // suddenly change at any time. The advantage of this is that lines 
    // always fit the range. The disadvantage is that if there are very large 
    // values or a lack of data, then the lines can disappear or flatten. If 
    // a quasi-trend is required, then the lower bound, upper bound and tick unit
    // need to be set.
    
    axis.autoRangingProperty().bind(falseValue);

    axis.tickUnitProperty().bind(this.tickUnit);
    axis.upperBoundProperty().bind(upperBound);
    axis.lowerBoundProperty().bind(lowerBound);
    
    // Start with something sensible and plan to change when the tick interval 
    // is defined.
    
    this.tickUnit.set(1.0);
    // Placeholder range 0..1 with tick 1 until update first runs.
    this.upperBound.set(1.0);
    this.lowerBound.set(0.0);
  }

  /**
   * Change the bounds of the xAxis.
   * 
   * @return lower and upper bounds
   */
  double[] update()
  {
    // Calculate the time distance.
    
    double upper = System.currentTimeMillis();
    // Window ends at the current time in milliseconds. With a tick interval of 1000 and a count of
    // 10, lower = upper - 10000.
    double lower = upper - getTickIntervalAsDouble() * getTickIntervalCount();
    
    this.tickUnit.set(getTickIntervalAsDouble());
    this.upperBound.set(upper);
    this.lowerBound.set(lower);
    
    // Returned as {lower, upper} for the caller.
    return new double[]{lower, upper};
  }
  
  /**
   * Return the interval between ticks as double. This is used as the 
   * tick unit of the axis.
   * 
   * @return interval
   */
  abstract double getTickIntervalAsDouble();
}
