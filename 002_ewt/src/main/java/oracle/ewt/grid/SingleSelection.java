package oracle.ewt.grid;

/**
 * Implementation of a GridSelection which allows only one thing
 * (row, column, or cell) to be selected at a time.
 * <p>
 * When a column is selected using setColumnSelected(),
 * any currently-selected row or cell will be automatically deselected.
 * Results are undefined if column indices are passed to methods marked
 * row-only, or vice versa.
 *
 * @see GridSelection
 */
public class SingleSelection implements GridSelection
{
    /**
     * Resets both indexes so a selection left from an earlier grid never carries over to a new
     * parent; no events are fired for the reset.
     */
    public void setParent(Grid grid)
    {
        _grid = grid;
        _row = _column = -1;
    }

    public Grid getParent()
    {
        return _grid;
    }

    public void rowsAdded(int row, int numRows)
    {
        // Only a selected row at or after the insertion point moves; for example, with row 5
        // selected, inserting 2 rows at 5 moves the selection to row 7.
        if((_row == -1) || (_row < row))
            return;

        // Inserting a row _before_ a cached index
        _row += numRows;
    }

    public void rowsRemoved(int row, int numRows)
    {
        // A removal that starts after the selected row leaves it unchanged, and so does having no
        // row selected.
        if((_row == -1) || (_row < row))
            return;

        // Removing a row before a cached index;
        // Invalidate if removal of the selected row
        if(_row < (row + numRows))
            _row = _column = -1;
        else
            _row -= numRows;
    }

    public void columnsAdded(int column, int numColumns)
    {
        if((_column == -1) || (_column < column))
            return;

        // Inserting a column _before_ a cached index
        _column += numColumns;
    }

    public void columnsRemoved(int column, int numColumns)
    {
        // A removal that starts after the selected column leaves it unchanged, and so does having
        // no column selected.
        if((_column == -1) || (_column < column))
            return;

        // Removing a column before a cached index;
        // Invalidate if removal of the selected column
        if(_column < (column + numColumns))
            _row = _column = -1;
        else
            _column -= numColumns;
    }

    public void selectAll()
    {
        deselectAll();
        // Selecting everything in a single selection means column 0, so the grid must have at
        // least one column.
        setColumnSelected(0, true);
    }

    public void deselectAll()
    {
        // If we have a cell, then deselect that; otherwise deselect
        // whichever column or row is selected

        if((_column != -1) && (_row != -1))
            setCellSelected(_column, _row, false);
        else if(_column != -1)
            setColumnSelected(_column, false);
        else if(_row != -1)
            setRowSelected(_row, false);
    }

    public boolean isSomethingSelected()
    {
        return (_column != -1) || (_row != -1);
    }

    public void setColumnSelected(int column, boolean selected)
    {
        // Implementation requires cancelling, deselecting if the clients
        // allow, and only firing of the event if we changed.  It also requires
        // setting the saved indexes.
        if(isColumnSelected(column) == selected)
            return;

        if(selected)
        {
            // A true result means a listener vetoed the change, and the selection is left as it
            // was.
            if(_grid.fireCancelableColumnEvent(column, 2009))
                return;

            // Clears the old selection first, which fires its own events, so the new column is the
            // only selection afterwards.
            deselectAll();
            _column = column;
            _grid.fireColumnEvent(column, 2010);
        }
        else
        {
            if(_grid.fireCancelableColumnEvent(column, 2011))
                return;

            _column = -1;
            _grid.fireColumnEvent(column, 2012);
        }

        _grid.paintColumn(column);
    }

    public boolean isColumnSelected(int column)
    {
        // At most one column is selected
        return (column == _column) && (_row == -1);
    }

    public int[] getSelectedColumns()
    {
        // Create a column array with the one index in, or return null
        if((_column != -1) && (_row == -1))
        {
            int[] array = new int[1];

            array[0] = _column;
            return array;
        }
        else
            return null;
    }

    public void setRowSelected(int row, boolean selected)
    {
        // Implementation requires cancelling, deselecting if the clients
        // allow, and only firing of the event if we changed.  It also requires
        // setting the saved indexes.
        if(isRowSelected(row) == selected)
            return;

        if(selected)
        {
            if(_grid.fireCancelableRowEvent(row, 2005))
                return;

            deselectAll();
            _row = row;
            _grid.fireRowEvent(row, 2006);
        }
        else
        {
            if(_grid.fireCancelableRowEvent(row, 2007))
                return;

            _row = -1;
            _grid.fireRowEvent(row, 2008);
        }

        _grid.paintRow(row);
    }

    public boolean isRowSelected(int row)
    {
        // At most one row is selected
        return (row == _row) && (_column == -1);
    }

    public int[] getSelectedRows()
    {
        // Create a row array with the one index in, or return null
        if((_row != -1) && (_column == -1))
        {
            int[] array = new int[1];

            array[0] = _row;
            return array;
        }
        else
            return null;
    }

    /**
     * Unlike the row and column setters, this compares both indexes, so a cell is selected only
     * when it was set through this method.
     */
    public void setCellSelected(int column, int row, boolean selected)
    {
        // Implementation requires cancelling, deselecting if the clients
        // allow, and only firing of the event if we changed.  It also requires
        // setting the saved indexes.
        if(isCellSelected(column, row) == selected)
            return;

        if(selected)
        {
            if(_grid.fireCancelableCellEvent(column, row, 2001))
                return;

            deselectAll();
            _column = column;
            _row = row;
            _grid.fireCellEvent(column, row, 2002);
        }
        else
        {
            if(_grid.fireCancelableCellEvent(column, row, 2003))
                return;

            _column = _row = -1;
            _grid.fireCellEvent(column, row, 2004);
        }

        _grid.paintCell(column, row);
    }

    public boolean isCellSelected(int column, int row)
    {
        // At most one cell is selected
        return (row == _row) && (_column == column);
    }

    public Cell[] getSelectedCells()
    {
        // If a cell is selected, create a cell array with it in, or
        // return null
        if((_column != -1) && (_row != -1))
        {
            Cell[] array = new Cell[1];

            array[0] = new Cell(_column, _row);
            return array;
        }
        else
            return null;
    }

    /**
     * Selects the cell at <code>startCol</code>, <code>startRow</code>.
     * Since only one cell may be selected at a time, the rest of the range
     * up to <code>endColumn</code>, <code>endRow</code> is ignored, and
     * any existing selection is cleared.
     * <p>
     * Events will be generated for single-selection grids.
     */
    public void selectCellRange(int startCol, int startRow, int endColumn,
                                int endRow)
    {
        // Only the start corner is used; the end coordinates are ignored.
        setCellSelected(startCol, startRow, true);
    }

    public void addCellToSelection(int column, int row)
    {
        setCellSelected(column, row, true);
    }

    public void removeCellFromSelection(int column, int row)
    {
        setCellSelected(column, row, false);
    }

    // Parent model
    private Grid _grid;

    // Currently-selected column, or -1 if none
    private int _column = -1;

    // Currently selected row, or -1 if none
    private int _row = -1;
}
