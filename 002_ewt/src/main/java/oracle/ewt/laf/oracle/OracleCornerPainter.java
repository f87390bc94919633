/*
 * Paints the square where scrollbars meet other controls, in one of four corner variants.
 * getPainter hands out one shared instance per corner, made on first request. paint reads a raised
 * flag from the paint context and a state bit from the paint state, then dispatches on the corner
 * stored at construction. Each private routine fills the whole area and then draws one-pixel edge
 * lines in colors taken from the context's UI defaults. The Graphics color is put back at the end.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TableUI;

/**
 * The Oracle painter used to paint the corner in places where scrollbars
 * intersect with other controls.
 */
public class OracleCornerPainter extends AbstractPainter
{
  /** Paint the upper left corner */
  public static final int UPPER_LEFT  = 0;
  /** Paint the upper right corner */
  public static final int UPPER_RIGHT = 1;
  /** Paint the lower left corner */
  public static final int LOWER_LEFT  = 2;
  /** Paint the lower right corner */
  public static final int LOWER_RIGHT = 3;

// ---------------------------------------------------------------------
// ----------------------------- METHODS -------------------------------
// ---------------------------------------------------------------------
  
  /**
   * Gets an instance of OracleCornerPainter with a default setting of
   * UPPER_LEFT.
   */
  public static Painter getPainter()
  {
    // Passes 0, which is the value of UPPER_LEFT.
    return getPainter(0);
  }

  /**
   * Gets an instance of OracleCornerPainter, specifying the kind of corner
   * that should be painted.
   */
  public static Painter getPainter(int corner)
  {
    // Each of the four corner values maps to its own static field, so every caller asking for the
    // same corner gets the same instance. Any value outside 0 to 3 matches no case and returns
    // null.
    Painter painter = null;
    switch (corner)
    {
    case UPPER_LEFT:
      if (_sUpperLeft == null)
        _sUpperLeft = new OracleCornerPainter(UPPER_LEFT);

      painter = _sUpperLeft;
      break;

    case UPPER_RIGHT:
      if (_sUpperRight == null)
        _sUpperRight = new OracleCornerPainter(UPPER_RIGHT);

      painter = _sUpperRight;
      break;

    case LOWER_LEFT:
      if (_sLowerLeft == null)
        _sLowerLeft = new OracleCornerPainter(LOWER_LEFT);

      painter = _sLowerLeft;
      break;

    case LOWER_RIGHT:
      if (_sLowerRight == null)
        _sLowerRight = new OracleCornerPainter(LOWER_RIGHT);

      painter = _sLowerRight;
      break;
    }

    return painter;
  }

  /**
   * Defines the minimum size required by this Painter.  It is (0, 0), as
   * siblings Painters will define the size when this Painter's Border
   * is known.
   */
  public Dimension getMinimumSize(PaintContext cx)
  {
    return new Dimension(0, 0);
  }
  
  /**
   * Returns the repaint flags for this Painter.
   */
  public int getRepaintFlags(PaintContext cx)
  {
    return 128;
  }

  /**
   * Paints a corner shadow.
   */
  public void paint(PaintContext cx,
                    Graphics     g,
                    int          x,
                    int          y,
                    int          w,
                    int          h)
  {
    Color   oldColor = g.getColor();
    // If the context has no value under KEY_DRAW_RAISED, or holds something other than a Boolean,
    // r defaults to true and the raised look is painted.
    Object  raised   = cx.getPaintData(TableUI.KEY_DRAW_RAISED);
    boolean r        = (raised instanceof Boolean)
                     ? ((Boolean) raised).booleanValue()
                     : true;

    // Uses the corner fixed at construction. A value outside the four constants paints nothing
    // here, although the color is still restored below.
    switch (_corner)
    {
    case UPPER_LEFT:
      _paintUpperLeft(cx, g, x, y, w, h, r);
      break;

    case UPPER_RIGHT:
      _paintUpperRight(cx, g, x, y, w, h, r);
      break;

    case LOWER_LEFT:
      _paintLowerLeft(cx, g, x, y, w, h, r);
      break;

    case LOWER_RIGHT:
      _paintLowerRight(cx, g, x, y, w, h, r);
      break;
    }

    // Putting the original color back keeps later drawing with the same Graphics unaffected. This
    // is skipped when the original color was null.
    if (oldColor != null)
      g.setColor(oldColor);
  }

// ---------------------------------------------------------------------
// -------------------------- PRIVATE METHODS --------------------------
// ---------------------------------------------------------------------
  
