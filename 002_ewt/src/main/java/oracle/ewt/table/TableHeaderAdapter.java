/*
 * Translates one header's select, move, resize, scroll and focus callbacks into the owning table's
 * column events when the header is horizontal, and into row events otherwise. Each selecting,
 * deselecting, moving, resizing and scrolling callback fires a cancelable table event and cancels
 * the header event when that call returns true. Each matching completed callback first applies the
 * change to the table's grid and then fires the notification. Item sizes and visible indexes are
 * read back from the header given at construction.
 */
package oracle.ewt.table;

import oracle.ewt.event.Cancelable;
import oracle.ewt.grid.Cell;
import oracle.ewt.grid.Grid;
import oracle.ewt.grid.GridSelection;
import oracle.ewt.header.Header;
import oracle.ewt.header.HeaderEvent;
import oracle.ewt.header.HeaderFocusListener;
import oracle.ewt.header.HeaderMoveListener;
import oracle.ewt.header.HeaderResizeListener;
import oracle.ewt.header.HeaderScrollListener;
import oracle.ewt.header.HeaderSelectListener;

/*
 * Listens to one header of a SpreadTable and translates its events
 * into the table's row or column events.
 */
final class TableHeaderAdapter
  implements HeaderSelectListener,
             HeaderMoveListener,
             HeaderResizeListener,
             HeaderScrollListener,
             HeaderFocusListener
{
  //
  // You must inform us of which Header generated the event.
  //
  public TableHeaderAdapter(SpreadTable t, Header h)
  {
    _table = t;
    _header = h;
  }

  //
  // HeaderSelectListener interface
  //

  public void itemSelecting(HeaderEvent e)
  {
    boolean status;
    if(_header.isHorizontal())
     status = _table.fireCancelableColumnEvent(
                      2009, e.getHeaderItem());
    else
     status = _table.fireCancelableRowEvent(
                      2005, e.getHeaderItem());

    // The cast requires the header event to implement Cancelable; a true result from the table
    // vetoes the header's change.
    if(status) ((Cancelable)e).cancel();
  }

  public void itemSelected(HeaderEvent e)
  {

    Grid grid = _table.getGrid();

    GridSelection selection = grid.getGridSelection();

    int offset = e.getHeaderItem();

    // Repaints stay frozen until the selection change and its notification finish, so the grid
    // redraws once rather than mid-update.
    grid.freezeRepaints();

    // A pending cell edit is committed before the selection changes, so the edit is not left open
    // across the change.
    grid.commitCellEdit();

    if(_header.isHorizontal())
    {
      selection.setColumnSelected(offset, true);

      _table.fireColumnEvent(2010, offset);
    }
    else
    {
      selection.setRowSelected(offset, true);

      _table.fireRowEvent(
                      2006, offset);
    }

    grid.unfreezeRepaints();
  }

  public void itemDeselecting(HeaderEvent e)
  {
    boolean status;
    int offset = e.getHeaderItem();
    if(_header.isHorizontal())
      status  = _table.fireCancelableColumnEvent(
                  2011, offset);
    else
      status  = _table.fireCancelableRowEvent(
                  2007, offset);
    if(status) ((Cancelable)e).cancel();
  }

  public void itemDeselected(HeaderEvent e)
  {
    Grid grid = _table.getGrid();

    GridSelection selection = grid.getGridSelection();

    int offset = e.getHeaderItem();

    // Unlike selection, no cell edit is committed before a deselection.
    grid.freezeRepaints();

    if(_header.isHorizontal())
    {
      selection.setColumnSelected(offset, false);

      _table.fireColumnEvent(
                   2012, offset);
    }
    else
    {
      selection.setRowSelected(offset, false);

      _table.fireRowEvent(
                   2008, offset);
    }

    grid.unfreezeRepaints();
  }

  //
  // HeaderMoveListener interface
  //
  public void itemMoving(HeaderEvent e)
  {
    boolean status;
    int offset = e.getHeaderItem();

    if(_header.isHorizontal())
      status = _table.fireCancelableColumnEvent(
                     2023, offset);
    else
      status = _table.fireCancelableRowEvent(
                     2025, offset);

   if(status) ((Cancelable)e).cancel();
  }

  public void itemMoved(HeaderEvent e)
  {
    // Any open cell edit is committed before the grid reorders its rows or columns.
    _table.getGrid().commitCellEdit();

    int offset = e.getHeaderItem();

    // The header has already moved the item, so its new visible index is read back from the header
    // and copied to the grid, keeping both in the same order.
    int visualIndex = _header.getItemVisibleIndex(offset);

    if(_header.isHorizontal())
    {
      _table.getGrid().setColumnVisibleIndex(offset, visualIndex);

      _table.fireColumnEvent(
          2024, offset);
    }
    else
    {
      _table.getGrid().setRowVisibleIndex(offset, visualIndex);

      _table.fireRowEvent(
           2026, offset);
    }
  }

  //
  // HeaderResizeListener Interface
  //
  public void itemResizing(HeaderEvent e)
  {
    boolean status;
    int offset = e.getHeaderItem();

    if(_header.isHorizontal())
      status = _table.fireCancelableColumnEvent(
                     2013, offset);
    else
      status = _table.fireCancelableRowEvent(
                     2015, offset);

    if(status) ((Cancelable)e).cancel();
  }

  public void itemResized(HeaderEvent e)
  {
    int offset = e.getHeaderItem();

    // The header's item size includes the separator line, which the grid does not count in a
    // column width or row height.
    int width = _header.getItemSize(offset);

    _table.freezeRepaints();

    // The finally block unfreezes repaints even if setting the size or a listener throws.
    try
    {
      if(_header.isHorizontal())
      {
        // Example: a header item 80 pixels wide with a vertical separator of 1 gives a grid column
        // width of 79.
        width = width - _table.getVerticalSeparatorSize();

        _table.getGrid().setColumnWidth(offset, width);

        _table.fireColumnEvent(
              2014, offset);
      }
      else
      {
        width = width - _table.getHorizontalSeparatorSize();

        _table.getGrid().setRowHeight(offset, width);

        _table.fireRowEvent(
                    2016, offset);
      }
    }
    finally
    {
      _table.unfreezeRepaints();
    }

  }

  //
  // HeaderScrollListener Interface
  //
  public void itemScrolling(HeaderEvent e)
  {
    boolean status;

    int offset = e.getHeaderItem();

    if(_header.isHorizontal())
      status   = _table.fireCancelableColumnEvent(
                     2019, offset);
    else
      status   = _table.fireCancelableRowEvent(
                     2021, offset);

    if(status) ((Cancelable)e).cancel();
  }

  public void itemScrolled(HeaderEvent e)
  {
    int offset = e.getHeaderItem();

    Grid grid = _table.getGrid();

    if(_header.isHorizontal())
    {
      grid.setFirstColumnOnScreen(offset);

      int position;

      // The scroll bar counts either items or pixels: with scroll-by-column on, scrolling to
      // column 3 sets the bar to 3; otherwise it is set to the grid's position for column 3.
      if(_table.getScrollByColumn())
        position = offset;
      else
        position = grid.getColumnPosition(offset);

      _table.updateHScrollBarValue(position);

      _table.fireColumnEvent(
               2020, offset);
    }
    else
    {
      grid.setFirstRowOnScreen(offset);

      int position;

      if(_table.getScrollByRow())
        position = offset;
      else
        position = grid.getRowPosition(offset);

      _table.updateVScrollBarValue(position);

      _table.fireRowEvent(
              2022, offset);
    }
  }

  //
  // HeaderFocusListener Interface
  //

  public void focusItemChanging(HeaderEvent e)
  {

    // Focus changes are never vetoed; only the completed change is acted on.
    return;
  }

  public void focusItemChanged(HeaderEvent e)
  {
    int header_idx = e.getHeaderItem();

    // Get current focus cell
    Cell currentFocusCell = _table.getGrid().getFocusCell();

    // An index of -1 names no header item, and without a focus cell there is no other coordinate
    // to keep, so focus is left unchanged.
    if(header_idx == -1 || currentFocusCell == null)
      return;

    // The focus cell keeps its row and moves to the header's column, or keeps its column and moves
    // to the header's row.
    if(_header.isHorizontal())
    {
      // Update focus to column in header
      _table.getGrid().requestFocus(
              header_idx, currentFocusCell.row, null);
    }
    else
    {
      // Update focus to row in header
      _table.getGrid().requestFocus(
              currentFocusCell.column, header_idx, null);
    }
  }
  private int _oldIndex;
  /**
   * Table whose grid receives each change and whose listeners receive the translated events.
   */
  private SpreadTable _table;
  /**
   * Source header; its orientation decides between row and column handling.
   */
  private Header _header;
}
