package oracle.ewt.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;
import oracle.ewt.layout.DirectionalLayout;

//
// LayoutManager for the Grid & Header components used within a SpreadTable
//
final class TableLayoutManager
  implements LayoutManager,
             DirectionalLayout
{
  /**
   * Components are registered by the names "grid", "rowHeader" and "columnHeader"; any other name
   * is ignored.
   */
  TableLayoutManager()
  {
  }

  public void addLayoutComponent(String name, Component comp)
  {
    // A null name throws here, since equals is called on it.
    if(name.equals("grid"))
      _grid = (Grid)comp;
    else if(name.equals("rowHeader"))
      _rowHeader = (Header)comp;
    else if(name.equals("columnHeader"))
      _columnHeader = (Header)comp;
  }

  public void removeLayoutComponent(Component comp)
  {
    if(comp == _grid)
      _grid = null;
    else if(comp == _rowHeader)
      _rowHeader = null;
    else if(comp == _columnHeader)
      _columnHeader = null;
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    // Preferred and minimum sizes both come from the SpreadTable itself, so the parent must be a
    // SpreadTable.
    return(((SpreadTable)parent).getPreferredSize());
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return(preferredLayoutSize(parent));
  }

  /**
   * Lays out the Grid and Headers of a SpreadTable within its inner bounds:
   * the column header runs across the top, the row header sits on the left
   * for reading direction 1 and on the right otherwise, and the grid takes
   * the remaining area.
   */

  public void layoutContainer(Container parent)
  {
    final SpreadTable tbl = (SpreadTable)parent;

    boolean horizontalMirror =
                (tbl.getActualReadingDirection() == 1);

    Dimension tblSize = tbl.getInnerSize();

    // An empty inner area leaves every child at its previous bounds.
    if((tblSize.width == 0) || (tblSize.height == 0)) return;

    // Hidden headers take no space, so their sizes count as 0 in the grid's bounds.
    int rowHeaderWidth = tbl.isRowHeaderVisible() ? tbl.getRowHeaderWidth() : 0;
    int columnHeaderHeight = tbl.isColumnHeaderVisible() ? tbl.getColumnHeaderHeight() : 0;
    // Set initial grid bounds
    Point innerOrigin = tbl.getInnerOrigin();
    int originX = innerOrigin.x;
    int originY = innerOrigin.y;

    // Layout the row header
    if(tbl.isRowHeaderVisible())
    {
      _rowHeader.setVisible(true);
      // Reading direction 1 puts the row header at the left edge, otherwise at the right edge. For
      // example with an inner width of 500, a header width of 40 and origin x 0, it starts at x
      // 460.
      int x = horizontalMirror ?
                  innerOrigin.x :
                  tblSize.width - rowHeaderWidth + innerOrigin.x;

      if(tbl.isColumnHeaderVisible())
      {
        // Below a visible column header, the row header starts after it and is shortened by its
        // height.
        _rowHeader.setBounds(x, columnHeaderHeight + innerOrigin.y,
                             rowHeaderWidth, tblSize.height - columnHeaderHeight);
      }
      else
      {
        _rowHeader.setBounds(x, innerOrigin.y, rowHeaderWidth, tblSize.height);
      }

      // Adjust grid bounds
      if (horizontalMirror)
        originX += rowHeaderWidth;
    }
    else
      if (_rowHeader != null)_rowHeader.setVisible(false); // hide the row header.

    // layout the column header.
    if(tbl.isColumnHeaderVisible())
    {
      _columnHeader.setVisible(true);
      if(tbl.isRowHeaderVisible())
      {
        // The column header spans everything but the row header's width and sits beside it on the
        // opposite side.
        int x = horizontalMirror ?
                         rowHeaderWidth + innerOrigin.x :
                         innerOrigin.x;

        _columnHeader.setBounds( x,
                                 innerOrigin.y,
                                 tblSize.width - rowHeaderWidth,
                                 columnHeaderHeight );
      }
      else
      {
        _columnHeader.setBounds(innerOrigin.x,
                                innerOrigin.y,
                                tblSize.width,
                                columnHeaderHeight);
      }
      // Adjust grid bounds
      originY += columnHeaderHeight;
    }
    else
      if (_columnHeader != null) _columnHeader.setVisible(false); // hide the column header.

    // The grid bounds below use the table size minus header sizes, not gridWidth.
    int gridWidth = tblSize.width - originX + 1;
    if (!horizontalMirror && tbl.isRowHeaderVisible())
      gridWidth -= rowHeaderWidth;


    // Finally, layout the grid
    _grid.setBounds(originX, originY,
                    tblSize.width - rowHeaderWidth,
                    tblSize.height - columnHeaderHeight);



  }

  Grid   _grid;
  Header _rowHeader;
  Header _columnHeader;
}
