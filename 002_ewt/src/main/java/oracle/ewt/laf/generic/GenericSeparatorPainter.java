/*
 * Paints a two-pixel etched line: a shadow-colored line with a light highlight line beside it,
 * running the full length of the area and centered in the other dimension. instantiate maps
 * UIDefaults keys to one of two lazily created shared instances, one horizontal and one vertical.
 * The inset and outset keys share a painter, so both styles look the same. The minimum size is
 * always 2 by 2.
 */
package oracle.ewt.laf.generic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

public class GenericSeparatorPainter extends AbstractPainter
{
  public static Object instantiate(UIDefaults ui, Object key, String value)
  {
    // Any key other than these four yields null.
    if ("HorizInsetSeparator".equals(key) ||
        "HorizOutsetSeparator".equals(key))
    {
      return _getHorizontalInstance();
    }
    else if ("VertInsetSeparator".equals(key) ||
             "VertOutsetSeparator".equals(key))
    {
      return _getVerticalInstance();
    }
    return null;
  }

  public GenericSeparatorPainter(boolean horiz)
  {
    _isHorizontal = horiz;
  }

  public final Dimension getMinimumSize(PaintContext context)
  {
    return new Dimension(_WIDTH, _HEIGHT);
  }

  public void paint(PaintContext context, Graphics g, int x, int y,
                    int width, int height)
  {
    Color save = g.getColor();

    // No need to check the painting state.  Inset and Outset just use
    // different lights and darks.
    UIDefaults defaults = context.getPaintUIDefaults();
    Color dark = defaults.getColor(LookAndFeel.CONTROL_SHADOW);
    Color light = defaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);

    g.setColor(dark);

    int xe = x;
    int ye = y;
    int dx = 0;
    int dy = 0;

    // For a horizontal line, a height of 10 puts the dark row at y + 4 and the light row at y + 5,
    // spanning x to x + width - 1; the vertical case does the same with the axes swapped.
    if (_isHorizontal)
    {
      y += (height - _HEIGHT) / 2;
      ye = y;
      xe += width - 1;
      dy = 1;
    }
    else
    {
      x += (width - _WIDTH) / 2;
      xe = x;
      ye += height - 1;
      dx = 1;
    }

    g.setColor(dark);
    g.drawLine(x, y, xe, ye);
    g.setColor(light);
    g.drawLine(x + dx, y + dy, xe + dx, ye + dy);

    g.setColor(save);
  }

  private static Painter _getHorizontalInstance()
  {
    if (_sHorizInstance == null)
      _sHorizInstance = new GenericSeparatorPainter(true);
    return _sHorizInstance;
  }

  private static Painter _getVerticalInstance()
  {
    if (_sVertInstance == null)
      _sVertInstance = new GenericSeparatorPainter(false);
    return _sVertInstance;
  }

  private static Painter _sHorizInstance;
  private static Painter _sVertInstance;

  private static final int _WIDTH  = 2;
  private static final int _HEIGHT = 2;

  private boolean _isHorizontal;
}
