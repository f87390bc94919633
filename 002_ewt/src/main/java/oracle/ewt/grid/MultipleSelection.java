package oracle.ewt.grid;

//-----------------------------------------------------------------------------
    /**
     * The multiple selection model for a grid.
     ***/

//-----------------------------------------------------------------------------
public class MultipleSelection implements GridSelection
{
//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    public void setParent(
        Grid parent)
    {
        // Replacing the grid discards every stored selection and re-reads the grid's dimensions;
        // the flag arrays are allocated lazily later, sized from these counts.
        _grid = parent;

        _rows = null;
        _columns = null;
        _cells = null;

        // A null parent leaves both counts at zero, so any later lazily built array is empty until
        // rows or columns are added.
        _rowCount = (parent == null)
                        ? 0
                        : parent.getRowCount();
        _columnCount = (parent == null)
                        ? 0
                        : parent.getColumnCount();
        _selectedRowCount = 0;
        _selectedColumnCount = 0;
        _selectedCellCount = 0;
    }

    public Grid getParent()
    {
        return _grid;
    }

    public void rowsAdded(
        int startingRow,
        int count)
    {
        // Optimize by making sure we have anything
        if (_rows != null)
        {
            // Each existing flag keeps its index if it is below startingRow and moves up by count
            // otherwise; the inserted slots start out unselected.
            _rows = _addToArray(_rows,
                                startingRow,
                                count);
        }
        if (_cells != null)
        {
            // Must run before _rowCount is updated, because _addRowsToCells reads _rowCount as the
            // old row count.
            _addRowsToCells(startingRow,
                            count);
        }

        _rowCount += count;
    }

    /**
     * Every selected row or cell inside the removed range is subtracted from the counts before the
     * arrays shrink, so the counts keep matching the number of true flags.
     */
    public void rowsRemoved(
        int startingRow,
        int count)
    {
        // Update the stats
        if (_rows != null)
        {
            // The selected indices are collected before _rows is reshaped, while they still refer
            // to the old positions.
            int[] selected = getSelectedRows();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    // The range is half-open: with startingRow 3 and count 2, rows 3 and 4 are
                    // removed and row 5 is kept.
                    if ((selected[i] >= startingRow) && (selected[i] < startingRow + count))
                    {
                        _selectedRowCount--;
                    }
                }
            }

            // Now remove them
            _rows = _removeFromArray(_rows,
                                     startingRow,
                                     count);
        }
        if (_cells != null)
        {
            // Update the stats
            Cell[] selected = getSelectedCells();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    if ((selected[i].row >= startingRow) && (selected[i].row < startingRow + count))
                    {
                        _selectedCellCount--;
                    }
                }
            }

            // Now remove them
            _removeRowsFromCells(startingRow,
                                 count);
        }

        // Updated last because the helpers above take the old size from _rowCount.
        _rowCount -= count;
    }

    public void columnsAdded(
        int startingColumn,
        int count)
    {
        // Reshape the array
        if (_columns != null)
        {
            _columns = _addToArray(_columns,
                                   startingColumn,
                                   count);
        }
        if (_cells != null)
        {
            // Called before _columnCount changes, since _addColumnsToCells treats _columnCount as
            // the old column count.
            _addColumnsToCells(startingColumn,
                               count);
        }

        _columnCount += count;
    }

    /**
     * Mirrors rowsRemoved: counts are decremented for selections in the half-open removed range,
     * then the arrays shrink.
     */
    public void columnsRemoved(
        int startingColumn,
        int count)
    {
        // Update the stats
        if (_columns != null)
        {
            int[] selected = getSelectedColumns();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    if ((selected[i] >= startingColumn) && (selected[i] < startingColumn + count))
                    {
                        _selectedColumnCount--;
                    }
                }
            }

            // Now remove them
            _columns = _removeFromArray(_columns,
                                        startingColumn,
                                        count);
        }
        if (_cells != null)
        {
            // Update the stats
            Cell[] selected = getSelectedCells();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    if ((selected[i].column >= startingColumn) && (selected[i].column < startingColumn + count))
                    {
                        _selectedCellCount--;
                    }
                }
            }

            // Now remove them
            _removeColumnsFromCells(startingColumn,
                                    count);
        }

        // Updated last because _removeColumnsFromCells reads the old size from _columnCount.
        _columnCount -= count;
    }

    // Here we deselect everything then select every column
    public void selectAll()
    {
        // Repaints stay frozen until the finally block so that many single-column changes do not
        // each repaint; the finally block unfreezes even if a listener throws.
        _grid.freezeRepaints();

        try
        {
            // Clearing first keeps row or cell selections from surviving, since only columns are
            // selected below.
            deselectAll();

            // If we have any columns, lets select them all which will deselect anything left
            // over
            int size = _grid.getColumnCount();
            // A vetoed column event leaves that column unselected, so the result can be a partial
            // selection.
            for(int i = 0; i < size; i++)
            {
                setColumnSelected(i,
                                  true);
            }
        }
        finally
        {
            _grid.unfreezeRepaints();
        }
    }

    /**
     * Each item is deselected individually so that every one fires its cancelable and notify
     * events; a vetoed item stays selected.
     */
    public void deselectAll()
    {
        _grid.freezeRepaints();

        try
        {
            // Rows
            int[] selected = getSelectedRows();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    setRowSelected(selected[i],
                                   false);
                }
            }

            // Columns
            selected = getSelectedColumns();
            if (selected != null)
            {
                int size = selected.length;
                for(int i = 0; i < size; i++)
                {
                    setColumnSelected(selected[i],
                                      false);
                }
            }

            // Cells
            Cell[] cellSelected = getSelectedCells();
            if (cellSelected != null)
            {
                int cellSize = cellSelected.length;
                for(int i = 0; i < cellSize; i++)
                {
                    setCellSelected(cellSelected[i].column,
                                    cellSelected[i].row,
                                    false);
                }
            }
        }
        finally
        {
            _grid.unfreezeRepaints();
        }
    }

    /**
     * Relies on the three counters matching the true flags in the arrays.
     */
    public boolean isSomethingSelected()
    {
        // If we have anything for any type, return true
        return (_selectedRowCount != 0 || _selectedColumnCount != 0 || _selectedCellCount != 0);
    }

    /**
     * Rows, columns and cells are mutually exclusive: selecting a column clears any row or cell
     * selection first.
     */
    public void setColumnSelected(
        int     column,
        boolean state)
    {
        // We are already in the right state, just bail
        if (isColumnSelected(column) == state) return;

        if (state)
        {
            // Check first to see if anyone doesn't want us to do it
            if (_grid.fireCancelableColumnEvent(column, 2009))
            {
                return;
            }

            // We who do not allow others things selected deselect them
            if (_selectedRowCount != 0 || _selectedCellCount != 0)
            {
                deselectAll();
            }

            // If we haven't created our array yet, now is the time
            if (_columns == null)
            {
                // Sized from _columnCount when first used; the resize helpers keep it in step
                // afterwards.
                _columns = new boolean[_columnCount];
            }

            _columns[column] = true;
            _selectedColumnCount++;

            // Now lets tell the world
            _grid.fireColumnEvent(column, 2010);
        }
        else
        {
            if (_grid.fireCancelableColumnEvent(column, 2011))
            {
                return;
            }

            // _columns is never null here, because deselecting only gets this far when
            // isColumnSelected returned true, which requires the array.
            _columns[column] = false;
            _selectedColumnCount--;

            _grid.fireColumnEvent(column, 2012);
        }

        _grid.paintColumn(column);
    }

    public boolean isColumnSelected(
        int column)
    {
        // Lets see if anything is selected
        return (_columns != null && _columns[column]);
    }

    public int[] getSelectedColumns()
    {
        // Use this as a check
        if (_selectedColumnCount == 0) return null;

        // We will return this later
        int[] returnValue = new int[_selectedColumnCount];
        int count = 0;

        // We need them all
        for(int i = 0; i < _columnCount; i++)
        {
            if (isColumnSelected(i))
            {
                returnValue[count] = i;
                count++;
                // Stops early once all selected columns are found, so the rest of the array is not
                // scanned.
                if (count == _selectedColumnCount) break;
            }
        }

        return returnValue;
    }

    /**
     * Same rules as setColumnSelected, applied to rows: selecting a row clears any column or cell
     * selection first.
     */
    public void setRowSelected(
        int     row,
        boolean state)
    {
        // Allready in the right state
        if (isRowSelected(row) == state) return;

        if (state)
        {
            // Check first to see if anyone doesn't want us to do it
            if (_grid.fireCancelableRowEvent(row, 2005))
            {
                return;
            }

            // We who do not allow others things selected deselect them
            if (_selectedColumnCount != 0 || _selectedCellCount != 0)
            {
                // deselectAll only touches columns and cells here, since no row can be selected at
                // this point.
                deselectAll();
            }

            // If we haven't created our array yet, now is the time
            if (_rows == null)
            {
                // The flags are built from _rowCount the first time any row is selected.
                _rows = new boolean[_rowCount];
            }

            _rows[row] = true;
            _selectedRowCount++;

            // Now lets tell the world
            _grid.fireRowEvent(row, 2006);
        }
        else
        {
            if (_grid.fireCancelableRowEvent(row, 2007))
            {
                return;
            }

            _rows[row] = false;
            _selectedRowCount--;

            _grid.fireRowEvent(row, 2008);
        }

        _grid.paintRow(row);
    }

    public boolean isRowSelected(
        int row)
    {
        // Lets see if anything is selected
        return (_rows != null && _rows[row]);
    }

    /**
     * Returns the selected indices in ascending order, or null when none are selected.
     */
    public int[] getSelectedRows()
    {
        // Use this as a check
        if (_selectedRowCount == 0) return null;

        // We will return this later
        int[] returnValue = new int[_selectedRowCount];
        int count = 0;

        // We need them all
        for(int i = 0; i < _rowCount; i++)
        {
            if (isRowSelected(i))
            {
                returnValue[count] = i;
                count++;
                if (count == _selectedRowCount) break;
            }
        }

        return returnValue;
    }

    /**
     * Same pattern as setRowSelected; _cells is indexed as [column][row].
     */
    public void setCellSelected(
        int     column,
        int     row,
        boolean state)
    {
        // In the right state
        if (isCellSelected(column, row) == state) return;

        if (state)
        {
            // Check first to see if anyone doesn't want us to do it
            if (_grid.fireCancelableCellEvent(column, row, 2001))
            {
                return;
            }

            // We who do not allow others things selected deselect them
            if (_selectedRowCount != 0 || _selectedColumnCount != 0)
            {
                deselectAll();
            }

            // If we haven't created our array yet, now is the time
            if (_cells == null)
            {
                // The matrix is columnCount by rowCount; for example, 3 columns and 4 rows give 3
                // arrays of length 4.
                _cells = new boolean[_columnCount][_rowCount];
            }

            _cells[column][row] = true;
            _selectedCellCount++;

            // Now lets tell the world
            _grid.fireCellEvent(column, row, 2002);
        }
        else
        {
            if (_grid.fireCancelableCellEvent(column, row, 2003))
            {
                return;
            }

            _cells[column][row] = false;
            _selectedCellCount--;

            _grid.fireCellEvent(column, row, 2004);
        }

        _grid.paintCell(column, row);
    }

    public boolean isCellSelected(
        int column,
        int row)
    {
        // Lets see if anything is selected
        return (_cells != null && _cells[column][row]);
    }

    /**
     * Cells come out in column-major order, column 0 first, then by row within each column.
     */
    public Cell[] getSelectedCells()
    {
        // Use this as a check
        if (_selectedCellCount == 0) return null;

        // We will return this later
        Cell[] returnValue = new Cell[_selectedCellCount];
        int count = 0;

        // We need them all
        for(int i = 0; i < _columnCount; i++)
        {
            for(int j = 0; j < _rowCount; j++)
            {
                if (isCellSelected(i, j))
                {
                    returnValue[count] = new Cell(i, j);
                    count++;
                    if (count == _selectedCellCount) return returnValue;
                }
            }
        }

        return returnValue;
    }

    /**
     * Start and end may come in either order; each axis is ordered by visible index, not model
     * index, because hidden or reordered rows and columns can put the model indices out of order.
     */
    public void selectCellRange(
        int startColumn,
        int startRow,
        int endColumn,
        int endRow)
    {
        Grid      grid             = _grid;
        int       firstRow;
        int       firstRowVisible  = grid.getRowVisibleIndex(startRow);
        int       lastRow;
        int       lastRowVisible   = grid.getRowVisibleIndex(endRow);

        if (firstRowVisible <= lastRowVisible)
        {
          firstRow    = startRow;
          lastRow     = endRow;
        }
        else
        {
          // Swaps the endpoints and their visible indices together so the first one is always the
          // one visually earlier.
          int tempVisible = firstRowVisible;
          firstRow    = endRow;
          firstRowVisible = lastRowVisible;
          lastRow     = startRow;
          lastRowVisible  = tempVisible;
        }

        int       firstColumn;
        int       firstColumnVisible  = grid.getColumnVisibleIndex(startColumn);
        int       lastColumn;
        int       lastColumnVisible   = grid.getColumnVisibleIndex(endColumn);

        if (firstColumnVisible <= lastColumnVisible)
        {
          firstColumn     = startColumn;
          lastColumn      = endColumn;
        }
        else
        {
          int tempVisible = firstColumnVisible;
          firstColumn     = endColumn;
          firstColumnVisible  = lastColumnVisible;
          lastColumn      = startColumn;
          lastColumnVisible   = tempVisible;
        }

        // Lets see if we have any stored by chance
        Cell[]  stored = getSelectedCells();
        if (stored != null)
        {
          // Lets see if we have anything outside this range, set it to off
          int       columnVisibleIndex;
          Cell    cell;
          int       rowVisibleIndex;
          int       count = stored.length;
          for(int i = 0; i < count; i++)
          {
            cell                  = stored[i];
            columnVisibleIndex    = grid.getColumnVisibleIndex(cell.column);
            rowVisibleIndex       = grid.getRowVisibleIndex(cell.row);
            if ((columnVisibleIndex < firstColumnVisible) || (columnVisibleIndex > lastColumnVisible) ||
                 (rowVisibleIndex < firstRowVisible    ) || (rowVisibleIndex > lastRowVisible))
            {
              setCellSelected(cell.column, cell.row, false);
            }
          }
        }

        // Now set the range for selected
        // We will walk each column visible, then each row... turning them on if not
        for(int j = firstColumn; j != -1; j = grid.getNextVisibleColumn(j))
        {
          for(int k = firstRow; k != -1; k = grid.getNextVisibleRow(k))
          {
            // The check skips cells already selected, so they fire no new events.
            if (!isCellSelected(j, k))
            {
              setCellSelected(j, k, true);
            }
            if (k == lastRow)
            {
              break;
            }
          }
          if (j == lastColumn)
          {
            break;
          }
        }
    }

    public void addCellToSelection(
        int column,
        int row)
    {
        setCellSelected(column, row, true);
    }

    public void removeCellFromSelection(
        int column,
        int row)
    {
        setCellSelected(column, row, false);
    }

