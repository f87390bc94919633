/*
 * Paints grid separator lines in the look and feel's CONTROL_SHADOW color, solid or dotted
 * depending on the paint state. Two shared instances, one horizontal and one vertical, are created
 * lazily. Horizontal lines run along the top row of the given bounds and vertical lines run down
 * the left column, and the previous Graphics color is restored afterwards.
 */
package oracle.ewt.laf.basic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

/**
 * The GridSeparator draws part of a line used to separate items in a grid.
 */
public class BasicGridSeparator
  extends AbstractPainter
{
  public static Painter getHorizontalSeparator()
  {
    if (_sHorizontal == null)
      _sHorizontal = new BasicGridSeparator(true);
    return _sHorizontal;
  }

  public static Painter getVerticalSeparator()
  {
    if (_sVertical == null)
      _sVertical = new BasicGridSeparator(false);
    return _sVertical;
  }

  @Override
  public Dimension getMinimumSize(PaintContext context)
  {
    return new Dimension(1, 1);
  }

  @Override
  public int getRepaintFlags(PaintContext context)
  {
    return 1;
  }

  @Override
  public void paint(PaintContext context,
                    Graphics g,
                    int x,
                    int y,
                    int width,
                    int height)
  {
    Color oldColor = g.getColor();
    g.setColor(context.getPaintUIDefaults().getColor(LookAndFeel.CONTROL_SHADOW));

    // Solid line when state bit 1 is clear, dotted otherwise
    boolean solid = ((context.getPaintState() & 1) == 0);
    if (_horizontal)
      _paintHorizontal(context, g, x, y, width, height, solid);
    else
      _paintVertical(context, g, x, y, width, height, solid);

    // The old color is put back only when there was one.
    if (oldColor != null)
      g.setColor(oldColor);
  }

  private void _paintHorizontal(PaintContext context,
                                Graphics g,
                                int x,
                                int y,
                                int width,
                                int height,
                                boolean solid)
  {
    // y2 holds the last x column, x + width - 1; height is not read.
    int y2 = x + width - 1;
    if (solid)
    {
      g.drawLine(x, y, y2, y);
    }
    else
    {
      // A dotted line lights every other pixel, so x 10 with width 5 draws at 10, 12 and 14.
      for (int i = x; i <= y2; i += 2)
      {
        g.drawLine(i, y, i, y);
      }
    }
  }

  private void _paintVertical(PaintContext context,
                              Graphics g,
                              int x,
                              int y,
                              int width,
                              int height,
                              boolean solid)
  {
    // x2 holds the last y row, y + height - 1; width is not read.
    int x2 = y + height - 1;
    if (solid)
    {
      g.drawLine(x, y, x, x2);
    }
    else
    {
      // A dotted line steps two rows at a time, so y 0 with height 4 draws rows 0 and 2.
      for (int i = y; i <= x2; i += 2)
      {
        g.drawLine(x, i, x, i);
      }
    }
  }

  /**
   * Private, so only the two shared instances exist.
   */
  private BasicGridSeparator(boolean horizontal)
  {
    _horizontal = horizontal;
  }
  
  private boolean _horizontal;
  
  private static Painter _sHorizontal;
  private static Painter _sVertical;
}
