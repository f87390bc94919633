package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;

/**
 * The rows of a query that the grid edits: a column is editable where the query object says so,
 * or where it is named among the editable columns (and not among the others); an edited cell marks
 * its row changed, and a save hands the rows to the grid's updater, then reads them again.
 */
public class EditableResultSetTableModel extends ResultSetTableModel {
    private static final long serialVersionUID = 1L;

    private Query _query;
    private List<String> _uneditableColumns;
    private List<String> _editableColumns;
    private IRaptorGridUpdater _updater;

    void setEditableColumns(List<String> uneditable, List<String> editable) {
        _uneditableColumns = uneditable;
        _editableColumns = editable;
    }

    void setGridUpdater(IRaptorGridUpdater updater) {
        _updater = updater;
    }

    public void setTableName(String tableName) {
        _tablename = tableName;
    }

    /** The query object whose columns say which of the grid's columns are editable. */
    public void setQueryObject(Query query) {
        _query = query;
    }

    Query getQueryObject() {
        return _query;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        List<ResultSetGridColumn> columns = getGridColumns();
        if (columns == null || columnIndex < 0 || columnIndex >= columns.size() || rowIndex >= getLoadedRowCount()) {
            return false;
        }
        String name = columns.get(columnIndex).getOriginal();
        if (_query != null && _query.getCols() != null) {
            for (Column c : _query.getCols()) {
                if (name.equalsIgnoreCase(c.getName())) {
                    return c.isEditable();
                }
            }
        }
        if (_uneditableColumns != null && _uneditableColumns.contains(name)) {
            return false;
        }
        return _editableColumns == null || _editableColumns.isEmpty() || _editableColumns.contains(name);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (getRowModel(rowIndex).get(columnIndex).setCellData(value)) {
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /** The rows with an edited cell. */
    public List<RaptorGridRowModel> getChangedRows() {
        List<RaptorGridRowModel> rows = new ArrayList<RaptorGridRowModel>();
        for (int i = 0; i < getLoadedRowCount(); i++) {
            if (getRowModel(i).isUpdated()) {
                rows.add(getRowModel(i));
            }
        }
        return rows;
    }

    /**
     * Hands the loaded rows, their edited cells marked, to the updater in a save task (with the
     * wrapper's update listeners); when it reports success the rows are read again.
     */
    void save() throws ExecutionException {
        if (_updater == null || getChangedRows().isEmpty()) {
            return;
        }
        final List<RaptorGridRowModel> rows = new ArrayList<RaptorGridRowModel>(getModelList());
        final int[] result = { -1 };
        RaptorTask<Void> task = new RaptorTask<Void>(_taskWrapper == null ? "" : _taskWrapper.getTaskName()) { //$NON-NLS-1$
            @Override
            protected Void doWork() throws TaskException {
                try {
                    result[0] = _updater.updateRows(getConnectionName(), rows, getRaptorTaskProgressUpdater(), new ArrayList<String>());
                } catch (Exception e) {
                    publishStatusMessage(e.getMessage(), e);
                    throw new TaskException(e);
                }
                return null;
            }
        };
        if (_taskWrapper instanceof RaptorEditableGridTaskWrapper) {
            for (IRaptorTaskListener l : ((RaptorEditableGridTaskWrapper) _taskWrapper).getUpdateListeners()) {
                task.getDescriptor().addListener(l);
            }
        }
        submitTask(null, task);
        if (result[0] == 0) {
            refresh();
        }
    }

    /**
     * Saves the edited rows through the updater on the calling thread; reads the rows again when
     * refresh, commits the grid's connection when commit. False when the rows could not be saved.
     */
    public boolean save(boolean refresh, boolean commit) {
        if (getChangedRows().isEmpty()) {
            return true;
        }
        if (_updater == null) {
            return false;
        }
        try {
            if (_updater.updateRows(getConnectionName(), new ArrayList<RaptorGridRowModel>(getModelList()), null,
                    new ArrayList<String>()) != 0) {
                return false;
            }
            if (commit) {
                oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(getConnectionName()).commit();
            }
            if (refresh) {
                refresh();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
