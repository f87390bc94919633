/*
 * Supplies the painters for a spin button's two arrow buttons. Each combination of direction and
 * orientation gets one painter, built on first request from an image strip in UIDefaults. These
 * painters are cached in a static array shared by all spin buttons. Each painter switches, by
 * paint state, between two inset borders around the same image painter.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.UIDefaults;
import oracle.ewt.button.SpinButton;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AndOrStatePainterSwitcher;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SpinButtonUI;

public class GenericSpinButtonUI extends BasicComponentUI
  implements SpinButtonUI
{
  public GenericSpinButtonUI(LWComponent comp)
  {
    super(comp);
  }


  public Painter getIncrementPainter(LWComponent comp)
  {
    return _getCachedPainter(comp, true);
  }

  public Painter getDecrementPainter(LWComponent comp)
  {
    return _getCachedPainter(comp, false);
  }

  /**
   * Finds or instantiates an AndOr painter for the given configuration.
   */
  private Painter _getCachedPainter(LWComponent comp, boolean raised)
  {
    boolean vertical = ((SpinButton)comp).isVertical();

    // The index 0 to 3 selects both the cache slot and the image key: horizontal decrement 0
    // (leftStrip), horizontal increment 1 (rightStrip), vertical decrement 2 (downStrip) and
    // vertical increment 3 (upStrip).
    int index = 0;
    if (raised) index++;
    if (vertical) index += 2;

    Painter painter = _sSpinPainters[index];
    if (painter == null)
    {
      UIDefaults defaults = getUIDefaults(comp);

      ImageSetPainter imgPainter =
        new ImageSetPainter(new ImageStrip(
                                  defaults.getImage(_IMAGE_NAMES[index]),
                                  3));

      // The two borders differ only in their second flag and wrap the same image painter, so only
      // the border changes between states.
      GenericInsetBorderPainter on =
        new GenericInsetBorderPainter(imgPainter, false, false);
      GenericInsetBorderPainter off =
        new GenericInsetBorderPainter(imgPainter, true, false);

      painter = new AndOrStatePainterSwitcher(on, off,
                                              2,
                                              2,
                                              0, 0);
      _sSpinPainters[index] = painter;
    }
    return painter;
  }


  private static final String[] _IMAGE_NAMES =
  { "SpinButton.leftStrip",
    "SpinButton.rightStrip",
    "SpinButton.downStrip",
    "SpinButton.upStrip"
  };

  private static Painter[] _sSpinPainters = new Painter[4];
}
