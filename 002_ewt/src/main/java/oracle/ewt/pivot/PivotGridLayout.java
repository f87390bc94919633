package oracle.ewt.pivot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;
import oracle.ewt.layout.DirectionalLayout;
import oracle.ewt.table.SpreadTable;

/**
 * Places the row header, column header and grid inside a SpreadTable. In right-to-left order the
 * row header sits on the right edge.
 */
final class PivotGridLayout
  implements LayoutManager, DirectionalLayout
{
  // -------------------------------------------------------------------------
  // Start LayoutManager Interface ...
  // -------------------------------------------------------------------------

  public void addLayoutComponent(String aStr,
                                 Component aComp)
  {
    // Only these three names are recognised, and any other name is ignored.
    if (aStr.equals("grid"))
    {
      _grid = (Grid) aComp;
    }
    else if (aStr.equals("rowHeader"))
    {
      _rowHeader = (Header) aComp;
    }
    else if (aStr.equals("columnHeader"))
    {
      _columnHeader = (Header) aComp;
    }
  }

  public void removeLayoutComponent(Component aComp)
  {
    if (aComp == _grid)
    {
      _grid = null;
    }
    else if (aComp == _rowHeader)
    {
      _rowHeader = null;
    }
    else if (aComp == _columnHeader)
    {
      _columnHeader = null;
    }
  }

  public Dimension preferredLayoutSize(Container aContainer)
  {
    // The container must be a SpreadTable. The minimum size is the same as the preferred size.
    return ((SpreadTable) aContainer).getPreferredSize();
  }

  public Dimension minimumLayoutSize(Container aContainer)
  {
    return preferredLayoutSize(aContainer);
  }

  public void layoutContainer(Container aContainer)
  {
    SpreadTable lTable = (SpreadTable) aContainer;

    // reading direction 1 is left to right
    boolean isLTR = lTable.getActualReadingDirection() == 1;

    // With a zero width or height, the child bounds are left as they were.
    Dimension lSize = lTable.getInnerSize();

    // If we're empty, then there's really nothing to do ...
    if (lSize.width == 0 ||
        lSize.height == 0)
    {
      return;
    }

    // Get the default height and width of the headers...
    int rowHeaderWidth = lTable.getRowHeaderWidth();
    int columnHeaderHeight = lTable.getColumnHeaderHeight();

    // Where do we start positioning our components...
    Point lOrigin = lTable.getInnerOrigin();
    int lX = lOrigin.x;
    int lY = lOrigin.y;

    // Get the row header size...
    if (lTable.isRowHeaderVisible())
    {
      // The header field must be set whenever the table reports this header visible.
      _rowHeader.setVisible(true);
      // In right-to-left order the row header hugs the right edge. Width 500, header 80 and origin
      // x 2 give x=422.
      int x = isLTR ? lOrigin.x : lSize.width - rowHeaderWidth + lOrigin.x;
      _rowHeader.setBounds(x, columnHeaderHeight + lOrigin.y,
                           rowHeaderWidth,
                           lSize.height - columnHeaderHeight);
    }
    else
    {
      if (_rowHeader != null)
        _rowHeader.setVisible(false);
    }

    // Get the column header size.
    if (lTable.isColumnHeaderVisible())
    {
      _columnHeader.setVisible(true);
      // The column header covers the width beside the row header. It starts after the row header
      // in left-to-right order, and at the origin otherwise.
      int x = isLTR ? rowHeaderWidth + lOrigin.x : lOrigin.x;
      _columnHeader.setBounds(x,
                              lOrigin.y,
                              lSize.width - rowHeaderWidth,
                              columnHeaderHeight);
    }
    else
    {
      if (_columnHeader != null)
        _columnHeader.setVisible(false);
    }

    // Set the grid's size...
    lX = isLTR ? lX + rowHeaderWidth : lX;
    lY += columnHeaderHeight;

    // lX is an absolute x here, so the width uses its offset from the origin. Width 500 and a
    // row header of 80 give 421 in left-to-right order. In right-to-left order the visible row
    // header's width comes off instead.
    int gridWidth = lSize.width - (lX - lOrigin.x) + 1;
    if (!isLTR && lTable.isRowHeaderVisible())
    {
      gridWidth -= rowHeaderWidth;
    }
    // The height works the same way, from lY's offset from the origin.
    _grid.setBounds(lX, lY, gridWidth, lSize.height - (lY - lOrigin.y) + 1);
  }

  Grid _grid;
  Header _rowHeader;
  Header _columnHeader;
} // PivotGridLayout
// End of File
