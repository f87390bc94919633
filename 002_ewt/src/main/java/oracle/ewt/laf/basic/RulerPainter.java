package oracle.ewt.laf.basic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.graphics.GraphicUtils;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.ruler.Ruler;
import oracle.ewt.ruler.RulerStyle;

/**
 * Paints a ruler along one edge: a base line, ticks chosen from the RulerStyle, unit numbers
 * beside the major ticks and an optional marker line.
 */
public class RulerPainter extends AbstractPainter
{

  public RulerPainter(
    Ruler ruler)
  {
    _ruler = ruler;
  }

  public Dimension getMinimumSize(
    PaintContext context)
  {
    // The long side is left unconstrained with 0 so only the thickness, 20 pixels
    // before conversion to outer size, constrains the ruler.
    if (_ruler.isHorizontal() )
      return _ruler.convertInnerToOuterSize(0,_DEFAULT_SIZE);
    else
      return _ruler.convertInnerToOuterSize(_DEFAULT_SIZE,0);
  }

  /**
   * Paint the Ruler: the base line, the tick marks, the numbers and
   * the marker, if any.
   **/

  public void paint(
    PaintContext context,
    Graphics     g,
    int          left,
    int          top,
    int          right,
    int          bottom)
  {
    Dimension size      = _ruler.getInnerSize();
    boolean horizontal  = _ruler.isHorizontal();
    FontMetrics fm      = g.getFontMetrics();
    Color bgColor       = g.getColor();
    Color rulerFgColor  = _ruler.getRulerUI().getNumberColor(_ruler);
    Point canvasOrigin  = _ruler.getCanvasOrigin();
    int ascent = fm.getAscent()+fm.getLeading();

       //  Now the lines (ruler markings).
    g.setColor(bgColor);

       // for speed, we do the fill/draw line here, rather
       // than in helper functions
    if (horizontal)
    {
      int baseline = _ruler.getInnerOrigin().y + size.height - 1;
      g.drawLine(left, baseline, right, baseline);
    }
    else
    {
      int innerOrigin = _ruler.getInnerOrigin().x + size.width - 1;
      g.drawLine(innerOrigin, top, innerOrigin, bottom);
    }


       // we add the width of a 3-character string
       // (plus the number gap) to the max so we can reliably paint
       // the number beyond the last tick in the maximum region 
    int max;
    int tickwidth;
     
    if (horizontal)
    {
      // Canvas positions run from -canvasOrigin to -canvasOrigin plus the visible length, so
      // scrolling shifts which units are drawn.
      max = -canvasOrigin.x + size.width;
      tickwidth = size.height;
    }
    else
    {
      tickwidth = size.width;
      max = -canvasOrigin.y + size.height;
    }  

    int dummyWidth = fm.stringWidth("888");
    max += _NUMBERGAP + dummyWidth;

    RulerStyle style = _ruler.getRulerStyle();
    // With no tick styles there is nothing to scale by, and getTick(0) below would fail.
    if (style.getTickCount()==0) return;
    double pixelsPerTick = style.getPixelsPerTick();
    // Tick 0's frequency defines a unit: with 50 pixels per tick and frequency 10, a unit is 5
    // pixels.
    double pixelsPerUnit = pixelsPerTick
                         / style.getTick(0).getFrequency();

    int min = (horizontal? -canvasOrigin.x : -canvasOrigin.y);
    // Starting one number width before the visible start lets a number whose tick is just off
    // screen still show its tail.
    min -= _NUMBERGAP + dummyWidth;
       //  Start drawing at the unit nearest to the min.

    int numTicks = style.getTickCount();
    // The min / pixelsPerUnit step assumes a nonzero pixelsPerUnit; a zero there makes the loop
    // start unbounded.
    int i = (int) Math.round(min / pixelsPerUnit);
    while (true)
    {
      int l = (int) Math.round(pixelsPerUnit * i);
      if (l > max)
        break;

         // which line is this?
      int infoIdx = 0;
      int lineLength = 0;
      // The first tick style whose frequency divides i wins, so styles are expected from coarsest
      // to finest.
      while (infoIdx < numTicks)
      {
        int factor = style.getTick(infoIdx).getFrequency();
        // Ticks closer than 3 pixels are skipped so dense styles do not merge into a solid bar at
        // low zoom.
        if ((i % factor == 0) && (pixelsPerUnit * factor >= _MINIMUMTICKGAP))
        {
          lineLength = tickwidth;
          lineLength *= style.getTick(infoIdx).getSize();
          // Tick size is a percentage of the ruler thickness: size 50 on a 20 pixel ruler gives a
          // 10 pixel line.
          lineLength /= 100;
          break;
        }
        infoIdx++;
      }

      if (lineLength > 0)
      {
        g.setColor(bgColor);
        if (horizontal)
        {
          g.drawLine(l, size.height - lineLength - 1, l, size.height - 1);
        }
        else
        {
          g.drawLine(size.width - lineLength - 1, l, size.width - 1, l);
        }
      }

      int factor0 = style.getTick(0).getFrequency();
      if ( (_ruler.getShowNumbers()) &&
           (i % factor0 == 0) &&
           (pixelsPerUnit * factor0 >= _MINIMUMTICKGAP))
      {
        // Numbers count in tick-0 units, so with frequency 10 unit 30 is labelled "3".
        String n = IntegerUtils.getString(i / factor0);
        int x;
        int y;
        if (horizontal)
        {
          x = l + _NUMBERGAP;
          y = ascent;
        }
        else
        {
          x = _NUMBERGAP;
          y = l + ascent;
        }

        g.setColor(rulerFgColor);
        GraphicUtils.drawString(g, n, x, y);
      }

      i++;
    }  
       // Finally, the marker if appropriate
    int markerPosition = _ruler.getMarkerPosition();
    // -1 means no marker is shown.
    if (markerPosition == -1) return;

    g.setColor(rulerFgColor);
    if (horizontal)
    {
         g.drawLine(markerPosition, 0, markerPosition, bottom);
    }
    else
    {
         g.drawLine(0, markerPosition, right, markerPosition);
    }
  }

    private static final int    _NUMBERGAP        =   2;
    private static final int    _MINIMUMTICKGAP   =   3;
    private static final int    _DEFAULT_SIZE       = 20;
    private              Ruler  _ruler;                     //  The Ruler owning this painter
}
