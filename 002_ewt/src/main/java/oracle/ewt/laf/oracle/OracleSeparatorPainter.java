/*
 * Draws a one-pixel separator line centered in its bounds in the control shadow dark color, then
 * restores the Graphics color. instantiate maps the inset and outset keys of each orientation to
 * one shared instance per orientation, created on first use, and returns null for any other key.
 * The constructor is private, so these two instances are the only ones.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

public class OracleSeparatorPainter  extends AbstractPainter
{
  public static Object instantiate(
    UIDefaults uidefaults,
    Object key,
    String className)
  {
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

  public void paint(
    PaintContext ctx,
    Graphics g,
    int x,
    int y,
    int width,
    int height)
  {
    int x2;
    int y2;
    if (_horizontal)
    {
      x2 = x + width - 1;
      // Centers the line: height 5 places it at y + 2, and height 4 at y + 1, because integer
      // division rounds down.
      y += (height - 1) / 2;
      y2 = y;
    }
    else
    {
      x += (width - 1) / 2;
      y2 = y + height - 1;
      x2 = x;
    }

    Color oldColor = g.getColor();

    UIDefaults uidefaults = ctx.getPaintUIDefaults();
    
    Color shadowDark = uidefaults.getColor (OracleColorScheme.CONTROL_SHADOW_DARK);
    g.setColor(shadowDark);
    g.drawLine(x, y, x2, y2);

    g.setColor(oldColor);
  }

  /**
   * A 1x1 minimum leaves room for the single line in either orientation.
   */
  public Dimension getMinimumSize(PaintContext ctx)
  {
    return new Dimension(1, 1);
  }

  public int getRepaintFlags(PaintContext ctx)
  {
    return 0;
  }

  private static Painter _getHorizontalInstance()
  {
    if (_sHorizInstance == null)
      _sHorizInstance = new OracleSeparatorPainter(true);

    return _sHorizInstance;
  }

  private static Painter _getVerticalInstance()
  {
    if (_sVertInstance == null)
      _sVertInstance = new OracleSeparatorPainter(false);

    return _sVertInstance;
  }

  private OracleSeparatorPainter(boolean horizontal)
  {
    _horizontal = horizontal;
  }

  private boolean _horizontal;

  private static Painter _sHorizInstance;
  private static Painter _sVertInstance;
}
