package oracle.bali.ewt.elaf.oracle;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIDefaults;

import oracle.bali.ewt.elaf.EWTStatusBarUI;
import oracle.bali.ewt.olaf.ColorScheme;
import oracle.bali.ewt.olaf.OracleButtonPainter;
import oracle.bali.ewt.painter.AbstractBorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.util.ImmInsets;

/**
 * The class responsible for painting a EWTStatusBar component's border.
 */
class OracleStatusBarPainter extends AbstractBorderPainter
{
  /**
   * Create a OracleStatusBarPainter.
   */
  public OracleStatusBarPainter ()
  {
  }


  /**
   * Create a OracleStatusBarPainter that wraps a specified wrappedPainter.
   * @param wrappedPainter The Painter that this painter should wrap.
   */
  public OracleStatusBarPainter (
    final Painter wrappedPainter)
  {
    super(wrappedPainter);
  }

  
  @Override
  protected ImmInsets getOwnInsets(PaintContext ctx)
  {
    return _sInsets;
  }

  @Override
  protected void paintBorder(
    PaintContext ctx,
    Graphics     g,
    int          x,
    int          y,
    int          w,
    int          h)
  {
    int paintState = ctx.getPaintState();
    UIDefaults defaults = ctx.getPaintUIDefaults();
    Color origColor = g.getColor();
    int bottom = (y + h) - 1;
    int right = (x + w) - 1;

    // bit 4 of the paint state marks the disabled state
    boolean isDisabled = 0 != (paintState & 4);
    Color backColor = ctx.getPaintBackground();
    Color controlDarkColor =
      defaults.getColor(ColorScheme.CONTROL_SHADOW_DARK);

    // for the disabled case, we basically want to just use
    // the dark shadow 
    Color darkToLight = isDisabled ?
      controlDarkColor :
      defaults.getColor("EWTStatusBar.shadow");  //$NON-NLS-1$
    
    // Before drawing the borders, draw curves that look similar to the
    // curves we draw when panels are cut off
    x += _EXTRA_CURVE_WIDTH;
    OracleButtonPainter.drawSideCurve(
      g,
      controlDarkColor,
      controlDarkColor,
      controlDarkColor,
      darkToLight,
      darkToLight,
      backColor,
      x, y, bottom, 1);
      
    right -= _EXTRA_CURVE_WIDTH;
    OracleButtonPainter.drawSideCurve(
      g,
      controlDarkColor,
      darkToLight,
      darkToLight,
      darkToLight,
      darkToLight,
      backColor,
      right, y, bottom, -1);

    // And now adjust x again to account for the diameter of the curves,
    // and the cut-off/first item edge width
    x += _NORMAL_BORDER;
    right -= _NORMAL_BORDER;

    // We proceed to draw the border 2 pixels wide: the outer top line
    // uses the dark shadow, the outer bottom line the dark-to-light color,
    // and both inner lines are filled with the background
    g.setColor(controlDarkColor);
    g.drawLine(x, y, right, y);

    g.setColor(darkToLight);
    g.drawLine(x, bottom, right, bottom);

    g.setColor(backColor);
    g.drawLine(x, y + 1, right, y + 1);
    g.drawLine(x, bottom - 1, right, bottom - 1);

    // Handle drawing the splitters!
    int[] splitterEdges =
     (int[])ctx.getPaintData(EWTStatusBarUI.RESIZABLE_SPLITTERS_KEY);
    
    if (splitterEdges != null)
    {
      for (int i = 0; i < splitterEdges.length; i++)
      {
        int position = splitterEdges[i];
        
        if (isDisabled)
        {
          // For disabled, we just mark the inner top and bottom pixels
          // with the dark shadow
          g.setColor(controlDarkColor);
          g.drawLine(position + 1, y + 1, position + 1, y + 1);
          g.drawLine(position + 1, bottom - 1, position + 1, bottom - 1);
        }
        else
        {
          // first, fill in the top and bottom outer edges with the background
          // color
          g.setColor(backColor);
          g.drawLine(position, y, position + 2, y);
          g.drawLine(position, bottom, position + 2, bottom);
          
          // next, paint the lighter dark-to-light border
          g.setColor(darkToLight);
          g.drawLine(position, y + 1, position, y + 1);
          g.drawLine(position, bottom - 1, position, bottom - 1);
          
          // finally, paint the darker shadow
          g.setColor(controlDarkColor);
          g.drawLine(position + 2, y + 1, position + 2, y + 1);
          g.drawLine(position + 2, bottom - 1, position + 2, bottom - 1);
        }
      }
    }

    g.setColor(origColor);
  }

  /**
   * This method indicates whether the receiver paints a transparent border.
   * @param ctx The PaintContext to query.
   * @return  True if the receiver paints a transparent border.
   */
  @Override
  protected boolean isBorderTransparent(PaintContext ctx)
  {
    // status bar paints around the items
    return true;
  }

 /**
   * This method indicates for which paint attribute changes the receiver
   * must be repainted.
   * @param ctx The PaintContext to query.
   * @return  The flags of the paint attributes whose change requires
   *          a repaint.
   */
  @Override
  public int getRepaintFlags (PaintContext ctx)
  {
    // we have special effects when the status bar is disabled,
    // when the background color changes and when the paint data changes
    return super.getRepaintFlags(ctx) | 
           4 |
           0x400 |
           0x80;
  }


  // The curved corners of the Status Bar Panel border are drawn
  // "Extra Curve Width" pixels from the left and right edges of the panel.
  private static final int _EXTRA_CURVE_WIDTH = 5;
  // A normal border is two pixels wide
  private static final int _NORMAL_BORDER = 2;
  // The full border width includes the extra curve width,
  // plus the normal border width
  private static final int _EXTRA_BORDER = _EXTRA_CURVE_WIDTH + 2;

  // The insets of this painter include the extra curve width on the
  // left and right edges
  private static ImmInsets _sInsets =
    new ImmInsets(
      _NORMAL_BORDER,   // top 
      _EXTRA_BORDER,    // left 
      _NORMAL_BORDER,   // bottom 
      _EXTRA_BORDER);   // right 
}
