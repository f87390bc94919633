package oracle.ewt.laf.generic;

import java.awt.Color;

import oracle.ewt.LookAndFeel;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.RulerPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.RulerUI;
import oracle.ewt.ruler.Ruler;

/**
 * The generic implementation of the LAF RulerUI.
 */
public class GenericRulerUI
  extends BasicComponentUI
  implements RulerUI
{
  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   */
  public GenericRulerUI(LWComponent component)
  {
    super(component);
  }


  /**
   * Return the color to use to draw the numbers on the ruler.
   * @param component the component that owns this UI delegate
   * @return the color to use to draw the numbers
   */
  public Color getNumberColor(LWComponent component)
  {
    // Numbers use the text colour from the UI defaults rather than a fixed colour.
    return getUIDefaults(component).getColor(LookAndFeel.TEXT_TEXT);
  }


  /**
   * @param component
   * @return the Ruler's painter (never returns null)
   */
  public Painter getPainter(LWComponent component)
  {
    // A new painter is built on every call because it is bound to this ruler instance.
    return new RulerPainter((Ruler)component);
  }
}
