/*
 * Paints one arrow button of a scroll bar: a control-colored fill, then either a flat shadow
 * outline when pressed or a bevelled edge, then a solid triangle pointing in the direction fixed
 * at construction. A static table holds one shared instance per direction, and getPainter hands
 * these out, so every caller gets the same object for a given direction. paint reads the press and
 * focus bits from the PaintContext state and restores the Graphics color before it returns. The
 * size methods keep a 16 by 16 minimum and cap only one dimension at 16.
 */
package oracle.ewt.laf.generic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;

class GenericScrollArrowPainter extends AbstractPainter
{
  public final static int UP_ARROW = 0;
  public final static int DOWN_ARROW = 1;
  public final static int LEFT_ARROW = 2;
  public final static int RIGHT_ARROW = 3;

  public void paint(PaintContext context, Graphics g, int x, int y,
                    int width, int height)
  {
    Color save = g.getColor();
    UIDefaults defaults = context.getPaintUIDefaults();

    // Fill Background
    g.setColor(defaults.getColor(LookAndFeel.CONTROL));
    g.fillRect(x, y, width, height);

    // The border is identical to the default border, but the colors are
    // changed.
    int paintState = context.getPaintState();
    // Bit value 2 of the paint state is read as pressed and bit value 1 as focused; both can be
    // set at once.
    boolean isDown = ((paintState & 2) != 0);
    boolean hasFocus = ((paintState & 1) != 0);
    Color shadow = defaults.getColor(LookAndFeel.CONTROL_SHADOW);
    int xe = x + width - 1;
    int ye = y + height - 1;
    // A pressed button gets only a flat shadow-colored outline; otherwise a black right and bottom
    // edge, with white and shadow lines one pixel inside, gives a raised look.
    if (isDown)
    {
      g.setColor(shadow);
      g.drawRect(x, y, width - 1, height - 1);
    }
    else
    {
      // Border around the edge
      g.setColor(Color.black);
      g.drawLine(x, ye, xe, ye);
      g.drawLine(xe, y, xe, ye);

      // Light/Shadow edging
      int xs = x + 1;
      int ys = y + 1;
      xe--;
      ye--;

      g.setColor(Color.white);
      g.drawLine(xs, ys, xs, ye - 1);
      g.drawLine(xs, ys, xe - 1, ys);

      g.setColor(shadow);
      g.drawLine(xs, ye, xe, ye);
      g.drawLine(xe, ys, xe, ye);
    }

    // Horizontal arrows are sized from the height, vertical ones from the width
    boolean tight = (_arrow >= LEFT_ARROW);
    int tightDiff = (tight ? height : width);

    // Now, draw the arrow.
    // Keep a buffer between the arrow and the edges
    int bufferAmount = 8;
    // The arrow square is the cross dimension minus an 8-pixel margin, capped at 8: a 16-wide
    // vertical button gives 8, and a 10-wide one gives 2.
    int size = tightDiff - bufferAmount;
    if (size > 8)
      size = 8;
    // Centers the arrow square in the button; for example, a 16 by 16 button with size 8 moves the
    // origin by 4 each way.
    x += (width - size) / 2;
    y += (height - size) / 2;

    // Pressing shifts the arrow one more pixel right and down, so it appears to sink with the flat
    // border.
    if (isDown)
    {
      x++;
      y++;
    }

    g.setColor(hasFocus ? shadow : Color.black);

    // len is the number of rows in the triangle; when size is 4 or less it is zero or negative and
    // the loops below draw nothing. With len 4, start and end begin 6 apart, so the rows are 7, 5,
    // 3 and 1 pixels long.
    int len = size - 4;

    if (tight)
    {
      int start = y;
      int end = start + len*2 - 2;

      if (_arrow == LEFT_ARROW)
      {
        // Walks from the wide base at the right toward the point at the left, narrowing by one
        // pixel at each end per step; the right arrow walks the other way, so its point ends up on
        // the far side.
        for (int i = x + 1 + len; i > (x + 1); i--, start++, end--)
          g.drawLine(i, start, i, end);
      }
      else
      {
        for (int i = x + 2; i < (2 + x + len); i++, start++, end--)
          g.drawLine(i, start, i, end);
      }
    }
    else
    {
      int start = x;
      int end = start + len*2 - 2;

      if (_arrow == UP_ARROW)
      {
        for (int i = y + 1 + len; i > (y + 1); i--, start++, end--)
          g.drawLine(start, i, end, i);
      }
      else
      {
        for (int i = y + 2; i < (y + 2 + len); i++, start++, end--)
          g.drawLine(start, i, end, i);
      }
    }

    // With focus, the triangle was filled in the shadow color, and a white line is added along one
    // of its edges using offsets from the same x, y and len as the fill.
    if (hasFocus)
    {
      // Draw the border of the arrow.

      g.setColor(Color.white);
      switch (_arrow)
      {
        case UP_ARROW:
          y += 2 + len;
          g.drawLine(x + 1, y, x + len*2 - 1, y);
          break;
        case DOWN_ARROW:
          x += len;
          y += len + 1;
          g.drawLine(x, y, x + len - 2, y - len + 2);
          g.drawLine(x, y + 1, x + len - 1, y - len + 2);
          break;
        case LEFT_ARROW:
          x += 2 + len;
          g.drawLine(x, y + 1, x, y + len*2 - 1);
          break;
        case RIGHT_ARROW:
          x += 3;
          y += len*2 - 2;
          g.drawLine(x, y, x + len - 2, y - len + 2);
          g.drawLine(x, y + 1, x + len - 1, y - len + 2);
          break;
        default:
          // no border
          break;
      }
    }
    g.setColor(save);
  }

  public Dimension getMinimumSize(PaintContext context)
  {
    return new Dimension(_MINIMUM_WIDTH, _MINIMUM_HEIGHT);
  }

  public Dimension getMaximumSize(PaintContext context)
  {
    // Left and right arrows are capped at 16 wide and may grow to any height; up and down arrows
    // are the reverse.
    if (_arrow >= LEFT_ARROW)
      return new Dimension(_MINIMUM_WIDTH, Short.MAX_VALUE);
    else
      return new Dimension(Short.MAX_VALUE, _MINIMUM_HEIGHT);
  }

  public int getRepaintFlags(PaintContext context)
  {
    return 3;
  }

  private GenericScrollArrowPainter(int direction)
  {
    _arrow = direction;
  }

  public static GenericScrollArrowPainter getPainter(int direction)
  {
    // Direction must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException from the
    // table lookup.
    return _PAINTERS[direction];
  }

  private static final int _MINIMUM_WIDTH  = 16;
  private static final int _MINIMUM_HEIGHT = 16;

  private int _arrow;
  /**
   * Indexed by the direction constant, so the entries must stay in the order UP_ARROW through
   * RIGHT_ARROW.
   */
  private static final GenericScrollArrowPainter[] _PAINTERS =
  {
    new GenericScrollArrowPainter(UP_ARROW),
    new GenericScrollArrowPainter(DOWN_ARROW),
    new GenericScrollArrowPainter(LEFT_ARROW),
    new GenericScrollArrowPainter(RIGHT_ARROW)
  };
}
