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

    private List<String> _dataIntegrityColumns = new ArrayList<String>();

    /**
     * The columns that find a row of the grid's table again when it is saved (ROWID, ...), as its
     * statements name them (a table alias before the name is kept in the statement and ignored in
     * finding the grid's column).
     */
    public void setDataIntegrityColumnNames(List<String> names) {
        _dataIntegrityColumns = new ArrayList<String>(names);
    }

    /**
     * The grid's own updater: the edited cells of each changed row are written to the grid's
     * table, a deleted row removed and a new row inserted, a row found by the values of its data
     * integrity columns. A row not found is marked with an error; the count of such rows is the
     * answer.
     */
    public class DataTabGridUpdater implements IRaptorGridUpdater {
        public DataTabGridUpdater(EditableResultSetTableModel model) {
        }

        public int updateRows(String connectionName, List<RaptorGridRowModel> rows, oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater updater,
                List<String> columns) throws java.sql.SQLException, oracle.javatools.db.DBException, ExecutionException {
            int failed = 0;
            for (RaptorGridRowModel row : rows) {
                if (!row.isUpdated() || row.isNew() || row.isDeleted()) {
                    continue;
                }
                StringBuilder sql = new StringBuilder("UPDATE ").append(_tablename).append(" SET "); //$NON-NLS-1$ //$NON-NLS-2$
                List<Object> values = new ArrayList<Object>();
                List<ResultSetGridColumn> grid = getGridColumns();
                for (int i = 0; i < grid.size(); i++) {
                    if (row.get(i) != null && row.get(i).isUpdated()) {
                        sql.append(values.isEmpty() ? "" : ", ").append(grid.get(i).getOriginal()).append(" = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        values.add(row.get(i).getCellData());
                    }
                }
                failed += run(sql, values, row);
            }
            return failed;
        }

        public int deleteRows(String connectionName, List<RaptorGridRowModel> rows, oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater updater,
                List<String> columns) throws java.sql.SQLException, oracle.javatools.db.DBException, ExecutionException {
            int failed = 0;
            for (RaptorGridRowModel row : rows) {
                if (row.isDeleted() && !row.isNew()) {
                    failed += run(new StringBuilder("DELETE FROM ").append(_tablename), new ArrayList<Object>(), row); //$NON-NLS-1$
                }
            }
            return failed;
        }

        public int insertRows(String connectionName, List<RaptorGridRowModel> rows, oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater updater,
                List<String> columns) throws java.sql.SQLException, oracle.javatools.db.DBException, ExecutionException {
            int failed = 0;
            for (RaptorGridRowModel row : rows) {
                if (!row.isNew() || row.isDeleted()) {
                    continue;
                }
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                List<Object> values = new ArrayList<Object>();
                List<ResultSetGridColumn> grid = getGridColumns();
                for (int i = 0; i < grid.size(); i++) {
                    if (row.get(i) != null && row.get(i).getCellData() != null && integrityColumn(grid.get(i).getOriginal()) == null) {
                        names.append(values.isEmpty() ? "" : ", ").append(grid.get(i).getOriginal()); //$NON-NLS-1$ //$NON-NLS-2$
                        marks.append(values.isEmpty() ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
                        values.add(row.get(i).getCellData());
                    }
                }
                try (java.sql.PreparedStatement ps = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(getConnectionName())
                        .prepareStatement("INSERT INTO " + _tablename + " (" + names + ") VALUES (" + marks + ")")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    for (int i = 0; i < values.size(); i++) {
                        ps.setObject(i + 1, values.get(i));
                    }
                    ps.executeUpdate();
                } catch (java.sql.SQLException e) {
                    row.setError(e.getLocalizedMessage());
                    failed++;
                }
            }
            return failed;
        }

        /** Runs the statement on the row, found by its integrity columns' values; 1 when no row was changed. */
        private int run(StringBuilder sql, List<Object> values, RaptorGridRowModel row) throws oracle.javatools.db.DBException {
            List<ResultSetGridColumn> grid = getGridColumns();
            String where = " WHERE "; //$NON-NLS-1$
            for (String name : _dataIntegrityColumns) {
                Integer column = integrityColumnIndex(name);
                if (column != null) {
                    sql.append(where).append(name).append(" = ?"); //$NON-NLS-1$
                    where = " AND "; //$NON-NLS-1$
                    values.add(row.get(column).getCellData());
                }
            }
            if (values.isEmpty() || where.startsWith(" WHERE")) { //$NON-NLS-1$
                row.setError(sql.toString());
                return 1;
            }
            try (java.sql.PreparedStatement ps = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(getConnectionName())
                    .prepareStatement(sql.toString())) {
                for (int i = 0; i < values.size(); i++) {
                    ps.setObject(i + 1, values.get(i));
                }
                if (ps.executeUpdate() != 1) {
                    row.setError(sql.toString());
                    return 1;
                }
            } catch (java.sql.SQLException e) {
                row.setError(e.getLocalizedMessage());
                return 1;
            }
            return 0;
        }

        public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int row, int column, Object value) {
            return null;
        }

        public void setGridInfo(oracle.dbtools.raptor.controls.display.EditableGridInfo info) {
        }
    }

    /** The integrity column the grid's column is (by the name after any alias), or null. */
    private String integrityColumn(String gridColumn) {
        for (String name : _dataIntegrityColumns) {
            if (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase(gridColumn)) {
                return name;
            }
        }
        return null;
    }

    private Integer integrityColumnIndex(String name) {
        List<ResultSetGridColumn> grid = getGridColumns();
        for (int i = 0; i < grid.size(); i++) {
            if (name.equals(integrityColumn(grid.get(i).getOriginal()))) {
                return i;
            }
        }
        return null;
    }
}