  /**
   * Constructs an OracleCornerPainter.
   */
  private OracleCornerPainter(int corner)
  {
    // _corner is assigned only here, so a given instance always paints the same corner.
    _corner = corner;
  }
  
  private void _paintUpperLeft(PaintContext cx,
                               Graphics     g,
                               int          x,
                               int          y,
                               int          w,
                               int          h,
                               boolean      raised)
  {
    UIDefaults defaults = cx.getPaintUIDefaults();

    // bottom and right are inclusive last-pixel coordinates, so the edge lines stay inside the w
    // by h area. For example, x=10 and w=16 give right=25.
    int  bottom = (y + h - 1);
    int  right  = (x + w - 1);

    Color header = defaults.getColor(OracleColorScheme.HEADER);
    Color darker = defaults.getColor(LookAndFeel.NORMAL_INTENSITY);

    // Fill with header.
    g.setColor(header);
    g.fillRect(x, y, w, h);

    // Draw the borders
    g.setColor(darker);
    g.drawLine(x + 1, bottom, right, bottom);
    g.drawLine(right, y + 1, right, bottom);
    g.setColor(defaults.getColor(LookAndFeel.CONTROL_SHADOW));
    // The two shadow-colored pixels at (x,y) and (x,y+1), plus the one at (x+1,y), round off the
    // outer top-left corner.
    g.drawLine(x, y, x, y+1);
    g.drawLine(x+1,y,x+1,y);

    // Use a 3D border if we're raised and not armed
    int state = cx.getPaintState();
    // Here the white highlight along the left and top edges leaves a one-pixel gap at (x+1,y+1),
    // which is filled separately. The header-colored end pixels then soften where the highlight
    // meets the darker edges. Otherwise the top and left edges are overdrawn in header color, for
    // a flat look with only the two end pixels darker.
    if (raised && (((state & 4) == 0)))
    {
      g.setColor(Color.white);
      g.drawLine(x, y + 2, x, bottom);
      g.drawLine(x + 1, y + 1, x + 1, y + 1);
      g.drawLine(x + 2, y,  right, y);

      g.setColor(header);
  
      g.drawLine(right, y, right, y);
      g.drawLine(x, bottom, x, bottom);
    }
    else
    {
      g.setColor(header);
      g.drawLine(x, y + 2, x, bottom - 1);
      g.drawLine(x + 2, y, right - 1, y);
      g.setColor(darker);
      g.drawLine(right, y, right, y);
      g.drawLine(x, bottom, x, bottom);
    }
  }

  private void _paintUpperRight(PaintContext cx,
                                Graphics     g,
                                int          x,
                                int          y,
                                int          w,
                                int          h,
                                boolean      raised)
  {
    UIDefaults defaults = cx.getPaintUIDefaults();

    int  bottom = (y + h - 1);
    int  right  = (x + w - 1);

    Color header    = defaults.getColor(OracleColorScheme.HEADER);
    Color darker    = defaults.getColor(LookAndFeel.NORMAL_INTENSITY);
    Color lighter   = defaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);
    Color darkShade = defaults.getColor(LookAndFeel.CONTROL_DK_SHADOW);

    // Fill with header.
    g.setColor(header);
    g.fillRect(x, y, w, h);

    // Draw the borders
    g.setColor(darker);
    // These two darker pixels round the top-right corner before either branch draws its edges.
    g.drawLine(right - 1, y, right, y);
    g.drawLine(right, y + 1, right, y + 1);

