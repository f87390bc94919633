/*
 * Draws a one-pixel black separator line, along the top row of its area in horizontal mode or the
 * left column in vertical mode, for pivot headers. Two shared instances, one per direction, are
 * created lazily by the static getters; the constructor is private. paint first checks the
 * KEY_DRAW_RAISED paint data, then picks a solid or dotted line from the paint state and restores
 * the previous graphics color afterwards.
 */
package oracle.ewt.laf.generic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.pivot.PivotTable;

public class GenericPivotHeaderSeparator
  extends AbstractPainter
{
  private boolean _horizontal;
  private static Painter _sHorizontal;
  private static Painter _sVertical;

  /**
   * Created on first use; later calls return the same instance.
   */
  public static Painter getHorizontalSeparator()
  {
    if (_sHorizontal == null)
      _sHorizontal = new GenericPivotHeaderSeparator(true);
    return _sHorizontal;
  }

  public static Painter getVerticalSeparator()
  {
    if (_sVertical == null)
      _sVertical = new GenericPivotHeaderSeparator(false);
    return _sVertical;
  }

  /**
   * @param paintContext
   * @return the minimum size of this painter in device-independent units
   */
  public Dimension getMinimumSize(PaintContext paintContext)
  {
    return _sMIN_SIZE;
  }

  public int getRepaintFlags(PaintContext context)
  {
    return 1;
  }

  public void paint(PaintContext paintContext, Graphics graphics, int x, int y, int width, int height)
  {
    Object obj = paintContext.getPaintData(PivotTable.KEY_DRAW_RAISED);
    // Only an explicit Boolean false suppresses drawing; missing or non-Boolean data still draws.
    boolean draw = obj instanceof Boolean ? ((Boolean)obj).booleanValue() : true;
    if (!draw)
      return;

    Color oldColor = graphics.getColor();
    paintContext.getPaintUIDefaults();

    graphics.setColor(Color.black);

    int state = paintContext.getPaintState();
    // solid line unless the state's lowest bit is set, dotted otherwise
    boolean solid = (state & 1) == 0;
    if (_horizontal)
      _paintHorizontal(paintContext, graphics, x, y, width, height, solid);
    else
      _paintVertical(paintContext, graphics, x, y, width, height, solid);

    // The original color is put back only when one was set.
    if (oldColor != null)
      graphics.setColor(oldColor);
  }

  private void _paintHorizontal(PaintContext paintContext, Graphics graphics, int x, int y, int width,
          int height, boolean solid)
  {
    int maxX = x + width - 1;

    if (solid)
      graphics.drawLine(x, y, maxX, y);
    else
    {
      // Plots every other pixel by drawing zero-length lines: x=0, width=5 gives maxX=4 and dots
      // at 0, 2 and 4. Height is ignored, so the line always stays on row y.
      for (int i = x; i <= maxX; i += 2)
        graphics.drawLine(i, y, i, y);
    }
  }

  private void _paintVertical(PaintContext paintContext, Graphics graphics, int x, int y, int width,
          int height, boolean solid)
  {
    int maxY = y + height - 1;

    if (solid)
      graphics.drawLine(x, y, x, maxY);
    else
    {
      for (int i = y; i <= maxY; i += 2)
        graphics.drawLine(x, i, x, i);
    }
  }

  private GenericPivotHeaderSeparator(boolean horizontal)
  {
    _horizontal = horizontal;
  }

  /**
   * Reports 1x1 so that a layout always leaves room for the one-pixel line.
   */
  private static final Dimension _sMIN_SIZE = new Dimension(1, 1);

}