//-----------------------------------------------------------------------------
//  Private
//-----------------------------------------------------------------------------

    /**
     * Adds multiple items to our booleans.  Used to update our properties
     * array as the number of columns and rows change.
     ***/
    private boolean[] _addToArray(boolean[] from, int startIndex, int count)
    {
        int      oldSize = from.length;
        int      newSize = oldSize + count;
        boolean[]  to   = new boolean[newSize];

        // From 0 to cell start is copied
        if (startIndex != 0)
        {
          System.arraycopy(from, 0, to, 0, startIndex);
        }
        // When inserting at the end nothing follows, so the second copy is skipped.
        if (startIndex != oldSize)
        {
          System.arraycopy(from, startIndex, to, startIndex+count, oldSize-startIndex);
        }

        return to;
    }

    /**
     * Removes multiple items from our booleans.  Used to update our properties
     * array as the number of columns and rows change.
     ***/
    private boolean[] _removeFromArray(boolean[] from, int startIndex, int count)
    {
        int      oldSize = from.length;
        int      newSize = oldSize - count;
        boolean[]  to   = new boolean[newSize];

        // From 0 to cell start is copied
        if (startIndex != 0)
        {
          System.arraycopy(from, 0, to, 0, startIndex);
        }
        if (newSize != startIndex)
        {
          System.arraycopy(from, startIndex+count, to, startIndex, newSize-startIndex);
        }

        return to;
    }

    /**
     * We need to update our booleans array for the when the rows change, we need
     * to shift it all around.
     ***/
    private void _addRowsToCells(int startingRow, int count)
    {
        int       oldRowCount   = _rowCount;
        boolean [][]oldCells    = _cells;
        // Every column gets its own longer row array; the new rows in the gap start out false.
        boolean [][]newCells    = new boolean[_columnCount][oldRowCount + count];

        for(int i = 0; i < _columnCount; i++)
        {
          // This is easy to not move and just capture the leading
          for(int j = 0; j < startingRow; j++)
          {
            newCells[i][j] = oldCells[i][j];
          }

          // This is the rows being shifted
          for(int j = startingRow; j < oldRowCount; j++)
          {
            newCells[i][j+count] = oldCells[i][j];
          }
        }

        // Assign
        _cells = newCells;
    }

    /**
     * We need to update our booleans array for the when the rows change, we need
     * to shift it all around.  (Opposite of the above function for when we take
     * items out).
     ***/
    private void _removeRowsFromCells(int startingRow, int count)
    {
        int       oldRowCount   = _rowCount;
        boolean [][]oldCells    = _cells;
        boolean [][]newCells    = new boolean[_columnCount][oldRowCount - count];

        for(int i = 0; i < _columnCount; i++)
        {
          // This is easy to not move and just capture the leading
          for(int j = 0; j < startingRow; j++)
          {
            newCells[i][j] = oldCells[i][j];
          }

          // This is the rows being shifted
          for(int j = startingRow+count; j < oldRowCount; j++)
          {
            newCells[i][j-count] = oldCells[i][j];
          }
        }

        // Assign
        _cells = newCells;
    }

    /**
     * We need to update our booleans array for the when the columns change, we need
     * to shift it all around.
     ***/
    private void _addColumnsToCells(int startingColumn, int count)
    {
        int       oldColumnCount  = _columnCount;
        boolean [][]oldCells      = _cells;
        boolean [][]newCells      = new boolean[oldColumnCount + count][_rowCount];

        for(int i = 0; i < _rowCount; i++)
        {
          // This is easy to not move and just capture the leading
          for(int j = 0; j < startingColumn; j++)
          {
            newCells[j][i] = oldCells[j][i];
          }

          // This is the columns being shifted
          for(int j = startingColumn; j < oldColumnCount; j++)
          {
            newCells[j+count][i] = oldCells[j][i];
          }
        }

        // Assign
        _cells = newCells;
    }

    /**
     * We need to update our booleans array for the when the columns change, we need
     * to shift it all around.  (Opposite of the above function for when we take
     * items out).
     ***/
    private void _removeColumnsFromCells(int startingColumn, int count)
    {
        int       oldColumnCount  = _columnCount;
        boolean [][]oldCells      = _cells;
        boolean [][]newCells      = new boolean[oldColumnCount - count][_rowCount];

        for(int i = 0; i < _rowCount; i++)
        {
          // This is easy to not move and just capture the leading
          for(int j = 0; j < startingColumn; j++)
          {
            newCells[j][i] = oldCells[j][i];
          }

          // This is the columns being shifted
          for(int j = startingColumn+count; j < oldColumnCount; j++)
          {
            newCells[j-count][i] = oldCells[j][i];
          }
        }

        // Assign
        _cells = newCells;
    }

//-----------------------------------------------------------------------------
//  Data
//-----------------------------------------------------------------------------

    private Grid          _grid;

    private int             _rowCount;
    private int             _selectedRowCount;
    /**
     * Lazily created; null means no row has ever been selected since setParent.
     */
    private boolean[]         _rows;

    private int             _selectedColumnCount;
    private int             _columnCount;
    private boolean[]         _columns;

    private int             _selectedCellCount;
    /**
     * Indexed [column][row]; null until the first cell is selected.
     */
    private boolean[][]       _cells;
}
