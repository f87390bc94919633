/*
 * Axis settings for axes with discrete ticks: a bindable upper limit on the number of tick
 * intervals, defaulting to 10, and a helper that rounds a proposed tick unit to 1, 2, 2.5, 5 or 10
 * times a power of ten, counted in tick granules.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public abstract class PointAxisProperties extends AxisProperties {
  
  
  private final IntegerProperty maximumTickIntervalCountProperty = new SimpleIntegerProperty(this, "maximumTickIntervalCount", 10);
  
  
  public int getMaximumTickIntervalCount() {
    return maximumTickIntervalCountProperty.get();
  }

  public void setMaximumTickIntervalCount(int maximumTickIntervalCount) {
    maximumTickIntervalCountProperty.set(maximumTickIntervalCount);
  }

  public IntegerProperty maximumTickIntervalCountProperty() {
    return maximumTickIntervalCountProperty;
  }
  
    
  abstract void update(double lower, double upper);
  
  
  abstract double getTickGranuleAsDouble();
  
  /**
   * Example with granule 1 and tickUnit 37: u10 is 1, un is 3.7, which is below 5, giving 5 times
   * 10, so the result is 50.
   */
  double getRoundedTickUnit(double tickUnit) {

      double tickGranuleAsDouble = getTickGranuleAsDouble();
      
      // round the unit (in granules) up to 1, 2, 2.5, 5 or 10 times a power of ten
      double u = tickUnit / tickGranuleAsDouble;
      // A cast truncates toward zero, so for u below 1 one is subtracted first to round down; u =
      // 0.3 gives u10 = -1 instead of 0, un = 3 and a unit of 0.5.
      int u10 = (int) (u >= 1 ? Math.log10(u) : Math.log10(u) - 1);
      double up10 = Math.pow(10, -u10);
      double un = u * up10;

      if (un < 1f) {
          un = 1f * Math.pow(10, u10);
      } 
      else if (un < 2f) {
          un = 2f * Math.pow(10, u10);
      } 
      else if (un < 2.5f) {
          un = 2.5f * Math.pow(10, u10);
      } 
      else if (un < 5f) {
          un = 5f * Math.pow(10, u10);
      } 
      else {
          un = 10f * Math.pow(10, u10);
      }

      un *= tickGranuleAsDouble;
      
      // The result is never smaller than one granule, so the 0.5 from u = 0.3 with granule 1 is
      // returned as 1.
      if (un < tickGranuleAsDouble) {
        un = tickGranuleAsDouble;
      }
        
      return un;
  }
}
