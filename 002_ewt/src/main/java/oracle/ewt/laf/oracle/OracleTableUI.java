/*
 * Configures a SpreadTable's headers, grid corners and margins for this look and feel, mirroring
 * the layout when the actual reading direction is 1. installUI sets the table border, then updates
 * only the headers that are visible and present. It sets the grid's rounded-corner flags from
 * which headers are shown, and finally reads those flags back to size the grid's scroll insets.
 * getCornerPainter picks one of two corner painters from the same reading direction test.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TableUI;
import oracle.ewt.table.SpreadTable;

/**
 * OracleTableUI is Oracle's implementation of TableUI.
 */
public class OracleTableUI extends OracleComponentUI
  implements TableUI
{
  public OracleTableUI(LWComponent c)
  {
    super(c);
  }

  public void  installUI(LWComponent lwTable)
  {
    SpreadTable table = (SpreadTable)lwTable;
    
    // Check for RTL text direction
    boolean isRightToLeft =
      (lwTable.getActualReadingDirection() == 1);

    // Install some border painters
    table.setBorderPainter(getDefaultBorderPainter(lwTable));

    // Configure the row and column headers as appropriate
    boolean hasColHdr = table.isColumnHeaderVisible();
    boolean hasRowHdr = table.isRowHeaderVisible();

    // Configure the row header
    Header header = table.getRowHeader();
    // A header is reconfigured only when it is both visible and present. Otherwise it keeps its
    // current edges and insets.
    if ((hasRowHdr) && (header != null))
    {
      header.setBorderPainter(null);
      // With reading direction 1, the exposed edge is the first one. Otherwise it is the last.
      // Only a first edge gets the 2-pixel top inset on the next step.
      if (isRightToLeft)
      {
        header.setFirstEdge(!hasColHdr);
        header.setLastEdge(false);
      }
      else
      {
        header.setLastEdge(!hasColHdr);
        header.setFirstEdge(false);
      }
      header.setVScrollInsets((header.isFirstEdge() ? 2 : 0), 0);
    }

    // Configure the column header
    header = table.getColumnHeader();
    if ((hasColHdr) && (header != null))
    {
      header.setBorderPainter(null);
      if (isRightToLeft)
      {
        header.setFirstEdge(!hasRowHdr);
        header.setLastEdge(false);
      }
      else
      {
        header.setLastEdge(!hasRowHdr);
        header.setFirstEdge(false);
      }
      header.setHScrollInsets((header.isFirstEdge() ? 2 : 0), 0);
    }
    
    // Get the grid
    Grid grid = table.getGrid();

    // Set the grid to draw a border
    grid.setOverlayBorderVisible(true);

    // Set the grid's rounded corners according to the visible headers
    if (isRightToLeft)
    {
      grid.setUpperLeft(!hasColHdr & !hasRowHdr);
      grid.setUpperRight(!hasColHdr);
      grid.setLowerLeft(true);
      grid.setLowerRight(!hasRowHdr);
    }
    else
    {
      // In the default direction, the lower right corner is always rounded, the upper left is
      // rounded when there is no column header, the lower left when there is no row header, and
      // the upper right only when there are no headers at all.
      grid.setUpperRight(!hasColHdr & !hasRowHdr);
      grid.setUpperLeft(!hasColHdr);
      grid.setLowerRight(true);
      grid.setLowerLeft(!hasRowHdr);
    }

    grid.setBorderPainter(null);

    // Set margins for the grid
    int left = 
      (grid.isUpperLeft() | grid.isLowerLeft() ? 2 : 1);
    // The flags are read back after they are set. With both headers shown in the default
    // direction, only the lower right corner is rounded, which gives left 1, top 1, bottom 2 and
    // right 2.
    int top = 
      (grid.isUpperLeft() | grid.isUpperRight() ? 2 : 1);
    int bottom = 
      (grid.isLowerLeft() | grid.isLowerRight() ? 2 : 1);
    grid.setHScrollInsets(
      left, (grid.isUpperRight() | grid.isLowerRight() ? 2 : 1));
    grid.setVScrollInsets(top, bottom);
  }

  public Painter getCornerPainter(LWComponent lwTable)
  {
    boolean isRightToLeft =
      (lwTable.getActualReadingDirection() == 1);
    
    // Reading direction 1 selects corner painter 0, and any other direction selects 1.
    return OracleCornerPainter.getPainter((isRightToLeft) 
      ? 0 
      : 1);
  }

  public BorderPainter getDefaultBorderPainter(LWComponent lwTable)
  {
    return OracleUIUtils.getWideInsetBorderPainter(); 
  }
}
