package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.BasicDialPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;

/**
 * The Generic implementation of the LAF MeterUI.
 */
public class GenericMeterUI
  extends BasicComponentUI
  implements MeterUI
{
  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericMeterUI(LWComponent component)
  {
    super(component);
  }

   /**
   * @param component
   * @return the meter's painter
   */
  public Painter getPainter(LWComponent component)
  {
    // The meter always reuses the shared basic dial painter.
    return BasicDialPainter.getPainter();
  }
}
