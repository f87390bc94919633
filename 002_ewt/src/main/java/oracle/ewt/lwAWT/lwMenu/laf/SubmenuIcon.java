package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

/**
 * A painter to draw the icon which indicates that a cascading menu item can be
 * opened. This class follows the singleton pattern; only one instance of this
 * class is created, and the getInstance method returns that single instance.
 * This allows us to create a simple class that can be installed into painted
 * components as an icon.
 */
public class SubmenuIcon extends AbstractPainter
{
  /**
   * Returns the singleton instance of this class.
   *
   * @return the singleton instance of this painter
   */
  public static Painter getInstance()
  {
    // Created on the first call; every later call returns that same instance.
    if (_sPainter==null)
      _sPainter = new SubmenuIcon();
    return _sPainter;
  }


  /** Create the submenu icon. */
  private SubmenuIcon()
  {
  }


  public Dimension getMinimumSize(PaintContext context)
  {
    // 5 by 9 covers the arrow's points: x runs from 0 to 4 and y from 0 to 8.
    return new Dimension(5,9);
  }


  public int getRepaintFlags(PaintContext context)
  {
    return 0;
  }


  public Dimension getSize(PaintContext context,
                           int width,
                           int height)
  {
    // The offered width and height are ignored, so the icon never stretches.
    return getMinimumSize(context);
  }

  /**
   * Paints the icon at its minimum size.  Like normal components, the icon
   * can draw itself starting at offsets other than (0,0).
   *
   * @param context The "painter context" of this instance.
   * @param g The Graphics to draw with
   * @param x The x location of the rectangle to draw the icon in
   * @param y The y location of the rectangle to draw the icon in
   * @param width The width to draw in
   * @param height The height to draw in
   * @see java.awt.Graphics
   */
  public void paint(PaintContext context,
                    Graphics g,
                    int x,
                    int y,
                    int width,
                    int height)
  {
    int[] xpos = new int[3];
    int[] ypos = new int[3];

    //This is the actual arrow; reading direction 1 is left-to-right
    if (context.getReadingDirection() == 1)
    {
      // Left-to-right: base on column x from y to y+8, tip at (x+4, y+4), pointing right.
      xpos[0] = x;   ypos[0] =   y;
      xpos[1] = x+4; ypos[1] = y+4;
      xpos[2] = x;   ypos[2] = y+8;
    }
    else
    {
      // Any direction other than 1 draws the mirror image: base on column x+4, tip at (x, y+4),
      // pointing left.
      xpos[0] = x+4; ypos[0] =   y;
      xpos[1] = x+4; ypos[1] = y+8;
      xpos[2] = x;   ypos[2] = y+4;
    }


    g.fillPolygon(xpos, ypos, 3);

  }

  /*
   ****************************************************************************
   private
   ****************************************************************************
   */

  // The only instance of this class.
  private static Painter _sPainter;
}
