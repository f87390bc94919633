/*
 * Sets up a fixed-range axis for history data. The upper bound is pinned to the newest value, and
 * the lower bound reaches back by a whole number of ticks. initialize binds the axis to the
 * private properties and must run before update.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.NumberAxis;

public abstract class HistoryAxisProperties extends PointAxisProperties
{
  private final DoubleProperty lowerBound = new SimpleDoubleProperty();
  private final DoubleProperty upperBound = new SimpleDoubleProperty();
  private final DoubleProperty tickUnit = new SimpleDoubleProperty();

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
    double t = max - min;

    t /= getMaximumTickIntervalCount();
    t = getRoundedTickUnit(t);

    // r is the number of whole ticks reaching back from max to at or below min. With min 3, max 60
    // and t = 10 it is (int)(1 + 5.7) = 6, so the lower bound is 60 - 60 = 0.
    int r = (int) (1 + (max - min) / t);

    tickUnit.set(t);
    upperBound.set(max);
    lowerBound.set(max - t * r);
  }
}
