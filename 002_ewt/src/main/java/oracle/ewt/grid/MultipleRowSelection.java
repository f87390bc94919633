/*
 * Tracks selected rows in a boolean array indexed by row, together with a count of the true
 * entries. The array is created on the first selection, sized to the grid's row count at that
 * moment. Every change goes through setRowSelected, which fires a pre-event that a listener may
 * cancel, updates the array and count, fires a post-event and repaints the row. Cell calls act on
 * the cell's row; column calls do nothing. rowsAdded and rowsRemoved rebuild the array so that the
 * flags stay with their rows. setParent must come first, since the other methods read _grid.
 */
package oracle.ewt.grid;

/**
 * Selection behavior which allows for any number of rows or cells
 * to be selected.  It does not support columns.  Selecting cells is
 * equivalent to selecting the cell's row.
 *
 * Row additions and deletions affect the row selection.
 *
 */
public class MultipleRowSelection
  implements GridSelection
{
  /**
   * Drops the row map and count without firing events, so a new parent starts with nothing
   * selected.
   */
  public void setParent(Grid parent)
  {
    if (_rows != null)
      _rows = null;

    _selectCount = 0;
    _grid        = parent;
  }

  public void selectAll()
  {
    // Clears first, then selects each row through setRowSelected, so every row fires its own
    // events and each can be vetoed.
    deselectAll();

    int rowCount = _grid.getRowCount();

    for (int i = 0; i < rowCount; i++)
    {
      setRowSelected(i, true);
    }
  }

  public void deselectAll()
  {
    // Works from a snapshot of the selected rows, because setRowSelected changes _rows and
    // _selectCount while the loop runs.
    int[] selectedRows = getSelectedRows();
    if (selectedRows != null)
    {
      for (int i = 0; i < selectedRows.length; i++)
      {
        setRowSelected(selectedRows[i], false);
      }
    }
  }

  public boolean isSomethingSelected()
  {
    return (_selectCount == 0) ? false : true;
  }

  public void setColumnSelected(int column, boolean selected)
  {
  }

  public boolean isColumnSelected(int column)
  {
    return false;
  }

  public int[] getSelectedColumns()
  {
    return null;
  }

  public void setRowSelected(int row, boolean selected)
  {
    // Asking for the current state is a no-op, so no events fire and the count never changes twice
    // for one row.
    if (isRowSelected(row) == selected)
      return;

    if (selected)
    {
      // Cancel the select row event (row selecting).
      if (_grid.fireCancelableRowEvent(row, 2005))
        return;

      // Create a new row map, if necessary.
      if (_rows == null)
        _rows = new boolean[_grid.getRowCount()];

      // Reached only when the selecting event was not cancelled.
      _rows[row] = true;
      _selectCount++;
      // row selected
      _grid.fireRowEvent(row, 2006);
    }
    else
    {
      // Cancel the deselect row event (row deselecting).
      if (_grid.fireCancelableRowEvent(row, 2007))
        return;

      _rows[row] = false;
      _selectCount--;
      // row deselected
      _grid.fireRowEvent(row, 2008);
    }

    // Reached only when the change was not cancelled; a vetoed change returns before the repaint.
    _grid.paintRow(row);
  }

  public boolean isRowSelected(int row)
  {
    // Before the first selection the map is null, so every row reads as unselected.
    return ((_rows != null) && _rows[row]);
  }

  public int[] getSelectedRows()
  {
    // Returns null rather than an empty array, which is why each caller in this class checks for
    // null.
    if (_selectCount == 0)
      return null;

    int[] selectedRows = new int[_selectCount];

    // Stops as soon as _selectCount rows are found. For example, [F,T,F,T,F] with a count of 2
    // yields [1,3] and stops at r=3.
    for (int r = 0, j = 0; r < _rows.length; r++)
    {
      if (isRowSelected(r))
      {
        selectedRows[j++] = r;

        if (j == _selectCount)
          break;
      }
    }

    return selectedRows;
  }

  public void setCellSelected(int column, int row, boolean selected)
  {
    setRowSelected(row, selected);
  }

  public boolean isCellSelected(int column, int row)
  {
    return isRowSelected(row);
  }

  public Cell[] getSelectedCells()
  {
    return null;
  }

  public void selectCellRange(int startColumn, int startRow,
                              int endColumn, int endRow)
  {
    // Columns are ignored; the cell range becomes a range of rows.
    _selectRowRange(startRow, endRow);
  }

  public void addCellToSelection(int column, int row)
  {
    setRowSelected(row, true);
  }

  public void removeCellFromSelection(int column, int row)
  {
    setRowSelected(row, false);
  }

  public void columnsAdded(int column, int count)
  {
  }

  public void columnsRemoved(int column, int count)
  {
  }

  /**
   * Example: with length 5, row 2 and count 3, old[0..1] stays at 0..1 and old[2..4] moves to
   * 5..7. The inserted rows 2..4 start unselected. With no map there is nothing to shift.
   */
  public void rowsAdded(int row, int count )
  {
    if (_rows != null)
    {
      boolean[] oldRows = _rows;
      int       length  = oldRows.length;
      boolean[] newRows = new boolean[length + count];

      if (row != 0)
        System.arraycopy(oldRows, 0, newRows, 0, row);

      if (row != length)
        System.arraycopy(oldRows, row, newRows, row + count, length - row);

      _rows = newRows;
    }
  }

  public void rowsRemoved(int row, int count)
  {
    if (_rows != null)
    {
      // Remove rows from the selection
      int[] selectedRows = getSelectedRows();

      if (selectedRows != null)
      {
        for (int i = 0; i < selectedRows.length; i++)
        {
          // Selected rows inside the removed range leave the count without deselect events. For
          // example, selected rows [2,4,6] with row 3 and count 2 remove only row 4.
          if ((selectedRows[i] >= row) && (selectedRows[i] < row + count))
            _selectCount--;
        }
      }

      // Delete the rows from the row-map
      boolean[] oldRows = _rows;
      int       length  = oldRows.length;
      // Example: with length 6, row 1 and count 2, old[0] stays at 0 and old[3..5] moves to 1..3.
      boolean[] newRows = new boolean[length - count];

      if (row != 0)
        System.arraycopy(oldRows, 0, newRows, 0, row);

      if (length - count != row)
        System.arraycopy(oldRows, row + count,
                         newRows, row, length - (row + count));

      _rows = newRows;
    }
  }

  /**
   * The endpoints may come in either order. For example, the range 5..3 becomes 3..5. If rows 1
   * and 7 are selected, they are deselected, and rows 3 to 5 are then selected. Rows already
   * inside the range stay selected and fire no events.
   */
  private void _selectRowRange(int row1, int row2)
  {
    // Determine the range.
    int startRow;
    int endRow;

    if (row1 <= row2)
    {
      startRow = row1;
      endRow   = row2;
    }
    else
    {
      startRow = row2;
      endRow   = row1;
    }

    // Remove from the row selection model any rows which are currently
    // selected, but not in the current range.
    int[] selectedRows = getSelectedRows();

    if (selectedRows != null)
    {
      for (int i = 0; i < selectedRows.length; i++)
      {
        int selectedRow = selectedRows[i];

        if ((selectedRow < startRow) || (selectedRow > endRow))
          setRowSelected(selectedRow, false);
      }
    }

    for (int r = startRow; r <= endRow; r++)
    {
      if (!isRowSelected(r))
        setRowSelected(r, true);
    }
  }

  private Grid      _grid;
  private boolean[] _rows;
  private int       _selectCount;
}
