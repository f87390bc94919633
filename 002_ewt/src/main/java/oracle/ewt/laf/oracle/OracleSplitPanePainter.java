/*
 * Paints a splitter bar: fills the whole area with the paint background, optionally draws a focus
 * indicator, then draws a centered run of grippies along the bar's long axis unless the paint
 * state or the available length rules them out. The orientation given at construction decides
 * which axis the grippies advance along, which focus painter is used and how getMinimumSize
 * orients its sizes. Each grippy is drawn by OracleThumbPainter.__drawGrippy with colors from the
 * paint context's UI defaults, swapped for thumb colors under the swan or blaf color schemes.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.UIManager;
import oracle.ewt.graphics.ColorUtils;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

class OracleSplitPanePainter extends AbstractPainter
{
  public OracleSplitPanePainter(boolean isHorizontal)
    { this(isHorizontal, true); }
  public OracleSplitPanePainter(boolean isHorizontal, boolean paintFocus)
    { _isHorizontal = isHorizontal; _paintFocus = paintFocus; }

  public Dimension getMinimumSize(PaintContext context)
  {
    // The grippy length of 19 lies along the orientation axis and the thickness of 9 across it.
    if (_isHorizontal)
      return new Dimension(_MIN_ORIENT_GRIPPY_SIZE, _MIN_PERP_GRIPPY_SIZE);
    else
      return new Dimension(_MIN_PERP_GRIPPY_SIZE, _MIN_ORIENT_GRIPPY_SIZE);
  }

  public int getRepaintFlags(PaintContext context)
  {
    return 167;
  }

  
  public void paint(PaintContext pContext, Graphics g,
                    int x, int y, int w, int h)
  {
    Color oldColor = g.getColor();
    Color paintBackground = pContext.getPaintBackground();
    g.setColor(paintBackground);
    g.fillRect(x, y, w, h);

    // Get current bitmask, in one easy blast
    int state     = pContext.getPaintState();
    // Focus bit 0x20 only counts when the painter was built with paintFocus true, which the
    // one-argument constructor does.
    boolean focus = ((state & 0x20) != 0) && _paintFocus;

    // In these states only the background is painted
    if ((state & 5) != 0)
    {
      // Every return path puts the caller's color back so the Graphics leaves this painter
      // unchanged apart from what was drawn.
      g.setColor(oldColor);
      return;
    }

    // Start: paint focus region
    if (focus)
    {
      // White goes on dark backgrounds (luminance up to 128) and black on lighter ones so the
      // focus indicator stays visible.
      if (ColorUtils.getApproximateLuminance(paintBackground)
                         <= 128)
        g.setColor(Color.white);
      else
        g.setColor(Color.black);
        
      if (_isHorizontal)
        _sHFOCUS_PAINTER.paint(pContext, g, x, y, w, h);
      else
        _sVFOCUS_PAINTER.paint(pContext, g, x, y, w, h); 
    }

    // Paint grippies
    int length = _isHorizontal ? w : h;

    // Don't paint grippies if we don't have enough room.
    // Note that _MIN_ORIENT_GRIPPY_SIZE is size in the orientation
    // that the grippies are drawn.
    if (length < _MIN_ORIENT_GRIPPY_SIZE)
    {
      g.setColor(oldColor);
      return;
    }

    // Total number of grippies
    int grippies = (length / 40) | 1;

    // Ensure min number of grippies
    if (grippies < _MIN_GRIPPIES)
      grippies = _MIN_GRIPPIES;

    // Length of grippies
    int    grippyTotalSize = (_GRIPPY_SIZE * grippies) + 
                             (_GRIPPY_GAP * (grippies - 1));

    // Dimensions of an individual grippy
    int grippyWidth    = _GRIPPY_SIZE;
    int grippyHeight   = _GRIPPY_SIZE;
    int grippyXOffset  = 0;
    int grippyYOffset  = 0;
    int grippyXInc;
    int grippyYInc;

    // Example for a horizontal bar 200 wide: 200 / 40 = 5, | 1 keeps the count odd at 5, and the
    // span is 3*5 + 5*4 = 35. A 30-wide bar gives 0 | 1 = 1, raised to 3, with a span of 3*3 + 5*2
    // = 19, exactly the minimum length checked above.
    if (_isHorizontal)
    {
      grippyWidth   = grippyTotalSize;
      grippyXInc    = _GRIPPY_SIZE + _GRIPPY_GAP;
      grippyYInc    = 0;
    }
    else
    {
      grippyHeight  = grippyTotalSize;
      grippyXInc    = 0;
      grippyYInc    = _GRIPPY_SIZE + _GRIPPY_GAP;
    }

    // Integer halving centers the run on both axes; across the bar the run is one grippy of 3
    // pixels thick.
    int grippyX = x + ((w - grippyWidth) / 2);
    int grippyY = y + ((h - grippyHeight) / 2);

    // Determine shadow/highlight colors
    UIDefaults uiDefaults = pContext.getPaintUIDefaults();
    Color highlight = uiDefaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);
    Color shadow    = 
          uiDefaults.getColor(OracleColorScheme.CONTROL_SHADOW_DARK);

    // The swan and blaf color schemes use the thumb colors
    String cSchemeName =
            UIManager.getLookAndFeel().getDefaultColorScheme().getName();
    // The color scheme name is compared ignoring case, so any capitalization of swan or blaf
    // selects the thumb colors.
    if (cSchemeName.equalsIgnoreCase("swan")
       || cSchemeName.equalsIgnoreCase("blaf"))
    {
        shadow    = uiDefaults.getColor(OracleColorScheme.THUMB_SHADOW);
        highlight = uiDefaults.getColor(OracleColorScheme.THUMB_HIGHLIGHT);
    }

    // Determine "armed" state
    boolean armed = ((state & 2) != 0) || focus;


    // Grippies draw armed when state bit 2 is set or the focus indicator was drawn; each pass
    // advances by one grippy plus one gap, 8 pixels, along the bar.
    while (grippies > 0)
    {
      OracleThumbPainter.__drawGrippy(g, grippyX, grippyY,
                                      highlight, shadow, armed);

      grippies--;
      grippyX += grippyXInc;
      grippyY += grippyYInc;
    }

    // Clean up
    g.setColor(oldColor);
  }

   
  private boolean  _isHorizontal;
  private boolean  _paintFocus;

  /**
   * _MIN_ORIENT_GRIPPY_SIZE of 19 equals the span of the minimum three grippies, 3*3 + 2*5.
   */
  private static final int _GRIPPY_SIZE          = 3;
  private static final int _GRIPPY_GAP           = 5;
  private static final int _GRIPPY_STRIDE        = _GRIPPY_SIZE + _GRIPPY_GAP;
  private static final int _MIN_GRIPPIES         = 3;
  private static final int _MIN_PERP_GRIPPY_SIZE = 9;
  private static final int _MIN_ORIENT_GRIPPY_SIZE = 19;

  /**
   * Both focus painters have no content painter and are shared by all instances; the vertical one
   * is built with the extra true argument.
   */
  private static final Painter _sHFOCUS_PAINTER = 
                               new OracleFocusPainter(null);
  private static final Painter _sVFOCUS_PAINTER = 
                               new OracleFocusPainter(null, true);

}
