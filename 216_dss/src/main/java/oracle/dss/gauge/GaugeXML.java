package oracle.dss.gauge;

import oracle.dss.dataView.DataviewAttributes;
import oracle.dss.dataView.DataviewXML;
import oracle.javatools.annotations.Concealed;

/**
 * This class supplies the default gauge values for gauge XML processing.
 */

@Concealed
public class GaugeXML extends DataviewXML
{

  /**
   * Constructor.
   * @param view The DataviewAttributes object.
   * @oracle.exclude
   */
  @Concealed
  public GaugeXML(DataviewAttributes view)
  {
    super(view);
    // Defaults are loaded after the superclass has been built from the view.
    initDefaults(new GaugeDefaultValues());
  }

  /**
   * Reset defaults.
   * @param reset The reset value.
   * @oracle.exclude
   */
  @Concealed
  public void resetGaugeXML(int reset)
  {
    // Only reset values 1 and 2 reload the gauge defaults; any other value leaves them unchanged.
    if (reset == 1 || reset == 2)
    {
      initDefaults(new GaugeDefaultValues());
    }
  }
}
