package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.painter.PainterTiler;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.MeterUI;

/**
 * GenericBusyBarUI
 */
public class GenericBusyBarUI extends BasicComponentUI
  implements MeterUI
{
  public GenericBusyBarUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Returns the painter used to paint the BusyBar. Returns a painter stacker that stacks a PainterTiler of
   * a GenericBusyBarPainter with a text painter.  This paints the busy bar cell six times
   * followed by text.
   *
   * @param component -- BusyBar instance to inquire for the painter
   * @return  a PainterStacker that stacks the tiled icon painter above the text painter
   */
  public Painter getPainter(LWComponent component)
  {
    if (_sPainter == null)
    {
      // Tiles the single busy cell six times in a row, with the text stacked alongside, shared by
      // all busy bars.
      _sPainter = new PainterStacker(new PainterTiler(new GenericBusyBarPainter(), 6, 1), new TextPainter());
    }

    return _sPainter;
  }

  private static Painter _sPainter;
}
