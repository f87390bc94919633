/*
 * Receives the grid's selection, edit, focus and scroll callbacks and passes each one on to the
 * SpreadTable, which fires the matching table event. For each "-ing" callback shown, the table
 * fires a cancelable event, and when that call returns true the grid event is cast to Cancelable
 * and cancelled, so a table listener can stop the grid change. Row and column selection go through
 * each header's HeaderSelection when a header exists, and are fired straight from the table only
 * when it does not. The focus and scroll callbacks also move the headers' focus item and first
 * visible item, and the scroll bar values, to match the grid.
 */
package oracle.ewt.table;

import oracle.ewt.event.Cancelable;
import oracle.ewt.grid.GridCellSelectListener;
import oracle.ewt.grid.GridColSelectListener;
import oracle.ewt.grid.GridEditListener;
import oracle.ewt.grid.GridEvent;
import oracle.ewt.grid.GridFocusListener;
import oracle.ewt.grid.GridRowSelectListener;
import oracle.ewt.grid.GridScrollListener;
import oracle.ewt.header.Header;
import oracle.ewt.header.HeaderSelection;

/**
 * Class to receive grid events and distribute them to the table's event
 * listeners.
 */
final class TableGridAdapter implements GridCellSelectListener,
				        GridColSelectListener,
				        GridRowSelectListener,
					GridEditListener,
					GridFocusListener,
					GridScrollListener
{
  /**
   * Construct a new TableGridAdapter given the SpreadTable that will be
   * forwarded new events.
   *
   * @param table  the SpreadTable to fire new events (can't be null).
   */
  public TableGridAdapter(SpreadTable table)
  {
    // The table is stored without a null check, and every callback dereferences it, so a null
    // table fails on the first event.
    _table = table;
  }

  //----------------------- GridColSelectListener implementation -------------
  public void columnSelecting(GridEvent event)
  {
    // Only a table with no column header fires this cancelable event; when a header exists,
    // nothing is fired here and the grid event goes on uncancelled.
    if (_table.getColumnHeader() == null)
    {
      // The cast assumes the grid hands this callback an event that implements Cancelable; a
      // different event type would throw ClassCastException.
      if (_table.fireCancelableColumnEvent(
	    2009, event.getColumn()))

	((Cancelable)event).cancel();
    }
  }

  public void columnDeselecting(GridEvent event)
  {
    if (_table.getColumnHeader() == null)
    {
      if (_table.fireCancelableColumnEvent(
	    2011, event.getColumn()))

	((Cancelable)event).cancel();
    }
  }

  public void columnSelected(GridEvent event)
  {
    // Clear row selection
    Header header = _table.getRowHeader();
    // Row and column selection exclude each other: selecting a column first clears every selected
    // row in the row header. The call to unfreezeRepaints must follow deselectAll, or the header
    // is left frozen.
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      header.freezeRepaints();
      selectionModel.deselectAll();
      header.unfreezeRepaints();
    }

    // Select everything in the column
    int column = event.getColumn();
    header = _table.getColumnHeader();
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      // The item is set only when it is not already selected. With a column header, no column
      // event is fired from here.
      if (!(selectionModel.isItemSelected(column)))
      {
        selectionModel.setItemSelected(column, true);
      }
    }
    else
    {
      // With no column header, the table fires the column event directly.
      _table.fireColumnEvent(2010, column);
    }
  }

  public void columnDeselected(GridEvent event)
  {
    int column = event.getColumn();
    Header header = _table.getColumnHeader();
    // Deselection does not touch the row header; it only clears this column, and only if the
    // column is still selected.
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      if (selectionModel.isItemSelected(column))
      {
        selectionModel.setItemSelected(column, false);
      }
    }
    else
    {
      _table.fireColumnEvent(2012, column);
    }
  }

 //------------------ GridRowSelectListener implementation ---------------
  public void rowSelecting(GridEvent event)
  {
    if (_table.getRowHeader() == null)
    {
      if (_table.fireCancelableRowEvent(
	    2005, event.getRow()))

	((Cancelable)event).cancel();
    }
  }

  public void rowDeselecting(GridEvent event)
  {
    if (_table.getRowHeader() == null)
    {
      if (_table.fireCancelableRowEvent(
	    2007, event.getRow()))

	((Cancelable)event).cancel();
    }
  }

  public void rowSelected(GridEvent event)
  {
    // Clear Column selection
    Header header = _table.getColumnHeader();
    // This mirrors columnSelected with rows and columns swapped: the column selection is cleared,
    // then the row is selected through the row header, or fired directly without one.
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      header.freezeRepaints();
      selectionModel.deselectAll();
      header.unfreezeRepaints();
    }

    // Select everything in the row
    int row = event.getRow();
    header = _table.getRowHeader();
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      if (!(selectionModel.isItemSelected(row)))
      {
        selectionModel.setItemSelected(row, true);
      }
    }
    else
    {
      _table.fireRowEvent(2006, row);
    }
  }

  public void rowDeselected(GridEvent event)
  {
    int row = event.getRow();
    Header header = _table.getRowHeader();
    if (header != null)
    {
      HeaderSelection selectionModel = header.getHeaderSelection();
      if (selectionModel.isItemSelected(row))
      {
        selectionModel.setItemSelected(row, false);
      }
    }
    else
    {
      _table.fireRowEvent(2008, row);
    }
  }

  //------------------ GridCellSelectListener implementation -------------
  public void cellSelecting(GridEvent event)
  {
    // Cell selection, editing and focus have no header path, so they are always fired through the
    // table whether or not headers exist.
    if (_table.fireCancelableCellEvent(2001,
				       event.getColumn(), event.getRow()))
      ((Cancelable)event).cancel();
  }

  public void cellSelected(GridEvent event)
  {
    _table.fireCellEvent(2002,
			 event.getColumn(), event.getRow());
  }

  public void cellDeselecting(GridEvent event)
  {
    if (_table.fireCancelableCellEvent(2003,
				       event.getColumn(), event.getRow()))
    {
      ((Cancelable)event).cancel();
    }
  }

  public void cellDeselected(GridEvent event)
  {
    _table.fireCellEvent(2004,
			 event.getColumn(), event.getRow());
  }

  public void cellEditing(GridEvent event)
  {
    if (_table.fireCancelableCellEvent(2017,
				       event.getColumn(), event.getRow()))
      ((Cancelable)event).cancel();
  }

  public void cellEdited(GridEvent event)
  {
    _table.fireCellEvent(2018,
			 event.getColumn(), event.getRow());
  }

  public void focusCellChanging(GridEvent event)
  {
    if (_table.fireCancelableCellEvent(2027,
				       event.getColumn(), event.getRow()))
      ((Cancelable)event).cancel();
  }

  public void focusCellChanged(GridEvent event)
  {
    _table.fireCellEvent(2028,
			 event.getColumn(), event.getRow());
    // After the event is fired, each header's focus item follows the grid's focus cell. For
    // example, focus moving to column 3, row 5 sets the column header's focus item to 3 and the
    // row header's to 5.
    if (_table.getColumnHeader() != null)
      _table.getColumnHeader().setFocusItem(event.getColumn());
    if (_table.getRowHeader() != null)
      _table.getRowHeader().setFocusItem(event.getRow());
  }

  //----------------------- GridScrollListener implementation ----------
  public void columnScrolling(GridEvent event)
  {
    if (_table.fireCancelableColumnEvent(2019,
                                         event.getColumn()))
    {
      ((Cancelable)event).cancel();
    }
  }

  public void rowScrolling(GridEvent event)
  {
    if (_table.fireCancelableRowEvent(2021,
                                      event.getRow()))
    {
      ((Cancelable)event).cancel();
    }
  }

  public void columnScrolled(GridEvent event)
  {
    int col = event.getColumn();
    Header header = _table.getColumnHeader();
    if (header != null)
    {
      // The column header's first visible item follows the column the grid scrolled to.
      header.setFirstItemOnScreen(col);
    }

    int spos;
    // The scroll bar value depends on the mode. When scrolling by column, column 4 gives the value
    // 4; otherwise the value is the grid's getColumnPosition for column 4.
    if (_table.getScrollByColumn())
    {
      spos = col;
    }
    else
    {
      spos = _table.getGrid().getColumnPosition(col);
    }
    // The scroll bar is updated before the scrolled event is fired, so listeners that read it see
    // the new value.
    _table.updateHScrollBarValue(spos);
    _table.fireColumnEvent(2020, col);
  }

  public void rowScrolled(GridEvent event)
  {
    int row = event.getRow();
    Header header = _table.getRowHeader();
    if (header != null)
    {
      header.setFirstItemOnScreen(row);
    }

    int spos;
    // Vertical scrolling works the same way: in row mode the value is the row index, otherwise the
    // grid's getRowPosition for that row.
    if (_table.getScrollByRow())
    {
      spos = row;
    }
    else
    {
      spos = _table.getGrid().getRowPosition(row);
    }
    _table.updateVScrollBarValue(spos);
    _table.fireRowEvent(2022, row);
  }

  private SpreadTable	_table;
}
