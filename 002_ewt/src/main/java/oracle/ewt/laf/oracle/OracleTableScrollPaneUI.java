/*
 * Configures a scroll box that holds a SpreadTable, so that only the scroll box draws an outer
 * border and the grid's rounded corners follow what surrounds them. installUI sets the scroll box
 * border. If the content is a SpreadTable, it clears the borders of the table and grid, works out
 * each grid corner from the visible headers and scroll bars, and uses one rounded fill for both
 * the table and the grid. It then reads the corner flags back from the grid to set the insets, and
 * sets the edge flags and insets of each header. The scroll bar visibility checked here is read
 * once, at install time.
 */
package oracle.ewt.laf.oracle;

import java.awt.Component;

import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;
import oracle.ewt.laf.basic.DisabledBGPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TableScrollPaneUI;
import oracle.ewt.table.SpreadTable;
import oracle.ewt.table.TableScrollBox;

/**
 * OracleTableScrollPaneUI is Oracle's implementation of TableScrollPaneUI.
 */
public class OracleTableScrollPaneUI extends OracleComponentUI
  implements TableScrollPaneUI
{
  public OracleTableScrollPaneUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Maps side positions 0 to 3 onto corner painters 2, 1, 3 and 0. Any other value gets the
   * NullPainter.
   */
  public Painter getCornerPainter(int sidePos)
  {
    if (sidePos == 0) {
        return OracleCornerPainter.getPainter(2);
    } else {
        if (sidePos == 1) {
            return OracleCornerPainter.getPainter(1);
        } else {
            if (sidePos == 2) {
                return OracleCornerPainter.getPainter(3);
            } else {
                if (sidePos == 3) {
                    return OracleCornerPainter.getPainter(0);
                } 
            }
        }
    }
    return NullPainter.getPainter();
  }

  public void  installUI(LWComponent scrollPane)
  {
    ((TableScrollBox)scrollPane).setBorderPainter(getDefaultBorderPainter(scrollPane));

    // Get the table
    SpreadTable table = null;
    {
      // Content that is not a SpreadTable, including null, leaves everything except the scroll box
      // border untouched.
      Component component = ((TableScrollBox)scrollPane).getContent();
      if (component instanceof SpreadTable)
        table = (SpreadTable)component;
    }

    // If we have a table, then configure ourself according to it
    if (table != null)
    {
      // The table and grid borders are cleared so the scroll box border is the only frame drawn.
      table.setBorderPainter(null);
        // Get the grid
      Grid grid = table.getGrid();
      grid.setBorderPainter(null);

      // Determine the corner states
      boolean ne, nw, sw, se;
      boolean hBarVisible = ((TableScrollBox)scrollPane).isHScrollbarVisible();
      boolean vBarVisible = ((TableScrollBox)scrollPane).isVScrollbarVisible();
      boolean rowHdrVisible = table.isRowHeaderVisible();
      boolean colHdrVisible = table.isColumnHeaderVisible();

      // We'll round this grid's upper left corner if
      // the table has no headers
      nw = !rowHdrVisible & !colHdrVisible;
      // A corner is rounded only when neither neighbour along its two sides is visible, so no
      // header or scroll bar meets it there. With no headers and no bars, all four corners are
      // rounded.
      ne = !colHdrVisible & !vBarVisible;
      sw = !rowHdrVisible & !hBarVisible;
      se = !hBarVisible & !vBarVisible;

      OracleRoundedPainter rp =
        new OracleRoundedPainter(nw, ne, sw, se);
      DisabledBGPainter dbgp = new DisabledBGPainter(rp);

      // The same DisabledBGPainter instance fills both the grid and the table, so their
      // backgrounds match.
      grid.setFill(dbgp);
      table.setFill(dbgp);
      grid.setUpperLeft(nw);
      grid.setUpperRight(ne);
      grid.setLowerLeft(sw);
      grid.setLowerRight(se);

      // Set margins for the grid
      int left = 
        (grid.isUpperLeft() | grid.isLowerLeft() ? 2 : 1);
      // The insets are computed from the flags just set on the grid, so these lines must come
      // after the setters. With only a row header visible and no bars, left gets 1 and top, bottom
      // and right get 2.
      int top = 
        (grid.isUpperLeft() | grid.isUpperRight() ? 2 : 1);
      int bottom = 
        (grid.isLowerLeft() | grid.isLowerRight() ? 2 : 1);
      grid.setHScrollInsets(
        left, (grid.isUpperRight() | grid.isLowerRight() ? 2 : 1));
      grid.setVScrollInsets(top, bottom);

      // Configure the column header
      Header header = table.getColumnHeader();
      if (header != null)
      {
        header.setBorderPainter(null);
        // The column header's first edge is exposed when there is no row header, and its last edge
        // when there is no vertical bar. Only exposed edges get the 2-pixel horizontal inset.
        header.setFirstEdge(!rowHdrVisible);
        header.setLastEdge(!vBarVisible);
        header.setHScrollInsets(
          (header.isFirstEdge() ? 2 : 0), (header.isLastEdge() ? 2 : 0));
      }

      // Configure the row header
      header = table.getRowHeader();
      if (header != null)
      {
        header.setBorderPainter(null);
        // The row header mirrors this, using the column header and the horizontal bar, and applies
        // vertical insets.
        header.setFirstEdge(!colHdrVisible);
        header.setLastEdge(!hBarVisible);
        header.setVScrollInsets(
          (header.isFirstEdge() ? 2 : 0), (header.isLastEdge() ? 2 : 0));
      }
    }
  }

  public BorderPainter getDefaultBorderPainter(LWComponent scrollPane)
  {
    return OracleTableScrollPainter.getBorderPainter(); 
  }
}
