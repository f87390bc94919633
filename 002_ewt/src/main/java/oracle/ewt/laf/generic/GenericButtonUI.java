/*
 * Supplies button content painters: a disabling truncating-text painter, or, when the button
 * carries an image set, that text joined to the image-set painter 10 pixels apart and wrapped in
 * an alignment painter. Painters are built lazily and cached in static slots shared by every
 * button, so the first button to ask for each kind decides the UI defaults they are built from.
 * The default border is a button frame around a focus painter, and it is also cached once.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.button.PushButton;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.ButtonUI;

/**
 * Generic implementation of ButtonUI.
 **/

public class GenericButtonUI extends BasicComponentUI
                             implements ButtonUI
{
  public GenericButtonUI(LWComponent component)
  {
    super(component);
  }

  public Painter getPainter(LWComponent button)
  {
    // Slot 1 is used when the button's paint context holds an image set, and slot 0 otherwise.
    int index = _hasImageSet((PushButton) button)? 1 : 0;

    Painter painter = _sPainters[index];

    if (painter == null)
    {
      UIDefaults defaults = getUIDefaults(button);
      Painter textPainter = defaults.getPainter(GenericLookAndFeel.TRUNCATING_TEXT_PAINTER);

      if (index == 1)
      {
                // Join the disabling text painter with the
                // image set painter.

             painter = new AlignmentPainter(
                 new PainterJoiner(
                     // The text has to be disabled
                     new DisablingPainter(textPainter, false),
                     defaults.getPainter(LookAndFeel.IMAGE_SET_PAINTER),
                     10));
      }
      else
      {
        painter = new DisablingPainter(textPainter, false);
      }

      _sPainters[index] = painter;
    }

    return painter;
  }

  public BorderPainter getDefaultBorderPainter(LWComponent button)
  {
    if (_sBorderPainter == null)
    {
      _sBorderPainter = new GenericButtonPainter(
        new GenericFocusPainter(null, true));
    }

    return _sBorderPainter;
  }

  private boolean _hasImageSet(
    PushButton button)
  {
    PaintContext context = button.getPaintContext();
    // Any non-null value stored under IMAGESET_KEY counts as an image set.
    Object imageSet = context.getPaintData(PaintContext.IMAGESET_KEY);
    return (imageSet != null);
  }

   // Cached painters.  Painters vary based on the
   // image presence.
  private static Painter[] _sPainters = new Painter[2];
  private static BorderPainter _sBorderPainter;
}
