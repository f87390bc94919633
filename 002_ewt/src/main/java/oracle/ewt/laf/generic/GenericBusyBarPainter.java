/*
 * Paints one square frame of an animated busy indicator, cut from a vertical strip image made of
 * stacked square cells. The strip is loaded once, on the first paint or size query, and its width
 * is taken as the cell size; the cached image, cell size and cell count are static, so every
 * instance shares them. The "State" paint data picks which frame to draw, wrapping around the cell
 * count.
 */
package oracle.ewt.laf.generic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;

/**
 * Generic LookAndFeel painter for the BusyBar component.
 * 
 */
public class GenericBusyBarPainter extends AbstractPainter
{
  public void paint(
    PaintContext context,
    Graphics     g,
    int          x1,
    int          y1,
    int          x2,
    int          y2)
  {
    // The "State" paint data must hold an Integer for this cast to succeed.
    int state = ((Integer) context.getPaintData("State")).intValue();

    Image busyStrip    = _getBusyStrip(context);
    // For example, a strip 16 wide and 96 tall gives 6 cells, and state 8 paints cell 2, using
    // source rows 32 through 48.
    int   cellToPaint  = state % _sNumCells;

    g.drawImage(busyStrip,
                x1, y1, x1 + _sCellSize, y1 + _sCellSize,
                0, cellToPaint * _sCellSize,_sCellSize, (cellToPaint + 1) * _sCellSize,
                context.getImageObserver());
  }

  public Dimension getMinimumSize(
    PaintContext context)
  {
    // The strip is loaded here so that the cell size is known before layout asks for the size.
    _getBusyStrip(context);
    return new Dimension(_sCellSize, _sCellSize);
  }

  /**
   * This painter has no repaint flags.
   * @param context 
   * @return 0
   */
  public int getRepaintFlags(
    PaintContext context)
  {
    return 0;
  }

  //*********************************************************************
  //                          Internal Methods.
  //*********************************************************************

  private static Image _getBusyStrip(
    PaintContext context)
  {
    if (_sBusyStrip == null)
    {
      Image image = context.getPaintUIDefaults().getImage("BusyBar.stripImage");

         // wait for the image to finish loading
      ImageUtils.loadImage(image);

      ImageObserver observer = context.getImageObserver();
      _sCellSize = image.getWidth(observer);
      _sNumCells = image.getHeight(observer)/_sCellSize;
      _sBusyStrip = image;
    }

    return _sBusyStrip;
  }

  private static int      _sNumCells;
  private static int      _sCellSize;
  private static Image    _sBusyStrip;
}
