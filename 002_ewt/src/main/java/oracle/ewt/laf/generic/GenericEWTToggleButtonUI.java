/*
 * Chooses the toggle button's content painter by whether its paint context carries an image set.
 * The two variants are cached in a two-slot static array, shared by every button, and built on
 * first demand. The default border is a toggle-button painter around a focus painter, also cached
 * statically.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.button.ToggleButton;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.ToggleButtonUI;

public class GenericEWTToggleButtonUI extends GenericComponentUI
                                      implements ToggleButtonUI
{
  public GenericEWTToggleButtonUI(LWComponent comp)
  {
    super(comp);
  }

  public Painter getPainter(LWComponent comp)
  {
    // Index 1 holds the painter for buttons with an image set
    int i = _hasImageSet((ToggleButton)comp) ? 1 : 0;
    Painter p = _sPainters[i];
    if (p == null)
    {
      UIDefaults defaults = getUIDefaults(comp);
      Painter tbp = defaults.getPainter(GenericLookAndFeel.TRUNCATING_TEXT_PAINTER);
      if (i == 1)
      {
        // The image-set painter is joined with the disabling text painter. Alignment is applied to
        // the pair, not to each painter alone.
        p = new AlignmentPainter(new PainterJoiner(
                    new DisablingPainter(tbp, false),
                    defaults.getPainter(LookAndFeel.IMAGE_SET_PAINTER),
                    10));
      }
      else
      {
        p = new DisablingPainter(tbp, false);
      }
      // Saved for every later button of the same kind, whatever its own UIDefaults.
      _sPainters[i] = p;
    }
    return p;
  }

  public BorderPainter getDefaultBorderPainter(LWComponent comp)
  {
    if (_sBorderPainter == null)
      _sBorderPainter = new GenericToggleButtonPainter(new GenericFocusPainter(null, true));

    return _sBorderPainter;
  }

  private boolean _hasImageSet(ToggleButton comp)
  {
    // A button counts as having an image set when any value is stored under IMAGESET_KEY in its
    // paint context.
    return comp.getPaintContext().getPaintData(PaintContext.IMAGESET_KEY) != null;
  }

  private static Painter[] _sPainters = new Painter[2];
  private static BorderPainter  _sBorderPainter;
}
