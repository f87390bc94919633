package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.PivotTableUI;

/**
 * The generic implementation of the LAF PivotTableUI.
 */
public class GenericPivotTableUI
  extends BasicComponentUI
  implements PivotTableUI
{
  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericPivotTableUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Return the Painter for painting the PivotTable corner.
   * @param component
   */
  public Painter getCornerPainter(LWComponent component)
  {
    // Nothing is drawn in the corner.
    return NullPainter.getPainter();
  }


  /**
   * Return the size of the selection mark box in pixels
   * @param component
   */
  public int getSelectorSize(LWComponent component)
  {
    // The selection mark box is 11 pixels, the same as the frame width of the menu state image
    // strip.
    return (11);
  }
}