    // Use a 3D border if we're raised and not armed
    int state = cx.getPaintState();
    // Raised: darker right edge and second-to-last row, dark shade on the bottom row, and white on
    // the left and top. The top white line stops at right-2, and the single pixel at (right-1,y+1)
    // bridges it to the corner. Flat: only the two bottom rows are darkened.
    if (raised && (((state & 4) == 0)))
    {
      g.setColor(darker);
      g.drawLine(right, y, right, bottom);
      g.drawLine(x, bottom - 1, right, bottom - 1);
      g.setColor(darkShade);
      g.drawLine(x, bottom, right, bottom);
      g.setColor(Color.white);
      g.drawLine(x, y, x, bottom - 2);
      g.drawLine(x + 1, y, right - 2, y);
      g.drawLine(right - 1, y + 1, right - 1, y + 1);
    }
    else
    {
      g.setColor(darker);
      g.drawLine(x, bottom, right, bottom);
      g.drawLine(x, bottom - 1, right, bottom - 1);
    }
  }

  private void _paintLowerLeft(PaintContext cx,
                               Graphics     g,
                               int          x,
                               int          y,
                               int          w,
                               int          h,
                               boolean      raised)
  {
    UIDefaults defaults = cx.getPaintUIDefaults();

    int  bottom = (y + h - 1);
    int  right  = (x + w - 1);

    Color header    = defaults.getColor(OracleColorScheme.HEADER);
    Color darker    = defaults.getColor(LookAndFeel.NORMAL_INTENSITY);
    Color lighter   = defaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);
    Color darkShade = defaults.getColor(LookAndFeel.CONTROL_DK_SHADOW);

    // Fill with header.
    g.setColor(header);
    g.fillRect(x, y, w, h);

    // Use a flat border if we're raised and armed, a 3D one otherwise
    int state = cx.getPaintState();
    // Unlike the other three corners, this test picks the flat branch, so the 3D branch below
    // handles both the not-raised and the raised-but-bit-clear cases. The flat branch only darkens
    // the two rightmost columns.
    if (raised && (((state & 4) != 0)))
    {
      g.setColor(darker);
      g.drawLine(right, y, right, bottom);
      g.drawLine(right - 1, y, right - 1, bottom);
    }
    else
    {
      // Draw the borders
      g.setColor(darker);
      g.drawLine(x + 1, bottom - 1, x + 1, bottom - 1);
      g.drawLine(x, bottom, right, bottom);
      g.drawLine(right - 1, y, right - 1, bottom);
      g.setColor(darkShade);
      g.drawLine(right, y, right, bottom);
      g.setColor(Color.white);
      g.drawLine(x, y, right, y);
      g.drawLine(x, y, x, bottom - 2);
      g.drawLine(x + 1, bottom - 1, x + 1, bottom - 1);
      g.setColor(header);
      // Resets the top-right pixel, where the white top row met the dark-shade right column, back
      // to the header color.
      g.drawLine(right, y, right, y);
    }
  }

  private void _paintLowerRight(PaintContext cx,
                                Graphics     g,
                                int          x,
                                int          y,
                                int          w,
                                int          h,
                                boolean      raised)
  {
    UIDefaults defaults = cx.getPaintUIDefaults();

    int  bottom = (y + h - 1);
    int  right  = (x + w - 1);

    Color control   = defaults.getColor(LookAndFeel.CONTROL);
    Color darker    = defaults.getColor(LookAndFeel.NORMAL_INTENSITY);
    Color lighter   = defaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);
    Color darkShade = defaults.getColor(LookAndFeel.CONTROL_DK_SHADOW);

    // Fill with control.
    g.setColor(control);
    // This corner fills with CONTROL rather than HEADER, and its rounding pixels sit at the
    // bottom-right.
    g.fillRect(x, y, w, h);

    // Draw the borders
    g.setColor(darker);
    g.drawLine(right - 1, bottom, right, bottom);
    g.drawLine(right, bottom - 1, right, bottom - 1);

    // Use a 3D border if we're raised and not armed
    int state = cx.getPaintState();
    if (raised && (((state & 4) == 0)))
    {
      // Draw some shadow
      g.setColor(darker);
      g.drawLine(x, bottom, right, bottom);
      g.drawLine(right - 1, y, right - 1, bottom - 1);
      g.drawLine(right - 2, bottom - 1, right - 2, bottom - 1);
      g.setColor(Color.white);
      g.drawLine(x,     y, right, y);
      g.drawLine(x,     y, x, bottom - 2);

      g.setColor(control);
      // The white top row overwrote the top of the darker column at right-1. This pixel is set to
      // the fill color so the top of that shadow column is neither white nor dark.
      g.drawLine(right - 1, y, right - 1, y);
    }
    else
    {
      // The color is still the darker one set before the corner pixels, so the flat branch draws a
      // single darker right column.
      g.drawLine(right, y, right, bottom);
    }
  }

  private int  _corner;

  /**
   * Cached instances, one per corner, each null until getPainter first asks for it.
   */
  private static Painter  _sLowerLeft;
  private static Painter  _sLowerRight;
  private static Painter  _sUpperLeft;
  private static Painter  _sUpperRight;
}
