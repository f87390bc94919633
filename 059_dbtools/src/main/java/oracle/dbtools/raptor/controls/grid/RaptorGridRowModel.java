package oracle.dbtools.raptor.controls.grid;

import java.util.List;

/**
 * A row of a grid: its cells, its id in the grid's source, whether it was inserted, deleted or
 * changed in the grid, and the error a save of it met.
 */
public class RaptorGridRowModel {
    private final List<? extends RaptorGridCell> _row;
    private final int _rowId;
    private boolean _new;
    private boolean _deleted;
    private String _error;

    public RaptorGridRowModel(List<? extends RaptorGridCell> row, int rowId) {
        _row = row;
        _rowId = rowId;
    }

    @SuppressWarnings("unchecked")
    public List<RaptorGridCell> getRow() {
        return (List<RaptorGridCell>) _row;
    }

    public RaptorGridCell get(int column) {
        return _row.get(column);
    }

    public int getRowId() {
        return _rowId;
    }

    public boolean isNew() {
        return _new;
    }

    public void setNew(boolean isNew) {
        _new = isNew;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(boolean deleted) {
        _deleted = deleted;
    }

    /** Whether a cell of the row was changed. */
    public boolean isUpdated() {
        for (RaptorGridCell cell : _row) {
            if (cell != null && cell.isUpdated()) {
                return true;
            }
        }
        return false;
    }

    public String getError() {
        return _error;
    }

    public void setError(String error) {
        _error = error;
    }
}
