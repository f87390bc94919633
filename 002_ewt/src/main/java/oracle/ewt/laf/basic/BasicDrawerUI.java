/*
 * Basic drawer look. The label painter joins the disabling truncating text painter with the image
 * set painter and aligns the result, and the border comes from DrawerBorderPainter for the
 * drawer's orientation. The pop-up arrow is a white-filtered arrow image stacked over a rectangle
 * filled with the ARROW color. Arrow painters are built lazily and cached per direction in a
 * static table shared by all drawers.
 */
package oracle.ewt.laf.basic;

import java.awt.Image;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.drawer.Drawer;
import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedColorPainter;
import oracle.ewt.painter.FixedImagePainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.DrawerUI;

public abstract class BasicDrawerUI
  extends BasicComponentUI
  implements DrawerUI
{
  protected BasicDrawerUI(LWComponent component)
  {
    super(component);
  }


  public Painter getPainter(LWComponent component)
  {
    UIDefaults defaults = getUIDefaults(component);

    return new AlignmentPainter(new PainterJoiner(new DisablingPainter(defaults.getPainter(BasicLookAndFeel.TRUNCATING_TEXT_PAINTER)),
                                                  defaults.getPainter(LookAndFeel.IMAGE_SET_PAINTER),
                                                  3));
  }

  public BorderPainter getDrawerBorderPainter(LWComponent component)
  {
    return DrawerBorderPainter.getDrawerBorderPainter(getOrientation(component));
  }



  public Painter getPopUpArrowPainter(LWComponent component)
  {
    // The arrow points opposite to the drawer's orientation
    return getArrowPainter(3 - getOrientation(component));
  }

  public int getPopUpOverlap(LWComponent component)
  {
    // The overlap is the preferred width of the direction 0 arrow plus one pixel, the same for
    // every orientation.
    return getArrowPainter(0).getPreferredSize(component.getPaintContext()).width + 1;
  }

  protected static int getOrientation(LWComponent component)
  {
    // Throws ClassCastException if the component is not a Drawer.
    return ((Drawer) component).getOrientation();
  }



  public static Painter getArrowPainter(int direction)
  {
    // direction must be 0..3, the size of the table; any other value throws
    // ArrayIndexOutOfBoundsException.
    Painter painter = _sArrowPainters[direction];
 
    if (painter == null)
    {
      Image image = ImageUtils.createFilteredImage(BasicLookAndFeel.getArrowImage(direction),
                                                   new WhiteFilter());

      painter = new PainterStacker(new FixedColorPainter(FilledRectPainter.getPainter(),
                                                         LookAndFeel.ARROW),
                                   new FixedImagePainter(image, 0));
      _sArrowPainters[direction] = painter;
    }
    return painter;
  }

  private static Painter[] _sArrowPainters = new Painter[4];
}
