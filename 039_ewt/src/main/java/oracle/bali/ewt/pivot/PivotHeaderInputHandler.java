package oracle.bali.ewt.pivot;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.NullInputHandler;
import oracle.bali.ewt.grid.ProxyInputHandler;
import oracle.bali.ewt.grid.bigCell.AbstractBigCell;

//--------------------------------------------------------------------
// ----    CLASS
//--------------------------------------------------------------------
/**
 * This input handler for handles the events for a pivot header.  This
 * is usually attached to the grid that is inside a pivot header or a
 * scroll pane.
 */
public class PivotHeaderInputHandler extends ProxyInputHandler
{

  //*********************************************************************
  // ****    PUBLIC
  //*********************************************************************
  //--------------------------------------------------------------------
  // ----    CONSTRUCTORS
  //--------------------------------------------------------------------
  /**
   * Create a <code>PivotHeaderInputHandler</code> used to respond to
   * actions within the pivot header.
   */
  public PivotHeaderInputHandler()
  {
    super(NullInputHandler.getCellInputHandler());
  }

  //--------------------------------------------------------------------
  // ----    METHODS
  //--------------------------------------------------------------------
  /** 
   * The mouse exited a cell. 
   */ 
  public void mouseExited(MouseEvent e, 
                          Grid grid,
                          int column, 
                          int row)
  { 
    // reset the cursor to default
    grid.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * The mouse moved in a cell.
   */
  public void mouseMoved(MouseEvent e,
                         Grid grid, 
                         int column, 
                         int row)
  {

    // A handler earlier in the chain has already claimed this move, so the cursor is left as it
    // is.
    if (e.isConsumed())
      return;

    // This may be null when the grid sits in neither a PivotHeader nor a PivotScrollPaneView, and
    // the next call would then fail.
    PivotHeader header = getHeader(grid);
    AbstractPivotHeaderCell aphc = 
      header.getPivotHeaderCell(column, row);
    if (aphc != null)
    {
      // The drill hit test works in the big cell's own coordinates, so the grid-relative mouse
      // point is mapped into the spanning cell first.
      Point p = AbstractBigCell.convertPoint(grid, 
        aphc, column, row, e.getX(), e.getY());
      // The big cell's anchor column and row are used, not the grid cell under the mouse, because
      // the drill area belongs to the whole spanned cell.
      int cellColumn = aphc.getColumn();
      int cellRow    = aphc.getRow();

      Cursor oldCursor = grid.getCursor();
      Cursor newCursor;

      if(header.isDrill(
          cellColumn, cellRow, p.x, p.y))
      {
        // over the drill area, show the drill cursor
        newCursor = header.getDrillCursor(cellColumn, cellRow);         
      }
      else
        newCursor = Cursor.getDefaultCursor();
    
      // The cursor is set, and the move consumed, only when it changes, so the proxied handler
      // does not override a cursor that was just chosen.
      if (oldCursor != newCursor)
      {
        grid.setCursor(newCursor);
        e.consume();
      }
    }

    // A move that changed no cursor, or a move outside any header cell, still goes to the wrapped
    // handler.
    if (!e.isConsumed())
      super.mouseMoved(e, grid, column, row);
  }

  /**
   * The mouse pressed in a cell.
   */
  public void mousePressed(MouseEvent e, 
                           Grid grid, 
                           int column, 
                           int row)
  {
    if (e.isConsumed())
      return;

    // left button only
    boolean left = SwingUtilities.isLeftMouseButton(e);

    // Only a left press can drill or collapse; other buttons return without reaching the wrapped
    // handler.
    if (!left)
      return;

    PivotHeader header = getHeader(grid);
    AbstractPivotHeaderCell aphc = 
      header.getPivotHeaderCell(column, row);
    if (aphc != null)
    {
      // Drilling takes priority: a cell that can drill is never treated as collapsable, so one
      // press never fires both requests.
      boolean drillable     = header.isDrillable(column, row);
      boolean collapsable   = drillable?false:
        header.isCollapsable(column, row);
      Point p = AbstractBigCell.convertPoint(grid, aphc, 
                                             column, row, 
                                             e.getX(), e.getY());
      // The press acts only inside the drill area, tested with the anchor cell's coordinates like
      // mouseMoved; a press elsewhere in the cell falls through.
      if ((drillable || collapsable) && header.isDrill(
        aphc.getColumn(), aphc.getRow(), p.x, p.y))
      {
        // The request is fired with the grid cell under the mouse, not the anchor cell used for
        // the hit test.
        if (drillable)
          header.fireHeaderCellDrillRequest(column, row);
        else
          header.fireCollapse(column, row);
        e.consume();
      }
    }

    // A press that drilled or collapsed is consumed so the wrapped cell handler does not also
    // select or edit.
    if (!e.isConsumed())
      super.mousePressed(e, grid, column, row);
  }

  /**
   * This event is handled to check for keyboard shortcuts to activate
   * the drilling either up or down on the cell.
   */
  public void keyPressed(KeyEvent e, 
                         Grid grid, 
                         int column, 
                         int row)
  {

    if (e.isConsumed())
      return;

    PivotHeader header = getHeader(grid);
    AbstractPivotHeaderCell aphc = 
      header.getPivotHeaderCell(column, row);
    if (aphc != null)
    {
      // As with the mouse, drillable wins, so Down and Up never both apply to one cell.
      boolean drillable     = header.isDrillable(column, row);
      boolean collapsable   = drillable?false:
        header.isCollapsable(column, row);
      // use control when the menu shortcut is the meta key, alt otherwise
      boolean controlOrAltDown = Toolkit.getDefaultToolkit()
      .getMenuShortcutKeyMask()
      == Event.META_MASK? e.isControlDown(): e.isAltDown();
      // Down drills and Up collapses, and only with the modifier held; plain arrows go to the
      // wrapped handler for navigation.
      if (drillable && controlOrAltDown && 
          e.getKeyCode() == KeyEvent.VK_DOWN)
      {
        header.fireHeaderCellDrillRequest(column, row);
        e.consume();
      }
      else
      if (collapsable & controlOrAltDown & 
          e.getKeyCode() == KeyEvent.VK_UP)
      {
        header.fireCollapse(column, row);
        e.consume();
      }
    }

    if (!e.isConsumed())
      super.keyPressed(e, grid, column, row);
  }

  //*********************************************************************
  // ****    PROTECTED
  //*********************************************************************
  //--------------------------------------------------------------------
  // ----    METHODS
  //--------------------------------------------------------------------
  /**
   * Get the header the handler is attached to.
   */
  protected PivotHeader getHeader(Grid grid)
  {
    // The grid is the direct child of either the header itself or a scroll pane view; any other
    // parent yields null.
    Component c = grid.getParent();
    PivotHeader header = null;
    if (c instanceof PivotHeader)
      header = (PivotHeader)c;
    else
    if (c instanceof PivotScrollPaneView)
    {
      PivotScrollPaneView view = (PivotScrollPaneView)c;
      PivotTable        table  = view.getPivotTable();
      // In a scroll pane, the header is found through the table by the view's orientation.
      header = table.getPivotHeader(view.getOrientation());
    }
    return header;
  }

}
