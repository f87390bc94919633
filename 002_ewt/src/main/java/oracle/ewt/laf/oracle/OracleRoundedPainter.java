/*
 * Paints a filled rectangle with a two-pixel edge, and each of its four corners can be cut to look
 * rounded. The flags are set in the constructor; the no-argument form sets all four. paint draws
 * in whatever color the Graphics already holds. It fills the center inset by two pixels, then
 * draws each side as an outer and an inner line. At a rounded corner the outer line is shortened
 * by two pixels and the inner line by one, which leaves the corner pixels unpainted.
 */
package oracle.ewt.laf.oracle;

import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;

public class OracleRoundedPainter  extends AbstractPainter
{
  public OracleRoundedPainter()
  {
    this(true, true, true, true);
  }

  public OracleRoundedPainter(
    boolean upperLeft,
    boolean upperRight,
    boolean lowerLeft,
    boolean lowerRight)
  {
    _upperLeft = upperLeft;
    _upperRight = upperRight;
    _lowerLeft = lowerLeft;
    _lowerRight = lowerRight;
  }

  /**
   * Reports a zero size, so the painter asks for no space of its own.
   */
  public final Dimension getMinimumSize(PaintContext ctx)
  {
    return new Dimension();
  }

  public void paint(PaintContext ctx,
                                  Graphics g,
                                  int x,
                                  int y,
                                  int width,
                                  int height)
  {
    // The far edges are inclusive: for x=0 and width=10, right is 9.
    final int right  = x + width  - 1;
    final int bottom = y + height - 1;

    // Fill the center
    g.fillRect ( x + 2,
                 y + 2,
                 width - 4,
                 height - 4 );

    // Reused for every side: leftX and rightX bound the outer line and leftY and rightY bound the
    // inner line, whether the side runs across or down.
    int leftX;
    int rightX;
    int leftY;
    int rightY;

    // Draw the top line
    if (!_upperLeft && !_upperRight)
    {
      g.drawLine(x, y, right, y);
      g.drawLine(x, y + 1 , right, y + 1);
    }
    else
    {
      // Example with x=0, right=9 and both upper corners rounded: the outer top line spans 2..7
      // and the inner one spans 1..8. With neither corner rounded, the branch above draws both
      // lines across 0..9.
      if (_upperLeft)
      {
        leftX = x + 2;
        leftY = x + 1;
      }
      else
      {
        leftX = x;
        leftY = x;
      }

      if (_upperRight)
      {
        rightX = right - 2;
        rightY = right - 1;
      }
      else
      {
        rightX = right;
        rightY = right;
      }

      g.drawLine(leftX,  y, rightX,  y);
      g.drawLine(leftY,  y + 1, rightY,  y + 1);
    }

    // Draw the left vertical line
    if (!_upperLeft && !_lowerLeft)
    {
      g.drawLine(x,  y, x, bottom);
      g.drawLine(x + 1, y, x + 1,  bottom);
    }
    else
    {
      // On the vertical sides the same variables hold y coordinates, offset from y and bottom in
      // the same way.
      if (_upperLeft)
      {
        leftX = y + 2;
        leftY = y + 1;
      }
      else
      {
        leftX = y;
        leftY = y;
      }

      if (_lowerLeft)
      {
        rightX = bottom - 2;
        rightY = bottom - 1;
      }
      else
      {
        rightX = bottom;
        rightY = bottom;
      }

         g.drawLine(x, leftX, x, rightX);
         g.drawLine(x + 1, leftY, x + 1, rightY);
    }

    // Draw the bottom line
    if (!_lowerLeft && !_lowerRight)
    {
        g.drawLine(x, bottom, right, bottom);
        g.drawLine(x, bottom - 1, right, bottom - 1);
    }
    else
    {
      // The outer line lies on bottom and the inner line one row above it, mirroring the top side.
      if (_lowerLeft)
      {
        leftX = x + 2;
        leftY = x + 1;
      }
      else
      {
        leftX = x;
        leftY = x;
      }

      if (_lowerRight)
      {
        rightX = right - 2;
        rightY = right - 1;
      }
      else
      {
        rightX = right;
        rightY = right;
      }

      g.drawLine( leftX, bottom, rightX, bottom);
      g.drawLine( leftY, bottom - 1, rightY, bottom - 1);
    }

    // Draw the right vertical line
    if (!_upperRight && !_lowerRight)
    {
      g.drawLine(right, y, right, bottom);
      g.drawLine(right - 1, y, right - 1, bottom);
    }
    else
    {
      if (_upperRight)
      {
        leftX = y + 2;
        leftY = y + 1;
      }
      else
      {
        leftX = y;
        leftY = y;
      }

      if (_lowerRight)
      {
        rightX = bottom - 2;
        rightY = bottom - 1;
      }
      else
      {
        rightX = bottom;
        rightY = bottom;
      }

      // Outer line at right, inner line at right - 1, matching the left side.
      g.drawLine(right, leftX, right, rightX);
      g.drawLine(right - 1, leftY, right - 1, rightY);
    }
  }
  public int getRepaintFlags(PaintContext ctx)
  {
    return 1024;
  }

  /**
   * Set once at construction; true means that corner is cut.
   */
  private boolean _upperLeft;
  private boolean _upperRight;
  private boolean _lowerLeft;
  private boolean _lowerRight;
}
