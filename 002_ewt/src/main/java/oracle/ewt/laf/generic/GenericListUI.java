/*
 * Supplies list painting for the generic look. The item painter is built once into a static field
 * and shared by every list. It joins an aligned image-set painter with a stack of a
 * selection-state fill and a focus and selection aware text painter. The content fill is looked up
 * from the defaults on each call, and items have no outset.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.SelColorChange;
import oracle.ewt.laf.basic.SelTextColorChange;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.AndOrStatePainterSwitcher;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.ListUI;

public class GenericListUI extends BasicComponentUI
                           implements ListUI
{
  public GenericListUI(LWComponent component)
  {
    super(component);
  }

  public Painter getItemPainter(LWComponent component)
  {
    if (_sPainter == null)
    {
      UIDefaults defaults = getUIDefaults(component);
      // The left part is the image set with a directional border of 2. The right part stacks a
      // background fill, used only when the state flags match 128, under the text painter, which
      // changes color for selection and focus.
      _sPainter =
          new PainterJoiner(
            new DirectionalBorderPainter(
              // Image set painter
              new AlignmentPainter(
                defaults.getPainter(LookAndFeel.IMAGE_SET_PAINTER)),
              0, 0, 0, 2, false),
            new PainterStacker(                  
                new AndOrStatePainterSwitcher(  
                    new SelColorChange(FilledRectPainter.getPainter(), false),
                    null, // No fill when the state flags don't match
                    128,
                    128, 0, 0),
                new SelFocusColorChange(new GenericFocusPainter(new SelTextColorChange(new TextPainter())))), 13,
                true);
    }
    return _sPainter;
  }

  public Painter getContentFill(LWComponent component)
  {
    // Not cached, unlike the item painter, so it always follows the component's current defaults.
    return getUIDefaults(component).getPainter(GenericLookAndFeel.DISABLED_BG_PAINTER);
  }

  public int getItemOutset(LWComponent component)
  {
    // Items are painted with no outset around them.
    return 0;
  }

  private static Painter _sPainter;
}
