/*
 * Paints the corner cell of a pivot grid, on top of the table UI it extends. getCornerPainter
 * hands out one painter that all instances share, kept in a static field and created on first use.
 * The painter fills its rectangle with the control color and draws a dark bottom and right edge.
 * It then picks a raised look, with white top and left edges, or a flat look, with control-colored
 * top and left edges, from the paint state and the table's draw-raised paint data.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.PivotGridUI;
import oracle.ewt.plaf.TableUI;

public class OraclePivotGridUI extends OracleTableUI
  implements PivotGridUI
{
  public OraclePivotGridUI(LWComponent c)
  {
    super(c);
  }

  public Painter getCornerPainter(LWComponent c)
  {
    // Built on the first request and reused afterwards, so every pivot grid paints its corner with
    // this one instance.
    if (_sCornerPainter == null)
    {
      _sCornerPainter = new _CornerP();
    }

    return _sCornerPainter;
  }

  private static Painter _sCornerPainter;

  private class _CornerP extends AbstractPainter
  {
    public Dimension getMinimumSize(PaintContext ctx) 
    {
      return new Dimension(0,0);
    }

    public int getRepaintFlags(PaintContext ctx)
    {
      return 128;
    }

    public void paint(
      PaintContext ctx,
      Graphics     g,
      int          x,
      int          y,
      int          width,
      int          height)
    {
      Color oldColor = g.getColor();

      UIDefaults uidefaults = ctx.getPaintUIDefaults();

      // The far edges are inclusive. For x=0, y=0, width=10, height=10, right and bottom are both
      // 9, so the dark lines run along row 9 from column 1 and down column 9 from row 1.
      int bottom = y + height - 1;
      int right = x + width - 1;

      Color control = uidefaults.getColor(LookAndFeel.CONTROL);
      Color controlDarkShadow = uidefaults.getColor(
                                        LookAndFeel.NORMAL_INTENSITY);

      g.setColor(control);
      g.fillRect(x, y, width, height);
      g.setColor(controlDarkShadow);

      // always the same regardless of state of cell...
      g.drawLine(x + 1, bottom, right, bottom);

      g.drawLine(right, y + 1, right, bottom);

      int state = ctx.getPaintState();
      Object drawRaised = ctx.getPaintData(TableUI.KEY_DRAW_RAISED);
      // Paint data that is missing or not a Boolean counts as raised.
      boolean drawRaisedBool = true;
      if (drawRaised instanceof Boolean)
        drawRaisedBool = ((Boolean) drawRaised).booleanValue();

      // Raised look only when draw-raised holds and bit 4 of the paint state is clear. The two
      // single-pixel lines after the white edges set the far ends of those edges back to the
      // control color.
      if (drawRaisedBool && (state & 4) == 0)
      {
        g.setColor(Color.white);
        g.drawLine(x, y, x, bottom);
        g.drawLine(x, y, right, y);

        g.setColor(control);
        g.drawLine(right, y, right, y);
        g.drawLine(x, bottom, x, bottom);
      }
      else
      {
        // Flat look: the near edges blend into the fill. The two single dark pixels extend the
        // bottom and right lines to their full length.
        g.setColor(control);
        g.drawLine(x, y, x, bottom - 1);
        g.drawLine(x, y, right - 1, y);

        g.setColor(controlDarkShadow);
        g.drawLine(right, y, right, y);
        g.drawLine(x, bottom, x, bottom);
      }

      // Restores the caller's color so later painting with the same Graphics is unchanged.
      g.setColor(oldColor);
    }
  }
}
