/*
 * Draws a menu separator as an inset line along the top of its area, in the context's paint
 * background color, using one shared instance.
 */
package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.graphics.GraphicUtils;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

/**
 * A painter of menu separators
 *
 */

public final class MenuSeparatorPainter extends AbstractPainter
{
  private MenuSeparatorPainter()
  {
  }

  /**
   * The instance is created on the first request and reused after that.
   */
  public static Painter getInstance()
  {
    if (_sInstance == null)
    {
      _sInstance = new MenuSeparatorPainter();
    }

    return _sInstance;
  }

  public Dimension getMinimumSize(PaintContext context)
  {
    // No width is asked for, so the separator takes whatever width its container gives, and 2
    // pixels of height.
    return new Dimension(0, 2);
  }

  public int getRepaintFlags(PaintContext context)
  {
    return 0;
  }

  public void paint(PaintContext context,
                    Graphics g,
                    int x, int y,
                    int width, int height)
  {
    // The caller's color is saved and restored so later painting on the same Graphics is
    // unaffected.
    Color c = g.getColor();

    g.setColor(context.getPaintBackground());
    // 2 selects a horizontal separator
    GraphicUtils.drawInsetSeparator(g, x, y, x+width, y, 2);
    g.setColor(c);
  }

  private static Painter _sInstance;
}
