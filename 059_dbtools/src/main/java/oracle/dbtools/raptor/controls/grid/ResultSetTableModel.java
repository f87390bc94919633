/*
 * Runs a query on a connection found by name and feeds its rows to the grid in pages. init stores
 * the query and clears the columns. The first fetchNext, run directly or inside the task from
 * createFetchTask, prepares and runs the wrapped statement and builds the columns from its
 * metadata. Each later call reads the next numRows rows from the same open result set, which is
 * closed as soon as it runs out. The open statement and result set are state shared across
 * fetches; closeResultSet, refresh and closeModel release them.
 */
package oracle.dbtools.raptor.controls.grid;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The rows of a query on a named connection, fetched a page at a time (the fetch size) as the grid
 * scrolls, or all at once. Its columns come from the result set. A filter clause and the columns'
 * sort parameters wrap the query ("select * from (query) where filter order by ..."); binds are
 * taken by name from the bind map, or in order from the bind list.
 */
public class ResultSetTableModel extends AbstractRaptorGridModel implements IResultSetTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Default page size; the constructor stores it in the inherited _FETCH_SIZE.
     */
    private static final int DEFAULT_FETCH_SIZE = 50;

    protected String _sql;
    protected String _connName;
    protected RSTMSql _rstmsql;
    protected ResultSet _rs;
    protected PreparedStatement _stmt;
    protected String _tablename;
    protected String _schemaName;
    /**
     * Seconds added up over every fetchNext call, failed ones included, since the finally block
     * adds them; init does not reset it.
     */
    protected float _fetchTime;

    /**
     * Null until a result set is first opened. openResultSet builds it only while it is null, so a
     * rerun for a new filter or sort keeps the same column objects, with their sort parameters and
     * aliases.
     */
    private List<ResultSetGridColumn> _columns;
    private List _bindList;
    private Map _bindMap;
    private List _preSortBy;
    private String _filterClause;
    private boolean _autoApplyPersistedSort = true;

    public ResultSetTableModel() {
        _FETCH_SIZE = DEFAULT_FETCH_SIZE;
    }

    public ResultSetTableModel(String sql, String connectionName, List preSortBy, Map nameValues) {
        this();
        init(sql, connectionName, preSortBy, nameValues);
    }

    /**
     * @param sql the query
     * @param connectionName the connection it runs on
     * @param preSortBy the columns (names or grid columns) the rows are sorted by first; may be null
     * @param nameValues the bind values by name; may be null
     */
    protected void init(String sql, String connectionName, List preSortBy, Map nameValues) {
        // Only the query, connection, pre-sort and bind map are replaced; the filter clause and
        // bind list keep their earlier values.
        _sql = sql;
        _connName = connectionName;
        _preSortBy = preSortBy;
        _bindMap = nameValues;
        _rstmsql = new RSTMSql(sql);
        // Cleared so the next open rebuilds the columns from the new query's metadata.
        _columns = null;
    }

    public String getSql() {
        return _sql;
    }

    /** The statement as it is run now (with the filter and the sort). */
    public String getCurrentSql() {
        return getModifiedSql();
    }

    public String getConnectionName() {
        return _connName;
    }

    public Connection getConnection() throws DBException {
        return Connections.getInstance().getConnection(_connName);
    }

    /** The seconds spent running the query and fetching its rows so far. */
    public float getFetchTime() {
        return _fetchTime;
    }

    public List getBindList() {
        return _bindList;
    }

    public Map getBindMap() {
        return _bindMap;
    }

    /** Whether the sort kept with the grid's settings is applied when the grid opens. */
    public void autoApplyPersistedSort(boolean apply) {
        _autoApplyPersistedSort = apply;
    }

    public String getTableName() {
        return _tablename;
    }

    public String getSchemaName() {
        return _schemaName;
    }

    /** The query with the filter and the sort, as run. */
    public String getModifiedSql() {
        // The filter wraps the base statement first and the sort wraps that, so ORDER BY applies
        // to the filtered rows. For example, base "select a, b from t" with filter "a > 1", and
        // column 2 sorted with a parameter that prints as DESC, gives "select * from (select *
        // from (select a, b from t) sub0 where a > 1) sub1 order by 2 DESC", with line breaks
        // around each inner statement.
        if (_sql == null) {
            return null;
        }
        String sql = _rstmsql.getModifiedSql();
        if (isFilterApplied()) {
            sql = "select * from (\n" + sql + "\n) sub0 where " + _filterClause; //$NON-NLS-1$ //$NON-NLS-2$
        }
        String orderBy = getOrderBy();
        if (orderBy != null) {
            sql = "select * from (\n" + sql + "\n) sub1 order by " + orderBy; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sql;
    }

    /** The ORDER BY list of the columns' sort (by position), or of the columns to sort by first; null for none. */
    public String getOrderBy() {
        // Before the first open there are no columns, so there is no sort.
        List<ResultSetGridColumn> columns = getGridColumns();
        if (columns == null) {
            return null;
        }
        List<ResultSetGridColumn> sorted = new ArrayList<ResultSetGridColumn>();
        for (ResultSetGridColumn c : columns) {
            if (c.getSortParameter() != null) {
                sorted.add(c);
            }
        }
        // The sorted columns are put in the order their compareTo gives, and that order decides
        // which sort key comes first.
        Collections.sort(sorted);
        StringBuilder b = new StringBuilder();
        for (ResultSetGridColumn c : sorted) {
            // Columns are referenced by 1-based position, which still works through the "select *"
            // wrappers. For example, a sort on the third column writes "3" followed by that
            // column's sort parameter.
            b.append(b.length() > 0 ? ", " : "").append(columns.indexOf(c) + 1).append(' ').append(c.getSortParameter()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The pre-sort is used only when no column has a sort parameter. It adds positions with no
        // direction. For example, pre-sort ["id"] over columns [ID, NAME] gives "1". Names are
        // compared to the columns' original names ignoring case, so a name that matches no column
        // adds nothing, and a name that matches two columns adds both positions.
        if (b.length() == 0 && _preSortBy != null) {
            for (Object o : _preSortBy) {
                // Entries that are not grid columns are turned into text by String.valueOf, so a
                // null entry becomes "null".
                String name = o instanceof GridColumn ? ((GridColumn) o).getOriginal() : String.valueOf(o);
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).getOriginal().equalsIgnoreCase(name)) {
                        b.append(b.length() > 0 ? ", " : "").append(i + 1); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
        }
        return b.length() == 0 ? null : b.toString();
    }

    @Override
    public String getSortString() {
        return getOrderBy();
    }

    @Override
    public boolean isFilterApplied() {
        // A clause of only blanks counts as no filter.
        return _filterClause != null && _filterClause.trim().length() > 0;
    }

    @Override
    public String getFilterClause() {
        return _filterClause;
    }

    @Override
    public void setFilterClause(String clause) {
        _filterClause = clause;
    }

    @Override
    public String getModelUniqueName() {
        // Built from the base statement only, so the name stays the same while the filter and sort
        // change.
        return _sql == null ? null : _connName + ":" + _rstmsql.getModifiedSql(); //$NON-NLS-1$
    }

    /** Prepares the statement as it is run, with its binds. */
    protected PreparedStatement prepareStatement() throws SQLException, DBException {
        Connection conn = getConnection();
        String sql = getModifiedSql();
        List binds = _bindList;
        // With a bind map, prepareNonOracleSql's returned SQL and binds replace the wrapped SQL
        // and the bind list.
        if (_bindMap != null) {
            oracle.dbtools.db.PrepareResult p = DBUtil.getInstance(conn).prepareNonOracleSql(sql, (Map<String, ?>) _bindMap);
            sql = p.getSQL();
            binds = p.getBinds();
        }
        // The connection is locked only while the statement is prepared and bound, and it is
        // unlocked only if lock returned true.
        boolean locked = Connections.getInstance().lock(conn);
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                // With escape processing off, JDBC escape syntax in braces is sent to the database
                // unchanged.
                stmt.setEscapeProcessing(false);
                if (binds != null && !binds.isEmpty()) {
                    DBUtil.bind(stmt, binds);
                }
            } catch (Throwable t) {
                // If binding fails, the statement is closed before the error is rethrown; a
                // failure to close is attached to it as a suppressed exception.
                try {
                    stmt.close();
                } catch (SQLException e) {
                    t.addSuppressed(e);
                }
                throw t;
            }
            return stmt;
        } finally {
            if (locked) {
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /** Runs the query; its columns become the grid's columns. */
    protected ResultSet openResultSet() throws SQLException, DBException {
        // Any earlier statement is closed first, so a rerun does not leave the old cursor open.
        closeResultSet();
        _stmt = prepareStatement();
        // The fetch hint is at least 1, so a page size of zero or less still gives a valid value,
        // since JDBC rejects a negative fetch size.
        _stmt.setFetchSize(Math.max(1, getFetchSize()));
        _rs = _stmt.executeQuery();
        if (_columns == null) {
            ResultSetMetaData md = _rs.getMetaData();
            List<ResultSetGridColumn> columns = new ArrayList<ResultSetGridColumn>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // The column label is preferred, and the column name is used when the label is
                // null or empty.
                String name = md.getColumnLabel(i);
                columns.add(new ResultSetGridColumn(name == null || name.isEmpty() ? md.getColumnName(i) : name,
                    md.getColumnType(i), md.getColumnTypeName(i)));
            }
            // a name met again gets an alias: ID, ID_1, ID_2
            java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
            // Names are compared exactly, with case, and getOriginal still returns the repeated
            // name, so getOrderBy's pre-sort matching sees both columns.
            for (ResultSetGridColumn c : columns) {
                Integer n = seen.get(c.getOriginal());
                seen.put(c.getOriginal(), n == null ? 1 : n + 1);
                if (n != null) {
                    c.setAlias(c.getOriginal() + "_" + n); //$NON-NLS-1$
                }
            }
            _columns = columns;
        }
        return _rs;
    }

    /** Closes the result set and its statement. */
    public void closeResultSet() throws SQLException {
        // Both fields end up null even if a close throws. If the result set's close fails, the
        // statement is still closed, and _stmt is cleared before its own close.
        try {
            if (_rs != null) {
                _rs.close();
            }
        } finally {
            _rs = null;
            if (_stmt != null) {
                PreparedStatement s = _stmt;
                _stmt = null;
                s.close();
            }
        }
    }

    @Override
    protected void fetchNext(int numRows, IRaptorTaskProgressUpdater updater) throws ExecutionException {
        // Returns at once only when every row was read, the result set is closed and at least one
        // row is loaded. An empty result therefore runs the query again on the next call.
        if (allRowsFetched() && _rs == null && getLoadedRowCount() > 0) {
            return;
        }
        long start = System.currentTimeMillis();
        // The named connection stays locked across the open and the whole page, and it is released
        // in the finally block only if the lock was taken.
        boolean locked = Connections.getInstance().lock(_connName);
        try {
            if (updater != null) {
                // Gives the task a chance to stop before the query runs, and again before each
                // row.
                updater.checkCanProceed();
            }
            // A null result set means this is the first fetch, or the cursor was closed by running
            // out of rows, by a failure or by refresh, so the statement runs again.
            if (_rs == null) {
                if (updater != null) {
                    updater.getDescriptor().setMessage(MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.0"), getModifiedSql())); //$NON-NLS-1$
                }
                openResultSet();
            }
            for (int i = 0; i < numRows; i++) {
                if (updater != null) {
                    updater.checkCanProceed();
                }
                // Running out of rows marks the model complete and frees the cursor at once, so
                // later calls take the early return.
                if (!_rs.next()) {
                    setAllRowsFetched(true);
                    closeResultSet();
                    break;
                }
                // Vertical display turns one result row into one grid row per column, each holding
                // a label cell and a value cell. A row of 3 columns adds 3 grid rows, while
                // numRows still counts result rows.
                if (isVerticalDisplay()) {
                    ResultSetMetaData md = _rs.getMetaData();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        List<ResultSetGridCell> row = new ArrayList<ResultSetGridCell>();
                        row.add(new ResultSetGridCell(md.getColumnLabel(c), _connName));
                        cacheObjectInARow(row, c, _rs);
                        addRow(row);
                    }
                } else {
                    addRow(fetchRowFromResultSet());
                }
            }
            if (updater != null) {
                // Shows the total once every row is loaded, and otherwise the count loaded so far.
                updater.getDescriptor().setMessage(allRowsFetched()
                    ? RSTableMessages.getString("ResultSetTableModel.6") + getLoadedRowCount() //$NON-NLS-1$
                    : MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.10"), getLoadedRowCount())); //$NON-NLS-1$
            }
        } catch (SQLException | DBException e) {
            // The cursor is closed and close errors are ignored, so the query's own error is the
            // one wrapped and thrown; the model is also marked as having fetched all rows.
            try {
                closeResultSet();
            } catch (SQLException ignored) {
                // the query failed; its statement goes too
            }
            setAllRowsFetched(true);
            throw new ExecutionException(e);
        } finally {
            if (locked) {
                Connections.getInstance().unlock(_connName);
            }
            _fetchTime += (System.currentTimeMillis() - start) / 1000f;
        }
    }

    /** The cells of the current row of the result set. */
    protected List<ResultSetGridCell> fetchRowFromResultSet() throws SQLException {
        List<ResultSetGridCell> row = new ArrayList<ResultSetGridCell>();
        int n = _rs.getMetaData().getColumnCount();
        for (int i = 1; i <= n; i++) {
            cacheObjectInARow(row, i, _rs);
        }
        return row;
    }

    /** Adds the value of the result set's column i to the row (large objects are read at once). */
    protected void cacheObjectInARow(List<ResultSetGridCell> newRow, int i, ResultSet rs) throws SQLException {
        // CLOBs are read in full into a String and BLOBs into a byte array, so the cell holds
        // plain data. An IOException is rethrown as a SQLException, so callers handle one failure
        // type.
        Object value = rs.getObject(i);
        try {
            if (value instanceof Clob) {
                StringWriter w = new StringWriter();
                try (Reader r = ((Clob) value).getCharacterStream()) {
                    r.transferTo(w);
                }
                value = w.toString();
            } else if (value instanceof Blob) {
                try (InputStream in = ((Blob) value).getBinaryStream()) {
                    value = in.readAllBytes();
                }
            }
        } catch (IOException e) {
            throw new SQLException(e);
        }
        newRow.add(new ResultSetGridCell(value, _connName));
    }

    @Override
    protected RaptorTask<List<RaptorGridRowModel>> createFetchTask(String taskName, boolean determinate,
        IRaptorTaskRunMode runMode, final int fetchSize) {
        // doWork fetches one page through the task's progress updater and returns the list from
        // getModelList. On failure it publishes the cause's message and rethrows the cause as a
        // TaskException.
        RaptorTask<List<RaptorGridRowModel>> task = new RaptorTask<List<RaptorGridRowModel>>(taskName, !determinate, runMode) {
            @Override
            protected List<RaptorGridRowModel> doWork() throws TaskException {
                try {
                    checkCanProceed();
                    fetchNext(fetchSize, getRaptorTaskProgressUpdater());
                } catch (ExecutionException e) {
                    publishStatusMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), e);
                    throw new TaskException(e.getCause() != null ? e.getCause() : e);
                }
                return getModelList();
            }
        };
        task.setCancellable(true);
        return task;
    }

    @Override
    protected int findTotalRows(boolean maintainFilter) {
        // Counts the rows by wrapping the statement in a count query, with the filter and sort
        // when maintainFilter is true and without them otherwise. Binds come from the map, else
        // the list, else none. A null result gives 0. A DBException or an unparsable number is
        // published, and the loaded row count is returned instead.
        String sql = "select count(*) from (\n" + (maintainFilter ? getModifiedSql() : _rstmsql.getModifiedSql()) + "\n) cnt"; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            DBUtil dbu = DBUtil.getInstance(getConnection());
            String count = _bindMap != null ? dbu.executeReturnOneCol(sql, (Map<String, ?>) _bindMap)
                : dbu.executeReturnOneCol(sql, _bindList == null ? Collections.emptyList() : _bindList);
            return count == null ? 0 : Integer.parseInt(count.trim());
        } catch (DBException | NumberFormatException e) {
            publishStatusMessage(e.getMessage(), e);
            return getLoadedRowCount();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ResultSetGridColumn> getGridColumns() {
        return _columns;
    }

    @Override
    public int getColumnCount() {
        return _columns == null ? 0 : _columns.size();
    }

    /** The SQL type of a column (java.sql.Types). */
    public int getColumnSqlType(int column) {
        // Before the first open there are no columns, so every column reports Types.OTHER.
        return _columns == null ? java.sql.Types.OTHER : _columns.get(column).getSqlType();
    }

    @Override
    public boolean isSortable() {
        return true;
    }

    @Override
    public boolean isColumnSortable(int column) {
        // False before the first open and for any index out of range.
        return _columns != null && column >= 0 && column < _columns.size() && _columns.get(column).isSortable();
    }

    @Override
    public boolean isBusy() {
        return isTaskRunning();
    }

    @Override
    public void refresh() throws ExecutionException {
        // Does nothing while a fetch task runs, so the result set is never closed under a fetch in
        // progress.
        if (isTaskRunning()) {
            return;
        }
        try {
            closeResultSet();
        } catch (SQLException e) {
            publishStatusMessage(e.getMessage(), e);
        }
        super.refresh();
    }

    @Override
    public void closeModel() {
        // The base class closes first, then the cursor; an error while closing is published as a
        // status message, not thrown.
        super.closeModel();
        try {
            closeResultSet();
        } catch (SQLException e) {
            publishStatusMessage(e.getMessage(), e);
        }
    }
}
