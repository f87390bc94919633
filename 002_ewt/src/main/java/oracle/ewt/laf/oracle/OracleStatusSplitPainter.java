package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

/**
 * Painter which paints a slightly 3D line (or actually
 * a 2-pixel wide band) used to divide a StatusLine into different areas
 */
public class OracleStatusSplitPainter extends AbstractPainter
{
  /**
   * Returns a Painter which should be used when resizing is enabled
   * for this StatusLine
   */
  public static Painter getResizablePainter()
  {
    // Created on the first call and then shared by every status line, so this painter must hold no
    // per-component state beyond the resizable flag.
    if (_sPainter == null)
      _sPainter = new OracleStatusSplitPainter(true);
    return _sPainter;
  }

  /**
   * Returns a Painter which should be used when resizing is disabled
   * for this StatusLine
   */
  public static Painter getStaticPainter()
  {
    // Lazily shared like the resizable painter; the two instances differ only in _resizable.
    if (_sStaticPainter == null)
      _sStaticPainter = new OracleStatusSplitPainter(false);
    return _sStaticPainter;
  }

  private OracleStatusSplitPainter(boolean resizable)
  {
    _resizable = resizable;
  }

  // Implementation of AbstractPainter.getMinimumSize()
  public Dimension getMinimumSize(PaintContext paintContext)
  {
    // A 3 by 3 square, so the band always fits, since it uses at most columns x to x+2.
    return new Dimension(_SIZE, _SIZE);
  }

  // Implementation of AbstractPainter.getRepaintFlags()
  public int getRepaintFlags(PaintContext paintContext)
  {
    return 133;
  }

  // Implementation of Painter.paint()
  public void paint(
    PaintContext paintContext, Graphics g, int x, int y, int width, int height)
  {
    Color saveColor = g.getColor();
    UIDefaults uiDefaults = paintContext.getPaintUIDefaults();

    // Inclusive end coordinates: x=10 and width=3 give x2=12.
    int x2 = x + width - 1;
    int y2 = y + height - 1;

    boolean isAlternate = (paintContext.getPaintState() & 4) == 0;

    if (isAlternate)
    {
      // Get a color
      Color controlBG = uiDefaults.getColor(LookAndFeel.CONTROL);

      // Get some shadow colors
      Color controlLightShadow =
        uiDefaults.getColor(OracleColorScheme.CONTROL_LT_HIGHLIGHT_VERY_DARK);
      Color controlShadow =
        uiDefaults.getColor(OracleColorScheme.CONTROL_SHADOW_DARK);

      // If this line will be resized, then use the light shadow
      // to paint on the left side
      if (_resizable)
      {
        g.setColor(controlLightShadow);
        g.drawLine(x, y, x, y2);

        g.setColor(controlShadow);
        g.drawLine(x + 2, y, x + 2, y2);
      }
      // If this line will not be resized, paint first with an inset shadow
      else
      {
        g.setColor(controlShadow);
        // The static band is inset one pixel at each end: y=0 and height=10 draw rows 1 to 8.
        g.drawLine(x, y + 1, x, y2 - 1);

        g.setColor(controlLightShadow);
        g.drawLine(x + 1, y + 1, x + 1, y2 - 1);
      }
    }
    else
    {
      g.setColor(uiDefaults.getColor(OracleColorScheme.CONTROL_SHADOW_DARK));

      if (_resizable)
        g.drawLine(x + 1, y, x + 1, y2);
      else
        g.drawLine(x + 1, y + 1, x + 1, y2 - 1);
    }

    // The earlier color is put back only when there was one, so the caller's Graphics keeps its
    // color.
    if (saveColor != null)
      g.setColor(saveColor);
  }

  private static final int _SIZE    = 3;

  private boolean _resizable;

  private static Painter _sPainter;
  private static Painter _sStaticPainter;
}
