package oracle.ewt.grid;

//-----------------------------------------------------------------------------
public class SingleRowSelection implements GridSelection
{
//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    public void setParent(
        Grid parent)
    {
        // -1 means no row is selected; the selection is cleared whenever the parent changes.
        _row  = -1;
        _grid = parent;
    }

    public void rowsAdded(
        int startingRow,
        int count)
    {
        // If we don't have a row to start with, we obviously have no need to change
        if (_row == -1)
            return;

        // A selection at or after the insertion point moves down by the number of rows inserted.
        if (_row >= startingRow)
        {
            _row += count;
        }
    }

    public void rowsRemoved(
        int startingRow,
        int count)
    {
        // If we don't have a row to start with, we obviously have no need to change
        if (_row == -1)
            return;

        // If we are in the starting row or above, we need to do something
        if (_row >= startingRow)
        {
            // If we are in the events counted rows, we are done
            if (_row < startingRow + count)
            {
                _row = -1;
            }
            else
            {
                // Just shift our rows
                _row -= count;
            }
        }
    }

    public void columnsAdded(
        int startingColumn,
        int count)
    {
    }

    public void columnsRemoved(
        int startingColumn,
        int count)
    {
    }

    // Here we deselect everything then select the first row
    public void selectAll()
    {
        deselectAll();
        // Only one row can be selected, so selecting all means selecting row 0; this fires even on
        // an empty grid.
        setRowSelected(0, true);
    }

    public void deselectAll()
    {
        if (_row != -1)
        {
            setRowSelected(_row, false);
        }
    }

    public boolean isSomethingSelected()
    {
        // If we have a selected row, return true
        return (_row != -1);
    }

    public void setColumnSelected(
        int     column,
        boolean state)
    {
    }

    public boolean isColumnSelected(
        int column)
    {
        return false;
    }

    public int[] getSelectedColumns()
    {
        return null;
    }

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

            // We who do not allow multiple rows selected always deselect
            deselectAll();

            if (_row != -1) return;

            _row = row;

            // Now lets tell the world
            _grid.fireRowEvent(row, 2006);
        }
        else
        {
            // Check first to see if anyone doesn't want us to do it
            if (_grid.fireCancelableRowEvent(row, 2007))
            {
                return;
            }

            _row = -1;

            _grid.fireRowEvent(row, 2008);
        }

        // Only the changed row is repainted; the row that was deselected already repainted itself
        // inside deselectAll.
        _grid.paintRow(row);
    }

    public boolean isRowSelected(
        int row)
    {
        return (_row == row);
    }

    public int[] getSelectedRows()
    {
        // Use this as a check
        if (_row == -1) return null;

        // We will return this later
        int[] returnValue = new int[1];
        returnValue[0] = _row;

        return returnValue;
    }

    /**
     * Cell operations map onto the whole row, and the column is ignored.
     */
    public void setCellSelected(
        int     column,
        int     row,
        boolean state)
    {
        setRowSelected(row, state);
    }

    public boolean isCellSelected(
        int column,
        int row)
    {
        return (isRowSelected(row));
    }

    /**
     * Returns null because cells are never tracked separately from the selected row.
     */
    public Cell[] getSelectedCells()
    {
        return null;
    }

    public void selectCellRange(
        int startColumn,
        int startRow,
        int endColumn,
        int endRow)
    {
        // We are going to use startRow because you can only use single rows.
        setRowSelected(startRow, true);
    }

    public void addCellToSelection(
        int column,
        int row)
    {
        setRowSelected(row, true);
    }

    public void removeCellFromSelection(
        int column,
        int row)
    {
        setRowSelected(row, false);
    }

//-----------------------------------------------------------------------------
//  Data
//-----------------------------------------------------------------------------

    private Grid    _grid;
    private int     _row;
}
