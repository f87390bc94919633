/*
 * Adds number-axis settings on top of the floating-axis range logic. The tick granule and the
 * suffixes are both held by one NumberAxisValueHelper, and that helper is also returned as the
 * axis value helper. So the granule property, getTickGranuleAsDouble and the helper's tick
 * interval are all the same value.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberAxisProperties extends FloatingAxisProperties
{
  private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

  public double getTickGranule()
  {
    return valueHelper.getTickInterval();
  }
  public void setTickGranule(double tickGranule)
  {
    valueHelper.setTickInterval(tickGranule);
  }
  public DoubleProperty tickGranuleProperty()
  {
    return valueHelper.tickIntervalProperty();
  }
  public String getSuffixes()
  {
    return valueHelper.getSuffixes();
  }
  public void setSuffixes(String suffixes)
  {
    valueHelper.setSuffixes(suffixes);
  }
  public StringProperty suffixesProperty()
  {
    return valueHelper.suffixesProperty();
  }

  @Override
  double getTickGranuleAsDouble()
  {
    return valueHelper.getTickInterval();
  }

  @Override
  AxisValueHelper getValueHelper()
  {
    return valueHelper;
  }
}
