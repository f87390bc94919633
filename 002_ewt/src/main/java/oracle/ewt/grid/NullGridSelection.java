/*
 * Provides a grid selection model that ignores every request: each setter, range call and row or
 * column change notification does nothing, each query reports nothing selected, and the getters
 * for selected rows, columns and cells return null. The constructor is private and instances hold
 * no fields, so one shared object is created lazily by the static accessor and handed to any grid
 * that wants selection switched off.
 */
package oracle.ewt.grid;

//-----------------------------------------------------------------------------
    /**
     * This implements the null selection model for a grid.  Depending on your
     * needs you might not want any selection to happen.  This implementation will
     * provide that for you.
     ***/

//-----------------------------------------------------------------------------
public class NullGridSelection implements GridSelection
{
//-----------------------------------------------------------------------------
//  Static
//-----------------------------------------------------------------------------

    public static GridSelection getGridSelection()
    {
        // If we haven't created our singleton yet, lets create it
        if (_sNullGridSelection == null)
        {
            // Created on the first request; later calls return this same object, which can serve
            // several grids because setParent keeps nothing.
            _sNullGridSelection = new NullGridSelection();
        }
        return _sNullGridSelection;
    }

//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    public void setParent(
        Grid parent)
    {
    }

    /**
     * No index shifting is needed on insertions or removals because no selected positions are
     * stored.
     */
    public void rowsAdded(
        int startingRow,
        int count)
    {
    }

    public void rowsRemoved(
        int startingRow,
        int count)
    {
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

    public void selectAll()
    {
    }

    public void deselectAll()
    {
    }

    public boolean isSomethingSelected()
    {
        // Always false, so a grid using this model never sees any selection.
        return false;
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
        // Null rather than an empty array, matching what MultipleSelection returns when its count
        // is zero, so callers must check for null.
        return null;
    }

    public void setRowSelected(
        int     row,
        boolean state)
    {
    }

    public boolean isRowSelected(
        int row)
    {
        return false;
    }

    public int[] getSelectedRows()
    {
        return null;
    }

    /**
     * The request is dropped without firing selection events or repainting, so isCellSelected
     * still answers false afterwards.
     */
    public void setCellSelected(
        int     column,
        int     row,
        boolean state)
    {
    }

    public boolean isCellSelected(
        int column,
        int row)
    {
        return false;
    }

    public Cell[] getSelectedCells()
    {
        return null;
    }

    /**
     * Range selection and the add and remove helpers below are also no-ops, so no cell can become
     * selected through them.
     */
    public void selectCellRange(
        int startColumn,
        int startRow,
        int endColumn,
        int endRow)
    {
    }

    public void addCellToSelection(
        int column,
        int row)
    {
    }

    public void removeCellFromSelection(
        int column,
        int row)
    {
    }

//-----------------------------------------------------------------------------
//  Private
//-----------------------------------------------------------------------------

    private NullGridSelection()
    {
    }

//-----------------------------------------------------------------------------
//  Data
//-----------------------------------------------------------------------------

    private static NullGridSelection _sNullGridSelection;
}
