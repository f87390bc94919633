/*
 * Computes fixed bounds and a tick unit for a numeric chart axis from a data range. initialize
 * turns off the axis's auto-ranging and binds its tick unit and bounds to three private
 * properties, starting them at 0 to 1 with a tick of 1. update then rewrites only those
 * properties, so initialize must run first for update to reach an axis.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.NumberAxis;

public abstract class FloatingAxisProperties extends PointAxisProperties
{
  private final BooleanProperty includeZeroProperty = new SimpleBooleanProperty(this, "includeZero", true);

  private final DoubleProperty lowerBound = new SimpleDoubleProperty();
  private final DoubleProperty upperBound = new SimpleDoubleProperty();
  private final DoubleProperty tickUnit = new SimpleDoubleProperty();

  public boolean isIncludeZero()
  {
    return includeZeroProperty.get();
  }
  public void setIncludeZero(boolean includeZero)
  {
    includeZeroProperty.set(includeZero);
  }
  public BooleanProperty includeZeroProperty()
  {
    return includeZeroProperty;
  }

  @Override
  void initialize(NumberAxis axis)
  {
    super.initialize(axis);

    axis.autoRangingProperty().bind(falseValue);

    axis.tickUnitProperty().bind(tickUnit);
    axis.upperBoundProperty().bind(upperBound);
    axis.lowerBoundProperty().bind(lowerBound);

    tickUnit.set(1);
    upperBound.set(1);
    lowerBound.set(0);
  }

  @Override
  void update(double min, double max)
  {
    // With includeZero on, an all-positive range is stretched down to zero, e.g. min 3, max 17
    // becomes 0 to 17; negative minimums are left alone.
    if (isIncludeZero() && min > 0)
    {
      min = 0;
    }
    // Equal min and max are widened to a non-empty range so the tick is never zero.
    if (max == min)
    {
      max = min + Math.max(Math.abs(min), 1);
    }
    double t = max - min;

    t /= getMaximumTickIntervalCount();
    t = getRoundedTickUnit(t);

    // r counts the ticks needed to span from the tick at or below min to the tick at or above max.
    // With t = 5, min = -3 and max = 17 it is ceil(3.4) - floor(-0.6) = 4 + 1 = 5, and u below is
    // 5 * 4 = 20.
    int r = (int) (Math.ceil(max / t) - Math.floor(min / t));

    tickUnit.set(t);

    double u = t * (int) Math.ceil(max / t);

    // A zero minimum stays exactly zero, so the axis starts at zero. Any other minimum is snapped
    // down to a tick: in the example above it becomes 20 - 5 * 5 = -5.
    if (min != 0)
    {
      min = u - t * r;
    }

    upperBound.set(u);
    lowerBound.set(min);
  }
}
