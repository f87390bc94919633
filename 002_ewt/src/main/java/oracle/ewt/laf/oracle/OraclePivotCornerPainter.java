/*
 * Paints the top corner cells of a pivot table. Each cell is filled with the "control" color, and
 * a one-pixel line in the "normalIntensity" color is drawn along an edge when the paint context
 * holds Boolean.TRUE under the horizontal or vertical key. getPainter lazily creates one shared
 * instance per corner, and the corner stored in that instance chooses which edge layout paint
 * uses. The Graphics color is restored after painting.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.PivotTableUI;

public class OraclePivotCornerPainter extends AbstractPainter
{
  public static final int UPPER_LEFT  = 0;
  public static final int UPPER_RIGHT = 1;

  public static Painter getPainter()
  {
    return getPainter(UPPER_LEFT);
  }
  //___________________________________________________________[Static Methods]
  public static Painter getPainter(int corner)
  {
    Painter painter = null;

    // Any value other than UPPER_LEFT or UPPER_RIGHT matches no case and returns null.
    switch (corner)
    {
      case UPPER_LEFT:
        if (_sUpperLeft == null)
          _sUpperLeft = new OraclePivotCornerPainter(UPPER_LEFT);
        painter = _sUpperLeft;
        break;

      case UPPER_RIGHT:
        if (_sUpperRight == null)
          _sUpperRight = new OraclePivotCornerPainter(UPPER_RIGHT);
        painter = _sUpperRight;
        break;
    }

    return painter;
  }

  public Dimension getMinimumSize(PaintContext pContext)
  {
    // Reports no minimum size, so this painter adds no size demand of its own.
    return new Dimension(0, 0);
  }

  public int getRepaintFlags(PaintContext pContext)
  {
    return 128;
  }

  public void paint(PaintContext pContext, Graphics g,
                   int x, int y, int w, int h)
  {
    Color gColor = g.getColor();

    switch (_corner)
    {
      case UPPER_LEFT:
        _paintUpperLeft(pContext, g, x, y, w, h);
        break;

      case UPPER_RIGHT:
        _paintUpperRight(pContext, g, x, y, w, h);
        break;
    }

    // The color is restored only when one was read, so setColor never receives null.
    if (gColor != null)
      g.setColor(gColor);
  }

  private OraclePivotCornerPainter(int corner)
  {
    _corner = corner;
  }
  //______________________________________________________[Implementation API]

  private void _paintUpperLeft(PaintContext pContext, Graphics g,
                      int x, int y, int w, int h)
  {
    UIDefaults uid = pContext.getPaintUIDefaults();

    // These are the last pixel row and column inside the bounds; with x = 10 and w = 5, x1 is 14.
    int y1 = y + h - 1;
    int x1 = x + w - 1;

    Color lColor = uid.getColor("control");
    Color sColor = uid.getColor("normalIntensity");

    Object horizObj = pContext.getPaintData(PivotTableUI.HORIZONTAL_KEY);
    // Boolean.TRUE.equals treats missing or non-Boolean data as false, so no line is drawn in that
    // case.
    boolean hBorder = Boolean.TRUE.equals(horizObj);
    Object vertObj = pContext.getPaintData(PivotTableUI.VERTICAL_KEY);
    boolean vBorder = Boolean.TRUE.equals(vertObj);

    g.setColor(lColor);
    // The fill comes first so that the lines drawn afterwards stay on top of it.
    g.fillRect(x, y, w, h);

    g.setColor(sColor);

    if (hBorder)
      g.drawLine(x, y1, x1, y1);
    if (vBorder)
      g.drawLine(x1, y, x1, y1);
  }

  private void _paintUpperRight(PaintContext pContext, Graphics g,
                      int x, int y, int w, int h)
  {
    UIDefaults uid = pContext.getPaintUIDefaults();

    int y1 = y + h - 1;
    int x1 = x + w - 1;

    Color lColor = uid.getColor("control");
    Color sColor = uid.getColor("normalIntensity");

    Object horizObj = pContext.getPaintData(PivotTableUI.HORIZONTAL_KEY);
    boolean hBorder = Boolean.TRUE.equals(horizObj);
    Object vertObj = pContext.getPaintData(PivotTableUI.VERTICAL_KEY);
    boolean vBorder = Boolean.TRUE.equals(vertObj);

    g.setColor(lColor);
    g.fillRect(x, y, w, h);

    g.setColor(sColor);

    // This mirrors the upper-left layout: the vertical line runs down the left edge instead of the
    // right, while the bottom line is the same.
    if (vBorder)
      g.drawLine(x, y, x, y1);
    if (hBorder)
      g.drawLine(x, y1, x1, y1);
  }
  //__________________________________________________________[ivars, statics]

  private static Painter _sUpperLeft;
  private static Painter _sUpperRight;

  private int _corner;
}
