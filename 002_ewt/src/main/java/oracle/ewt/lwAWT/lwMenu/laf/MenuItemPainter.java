/*
 * Paints a menu item as five side-by-side columns: state, image, label, accelerator and submenu
 * marker, each drawn by its own painter. Null painters are replaced by NullPainter.getPainter(),
 * so every slot can be called without null checks. Column widths come from MenuItemConstraints
 * stored in the paint context under "constraints", or, when that is absent, from each painter's
 * minimum width. The row height is the tallest minimum height. paint places the columns in order
 * when the reading direction is 1 and in reverse otherwise, centering each painter's preferred
 * height vertically.
 */
package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.Dimension;
import java.awt.Graphics;

import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MenuItemUI;

/**
 * A painter of regular menuitems
 *
 */

public class MenuItemPainter extends AbstractPainter
{
  public MenuItemPainter(Painter state,
                         Painter image,
                         Painter label,
                         Painter accelerator,
                         Painter submenu)
  {
    // The array slot for each column is fixed by the index constants, and the loops below visit
    // slots in that order.
    _painters[_STATE] = _getNonNullPainter(state);
    _painters[_IMAGE] = _getNonNullPainter(image);
    _painters[_LABEL] = _getNonNullPainter(label);
    _painters[_ACCELERATOR] = _getNonNullPainter(accelerator);
    _painters[_SUBMENU] = _getNonNullPainter(submenu);
  }

  /** FOR INTERNAL USE ONLY. */
  public MenuItemUI.MenuItemConstraints getConstraints(PaintContext context)
  {
    // Each column keeps its own minimum width, while the height is the largest of the five;
    // heights 16, 16, 14, 12 and 8 give 16.
    Dimension d1 = _painters[_STATE].getMinimumSize(context);
    Dimension d2 = _painters[_IMAGE].getMinimumSize(context);
    Dimension d3 = _painters[_LABEL].getMinimumSize(context);
    Dimension d4 = _painters[_ACCELERATOR].getMinimumSize(context);
    Dimension d5 = _painters[_SUBMENU].getMinimumSize(context);

    return new MenuItemUI.MenuItemConstraints(d1.width,
                                              d2.width,
                                              d3.width,
                                              d4.width,
                                              d5.width,
                                              Math.max(Math.max(Math.max(Math.max(d1.height,
                                                                                  d2.height),
                                                                         d3.height),
                                                                d4.height),
                                                       d5.height));
  }

  public Dimension getMinimumSize(PaintContext context)
  {
    int width = 0;
    int height = 0;

    // When the context carries constraints, their summed widths are used, so the reported size
    // matches the widths paint will use.
    MenuItemUI.MenuItemConstraints constraints = (MenuItemUI.MenuItemConstraints)context.getPaintData("constraints");

    if (constraints != null)
    {
      width = constraints.state + constraints.image + constraints.label + constraints.accelerator + constraints.submenu;
      height = constraints.height;
    }
    else
    {
      // Without constraints, the widths add up and the tallest height wins; widths 16, 20, 50, 30
      // and 10 give 126.
      for (int i = 0; i < _painters.length; i++)
      {
        Dimension d = _painters[i].getMinimumSize(context);

        if (d.height > height)
          height = d.height;

        width += d.width;
      }
    }

    return new Dimension(width, height);
  }

  public boolean isTransparent(PaintContext context)
  {
    // Always transparent, since this painter draws no background of its own.
    return true;
  }

  /**
   * A flag is set if any of the five painters sets it.
   */
  public int getRepaintFlags(PaintContext context)
  {
    int flags = 0;

    for (int i = 0; i < _painters.length; i++)
    {
      flags |= _painters[i].getRepaintFlags(context);
    }

    return flags;
  }

  public int getInvalidateFlags(PaintContext context)
  {
    int flags = 0;

    for (int i = 0; i < _painters.length; i++)
    {
      flags |= _painters[i].getInvalidateFlags(context);
    }

    return flags;
  }

  public void paint(PaintContext context,
                    Graphics g,
                    int x, int y,
                    int width, int height)
  {
    MenuItemUI.MenuItemConstraints constraints = (MenuItemUI.MenuItemConstraints)context.getPaintData("constraints");

    if (constraints == null)
    {
      // Constraints are recomputed from the painters on each call when the context has none.
      constraints = getConstraints(context);
    }

    // reading direction 1 is left-to-right
    if (context.getReadingDirection() == 1)
    {
      // x advances by each column's width; with a state column of 16 and an image column of 20,
      // the label starts at x + 36.
      _paint(context, g, _painters[_STATE], x, y, constraints.state, height);
      x += constraints.state;

      _paint(context, g, _painters[_IMAGE], x, y, constraints.image, height);
      x += constraints.image;

      _paint(context, g, _painters[_LABEL], x, y, constraints.label, height);
      x += constraints.label;

      _paint(context, g, _painters[_ACCELERATOR], x, y, constraints.accelerator, height);
      x += constraints.accelerator;

      _paint(context, g, _painters[_SUBMENU], x, y, constraints.submenu, height);
    }
    else
    {
      // The other reading direction reverses the order, putting the submenu marker at the left
      // edge and the state column at the right.
      _paint(context, g, _painters[_SUBMENU], x, y, constraints.submenu, height);
      x += constraints.submenu;

      _paint(context, g, _painters[_ACCELERATOR], x, y, constraints.accelerator, height);
      x += constraints.accelerator;

      _paint(context, g, _painters[_LABEL], x, y, constraints.label, height);
      x += constraints.label;

      _paint(context, g, _painters[_IMAGE], x, y, constraints.image, height);
      x += constraints.image;

      _paint(context, g, _painters[_STATE], x, y, constraints.state, height);
    }
  }

  /**
   * Substitutes NullPainter.getPainter() so constructor arguments may be null.
   */
  private Painter _getNonNullPainter(Painter painter)
  {
    if (painter == null)
    {
      painter = NullPainter.getPainter();
    }

    return painter;
  }

  private void _paint(PaintContext context,
                      Graphics g,
                      Painter painter,
                      int x, int y,
                      int width, int height)
  {
    // The preferred height, not the minimum, is centered: a row of 20 with a painter 12 tall
    // shifts y down by 4.
    Dimension size = painter.getPreferredSize(context);
    int vcenter = height;

    // A painter taller than the row is drawn from the top at its own height, not shrunk to fit.
    if (size.height < vcenter)
    {
      y += ((height - size.height) / 2);
    }

    painter.paint(context, g, x, y, width, size.height);
  }

  /**
   * Indexed by the constants below: state, image, label, accelerator, submenu.
   */
  private Painter[] _painters = new Painter[5];

  private static final int _STATE       = 0;
  private static final int _IMAGE       = 1;
  private static final int _LABEL       = 2;
  private static final int _ACCELERATOR = 3;
  private static final int _SUBMENU     = 4;
}
