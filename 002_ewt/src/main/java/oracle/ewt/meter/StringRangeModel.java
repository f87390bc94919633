package oracle.ewt.meter;

import java.awt.FontMetrics;
import java.util.Locale;

/**
 * A BoundedRangeModel that also gives its value as text (a meter's label).
 */
public interface StringRangeModel extends BoundedRangeModel
{
  /**
   * Returns the text of the current value.
   */
  public String getStringValue(Locale locale);

  /**
   * Returns the longest text the model can give, to size the display.
   */
  public String getMaximumLengthString(Locale locale, FontMetrics metrics);
}
