/*
 * Paints a label either as plain text or as an image set joined with text, chosen each call from
 * whether the component's paint context holds an image set. Each variant is cached in its own
 * static field on first use and shared by every label.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.LabelUI;

public class GenericLabelUI extends BasicComponentUI
                            implements LabelUI
{
  public GenericLabelUI(LWComponent component)
  {
    super(component);
  }

  public Painter getPainter(LWComponent component)
  {
    // The image check runs on every call, so the same UI can switch variants when a label gains or
    // loses its image set.
    if (_hasImageSet(component))
    {
      UIDefaults defaults = getUIDefaults(component);
      // Get the default text painter
      Painter txt = defaults.getPainter(GenericLookAndFeel.DEFAULT_TEXT_PAINTER);
      if (_sLabelImagePainter == null)
      {
        // Join the image and the text
        _sLabelImagePainter =
            new AlignmentPainter(
              new PainterJoiner(
                new DirectionalBorderPainter(
                  defaults.getPainter(LookAndFeel.IMAGE_SET_PAINTER),
                  0, 2, 0, 0, false),
                new DirectionalBorderPainter(
                  txt, 0, 2, 0, 0, false),
                13));
      }
      return _sLabelImagePainter;
    }
    else
    {
      if (_sLabelTextPainter == null)
      {
        // The default text painter is cached directly, so any later change to that default is not
        // seen here.
        _sLabelTextPainter =
          getUIDefaults(component).getPainter(GenericLookAndFeel.DEFAULT_TEXT_PAINTER);
      }
      return _sLabelTextPainter;
    }
  }

  private boolean _hasImageSet(LWComponent component)
  {
    // Any value under IMAGESET_KEY counts as an image set.
    return component.getPaintContext().getPaintData(PaintContext.IMAGESET_KEY) != null;
  }

  private static Painter _sLabelImagePainter;
  private static Painter _sLabelTextPainter;
}
