package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridColumnSortParameter;
import oracle.dbtools.raptor.controls.grid.RSTMSql;
import oracle.dbtools.raptor.controls.grid.RSTableMessages;
import oracle.dbtools.raptor.controls.grid.ResultSetGridCell;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.timesten.extendedtype.VarBinaryType;
import oracle.dbtools.raptor.timesten.utils.SelectSimpleParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.SwingUtils;

public class X10ResultSetTableModel extends ResultSetTableModel
{
  /**
   * Set to true by fetchNext when a RESET is seen, and read and written only through the
   * synchronized accessors below; nothing in this class sets it back to false.
   */
  protected boolean              _resultSetInvalidFlag;
  protected Calendar             _calendar                  = Calendar.getInstance();
  /**
   * Set by fetchNext when the cursor has no more rows, then consumed and cleared by
   * getGridColumns, which does the actual close.
   */
  private boolean                shouldCloseResultSet;
  /**
   * One shared listener receives the SQL errors from both the prepare path and the fetch path.
   */
  private static final TTSQLExceptionListener SQL_EXCEPTION_LISTENER = TTSQLExceptionListener.getTheInstance();
  private static final Logger LOGGER = Logger.getLogger(X10ResultSetTableModel.class.getName());

  public X10ResultSetTableModel()
  {
  }
  
  public synchronized boolean is_resultSetInvalidFlag() {
        return _resultSetInvalidFlag;
    }

    protected synchronized void set_resultSetInvalidFlag(boolean resultSetInvalidFlag) {
        _resultSetInvalidFlag = resultSetInvalidFlag;
    }

  protected void init(String sql, String connectionName, List preSortBy, Map nameValues)
  {
     super.init(sql, connectionName, preSortBy, nameValues);
  }
  
  /**
   * Returns null when no SQL is set. With sort "1 ASC", "select a from t" becomes "select * from
   * (\nselect a from t\n ) sub1 order by 1 ASC". The hint is then added to the first select, and a
   * trailing semicolon is stripped.
   */
  public String getModifiedSql()
  {
    if (_sql == null)
    {
      return null;
    }
    StringBuilder sql4order = new StringBuilder(_rstmsql.getModifiedSql());

    String orderBy = getOrderBy();   
    // An empty or blank ORDER BY skips the wrap, so unsorted queries run unchanged apart from the
    // hint.
    if (orderBy != null && orderBy.trim().length() > 0)
    {
      // Wrapping lets the positional ORDER BY refer to the inner query's output columns, whatever
      // form that query takes.
      sql4order.insert(0, "select * from (\n");
      sql4order.append("\n ) sub1 order by ");
      sql4order.append(orderBy);
    }
    
    String result = SelectSimpleParser.appendToFirst(sql4order.toString(), "/*+ TT_PartialResult(1) */");
    LOGGER.finest("Modified sql: <"+result+">");
    return sanitizeOracleSQL(result.toString());
  }
  
  /**
   * Binds come from DBUtil.prepareNonOracleSql when a bind map is set. Otherwise the bind list is
   * used, or an empty list when it is null. The connection lock covers only prepare and bind. The
   * caller owns and must close the returned statement.
   */
  protected PreparedStatement prepareStatement() throws SQLException, DBException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    Connections tns = Connections.getInstance();
    boolean locked = false;
    List binds = getBindList();
    Map bindMap = getBindMap();
    String sql = getModifiedSql();
    try
    {
      // The assert is checked only when assertions are enabled, so an empty SQL string otherwise
      // reaches prepareStatement.
      assert (ModelUtil.hasLength(sql));
      DBUtil dbu = null;
      conn = getConnection();
      dbu = DBUtil.getInstance(conn);
      if (getBindMap() != null)
      {
        binds = dbu.prepareNonOracleSql(sql, bindMap).getBinds();
      }
      else if (binds == null) 
      {      
          binds = Collections.EMPTY_LIST;      
      }
      
      // The lock result is kept so the finally block unlocks only a lock that was actually taken;
      // failures before this line leave it false.
      locked = tns.lock(conn);
      stmt = conn.prepareStatement(sql);
      // Escape processing is off, so JDBC escape syntax is passed to the driver untranslated.
      stmt.setEscapeProcessing(false);
      DBUtil.bind(stmt, binds);
    }
    catch (SQLException e)
    {
      // On failure the half-built statement is closed, and its own close error is dropped so the
      // first error is the one reported. The listener is notified, and a scrubbed copy built with
      // the SQL text is thrown.
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException ce)
        {
          // continue with the original error
        }
      }
      SQL_EXCEPTION_LISTENER.handleSQLError(conn, e);
      SQLException scrubbed = TTSQLExceptionScrubber.cloneScrubbedSQLException(e, sql);
      throw scrubbed;
    }
    catch (DBException e) { 
        throw e;
    }
    finally
    {
      if (locked)
        tns.unlock(conn);
    }
    return stmt;
  }
  
  /**
   * Trims the text and removes one trailing semicolon, unless the text ends with END; in any case.
   * "select 1 ;" becomes "select 1 " and "begin x; end;" stays whole. Only one semicolon goes, so
   * "a;;" becomes "a;".
   */
  private static String sanitizeOracleSQL(String trimSql) {
      trimSql = trimSql.trim();
      String upperSql = trimSql.toUpperCase();
      if (trimSql.endsWith(";") && !upperSql.endsWith("END;")){
          int pos = trimSql.lastIndexOf(";");
          trimSql = trimSql.substring(0, pos);
      }
    return trimSql;
  }
  
  /**
   * The model as a whole is always sortable; each column is then checked by isColumnSortable.
   */
  public boolean isSortable() {
    return true;
  }
  
  /**
   * True only when the superclass allows the column, both connection and name are non-null, and
   * the connection type details accept the column's SQL type; a DBException gives false.
   */
  @Override
  public boolean isColumnSortable(int col)
  {
    if (super.isColumnSortable(col))
    {
      try
      {
        Connection conn = getConnection();
        String connType = getConnectionName();
        if (conn != null && connType != null)
        {
          ConnectionTypeDetails ctype = ConnectionTypeDetails.getTypeDetails(connType, conn);
          int colType = getColumnSqlType(col);
          if (ctype.isColumnTypeSortable(colType))
          {
            return true;
          }
        }
      } catch (DBException ex) {
        return false;
      }
    }
    return false;
  }
  
  /**
   * NULLS FIRST/LAST is not emitted directly; getOrderBy emulates two of the combinations with
   * decode.
   */
  public boolean supportsOrderingNulls() {
    // null ordering is not supported
    return false;
  }

  /**
   * Reads up to numRows result rows and does nothing once all are fetched. The result set is
   * opened lazily on the first call, and the updater is checked for cancellation before each row.
   * In vertical display each result row becomes one model row per column, so 3 columns and numRows
   * 2 give up to 6 model rows.
   */
  protected void fetchNext(int numRows, IRaptorTaskProgressUpdater updater) throws ExecutionException
  {
    if (allRowsFetched())
      return;
    // The fetch goes ahead even when the lock is not obtained; unlock happens only if it was.
    boolean locked = Connections.getInstance().lock(getConnectionName());
    if (getModelList() == null)
      setModelList(new ArrayList());
    ResultSetCondition rsCond = ResultSetCondition.NO_MORE_ROWS;
    try
    {
      List newRow = null;
      if (updater != null)
        updater.checkCanProceed();
      if (_rs == null)
      {
        if (updater != null) updater.getDescriptor().setMessage("Executing: " + getModifiedSql());
        _rs = openResultSet();
      }

      for (int ii = 0; ii < numRows; ii++) 
      {
        if (updater != null)
          updater.checkCanProceed();
        
        // NO_MORE_ROWS ends the batch and marks the cursor for closing. RESET closes and drops the
        // cursor so that the next call re-executes the query.
        rsCond = testAndAdvanceResultSet(_rs);
        if (rsCond == ResultSetCondition.NO_MORE_ROWS)
        {
          setAllRowsFetched(true);
          shouldCloseResultSet = true;
          break;
        }
        else if (rsCond == ResultSetCondition.RESET)
        {
          publishStatusMessage(RSTableMessages.getString("ResultSetTableModel.4") + rsCond, null); //$NON-NLS-1$        
          set_resultSetInvalidFlag(true);
          if (newRow != null) newRow.clear();
          _rs.close();
          _rs = null;
          break;
        }
        else if (isVerticalDisplay())
        {
          // JDBC columns are 1-based, so i runs from 1 to the column count, inclusive.
          for (int i = 1; i - 1 < _rs.getMetaData().getColumnCount(); i++)
          {
            newRow = new ArrayList();
            // The first cell of each vertical row holds the column name, and the value cell
            // follows it.
            newRow.add(new ResultSetGridCell(_rs.getMetaData().getColumnName(i), this.getConnectionName()));
            cacheObjectInARow(newRow,i,_rs);
            addRow(newRow);
          }
        }
        else
        {
          addRow(fetchRowFromResultSet());
        }

        if (updater != null)
          updater.getDescriptor().setMessage(MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.10"), ii + 1));
      }
    }
    catch (SQLException e)
    {
      // On an SQL error the SQL helper is rebuilt from the original _sql and the result set is
      // closed. The error is wrapped in an ExecutionException.
      _rstmsql = new RSTMSql(_sql);
      SQL_EXCEPTION_LISTENER.handleSQLError(this.getConnectionName(), e);
      try {
        this.closeResultSet();
      } catch (SQLException se) {
        // continue since open failed and probable close also
      }
      throw new ExecutionException(e);
    }
    catch(DBException e) {
        throw new ExecutionException(e);
    }
    finally
    {
      if (locked)
        Connections.getInstance().unlock(this.getConnectionName());
    }
    // The RESET cleanup runs after the finally block, so the connection is unlocked before the
    // rows are cleared.
    if (rsCond == ResultSetCondition.RESET)
    {
      publishStatusMessage(RSTableMessages.getString("ResultSetTableModel.5"), null); //$NON-NLS-1$   
      this.reopenResultSet();
    }
    if (allRowsFetched())
    {
      if (updater != null)
        updater.getDescriptor().setMessage(RSTableMessages.getString("ResultSetTableModel.6") + getLoadedRowCount());  
    }
    else
    {
      if (updater != null)
        updater.getDescriptor().setMessage(MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.10"), this.getLoadedRowCount())); //$NON-NLS-1$
    }
    if (updater != null)
      _fetchTime += Float.parseFloat(updater.getDescriptor().getElapsedTime() + "") / 1000f;
  }
  
  /**
   * refreshRows is not used here. Work is deferred until after the next repaint on the Swing
   * thread: rows are cleared, refresh runs, and listeners are told; an ExecutionException from
   * refresh is swallowed.
   */
  protected void reopenResultSet(final boolean refreshRows)
  {
    SwingUtils.invokeAfterRepaint(new Runnable()
    {
      public void run()
      {
        try
        {
          getModelList().clear();
          refresh();
          fireTableDataChanged();
        }
        catch (ExecutionException re)
        {
          // ignore, keep the current rows
        }
      }
    });
  }
  
  /**
   * Clears rows and notifies listeners on the calling thread. The cursor is not reopened here;
   * after a RESET _rs is already null, so the next fetchNext executes the query again.
   */
  protected void reopenResultSet()
  {
    try
    {
      getModelList().clear();
      fireTableDataChanged();
    }
    catch (Exception e)
    {
      //Ignore - best effort
    }
  }
  
  /**
   * Advances the cursor once. SQL state S1010 maps to RESET instead of an exception, and any other
   * SQLException is rethrown.
   */
  static ResultSetCondition testAndAdvanceResultSet(ResultSet rs) throws SQLException
  {
    ResultSetCondition result = ResultSetCondition.NO_MORE_ROWS;
    try
    {
      if (rs.next())
        result = ResultSetCondition.MORE_ROWS;
      else
        result = ResultSetCondition.NO_MORE_ROWS;
    }
    catch (SQLException e)
    {
      if ("S1010".equals(e.getSQLState())) //$NON-NLS-1$
        result =  ResultSetCondition.RESET;
      else
        throw e;
    }
    return result;
  }
 
  public String getTableName()
  {
    return _tablename;
  }

  public String getSchemaName()
  {
    return _schemaName;
  }

  public List<GridColumn> getSkipCols()
  {
    return Collections.emptyList();
  }
  
  public String getOrderBy()
  {
    return getOrderBy(getGridColumns());
  }
  
  /**
   * Keeps only the columns that have a sort parameter and orders them by GridColumn's natural
   * ordering. Each becomes a term using its 1-based position in the original list. For [A,B] with
   * B descending and nulls last, this yields "decode(B, null, 1, 0), 2 " plus the direction text.
   * It returns null when nothing is sorted.
   */
  public static String getOrderBy(List gridColumns)
  {
    StringBuilder buf = new StringBuilder();
    if (gridColumns != null)
    {
      List<GridColumn> gridColumns2 = new ArrayList<GridColumn>();
      for (int gridColumnIndex = 0; gridColumnIndex < gridColumns.size(); gridColumnIndex++)
      {
        GridColumn gCol = (GridColumn)gridColumns.get(gridColumnIndex);
        if (gCol.getSortParameter() != null)
        {
          gridColumns2.add(gCol);
        }
      }
      Collections.sort(gridColumns2);
      for (int gridCol2Index = 0; gridCol2Index < gridColumns2.size(); gridCol2Index++)
      {
        GridColumn gCol = gridColumns2.get(gridCol2Index);
        GridColumnSortParameter.SortDir direction = gCol.getSortParameter().getSortDir();
        GridColumnSortParameter.NullsOption nullsOption = gCol.getSortParameter().getNullsOption();
        String columnName = gCol.getAlias();
        if (columnName == null)
          columnName = gCol.getOriginal();
        // indexOf returns the first element equal to gCol, so the position follows equality within
        // the original list.
        int positionInResultSet = gridColumns.indexOf(gCol) + 1;
        // nulls first/last ordering is emulated with decode
        if (nullsOption == GridColumnSortParameter.NullsOption.FIRST && direction == GridColumnSortParameter.SortDir.ASCENDING) {
        	// The decode key has no direction, so it sorts ascending: nulls get 0 here and come
        	// first, while the 1/0 key below puts nulls after the other values.
        	buf.append("decode(" + columnName + ", null, 0, 1), " + positionInResultSet + " " + direction.toString());
        }
        else if (nullsOption == GridColumnSortParameter.NullsOption.LAST && direction == GridColumnSortParameter.SortDir.DESCENDING) {
        	buf.append("decode(" + columnName + ", null, 1, 0), " + positionInResultSet + " " + direction.toString());
        }
        else {
          buf.append((gridColumns.indexOf(gCol) + 1) + " " + direction.toString());
        }
        if (gridCol2Index < (gridColumns2.size() - 1))
        {
          buf.append(", ");
        }
      }
    }
    return buf.toString().length() != 0 ? buf.toString() : null;
  }
  
  /**
   * Reads the column type and value. A BINARY or VARBINARY type, or a byte[] value, becomes a
   * VarBinaryType cell. An SQLException from getObject falls back to the superclass handling, but
   * one from getColumnType propagates.
   */
  @Override
  protected void cacheObjectInARow(List<ResultSetGridCell> newRow, int i, ResultSet rs) throws SQLException
  {
    // first check if the column should be treated as binary.
    int type = rs.getMetaData().getColumnType(i);
    try {
      Object obj = rs.getObject(i);
         // some drivers return a byte[] without reporting a binary column type
      if (type == Types.VARBINARY || type == Types.BINARY || obj instanceof byte[]) {
        VarBinaryType vtype = new VarBinaryType((byte[])obj);
        newRow.add(new ResultSetGridCell(vtype, _connName));
        return;
      }
    } catch (SQLException sqle) {
     // fall back to the default handling below
    }
      super.cacheObjectInARow(newRow, i, rs);
  }

  /**
   * Counts rows by wrapping the query in SELECT COUNT(1) FROM (...) sub1. With bCache the inner
   * text is the full modified SQL with its order and hint; otherwise it is the helper's text
   * alone. If the lock is not obtained, the count stays "0".
   */
  protected int findTotalRows(boolean bCache)
  {
    String totalRows = "0"; //$NON-NLS-1$
    StringBuilder sb = new StringBuilder("SELECT COUNT(1) FROM ("); //$NON-NLS-1$
    sb.append("\n");
    if (bCache)
      sb.append(getModifiedSql());
    else
      sb.append(_rstmsql.getModifiedSql());
    sb.append("\n");
    sb.append(") sub1"); //$NON-NLS-1$
    // Statements whose trimmed, lowercased text starts with "call" are counted by running them
    // instead of wrapping them.
    if (_sql != null && _sql.trim().toLowerCase().startsWith("call")) //$NON-NLS-1$
    {
      totalRows = findTotalRowsinCallStatement(_sql);
    }
    else
    {
      // The hint goes on the first SELECT, the outer COUNT select.
      String rewriteCountQuery = SelectSimpleParser.appendToFirst(sb.toString(), "/*+ TT_PartialResult(1) */"); //$NON-NLS-1$
      LOGGER.finest("Rewritten query for select:<"+rewriteCountQuery+">");
      boolean _iLock = Connections.getInstance().lock(this._connName, true);
      if (_iLock)
      {
        try
        {
        	DBUtil dbc = DBUtil.getInstance(_connName);
          // A non-empty bind list takes precedence over the bind map; with neither present, the
          // count runs with a null map.
          if (this.getBindList() != null && this.getBindList().size() > 0) {
            totalRows = dbc.executeReturnOneCol(rewriteCountQuery, this.getBindList());
          }
          else if (this.getBindMap() != null && this.getBindMap().size() > 0){
            totalRows = dbc.executeReturnOneCol(rewriteCountQuery, this.getBindMap());
          }
          else
          {
            totalRows = dbc.executeReturnOneCol(rewriteCountQuery, (Map)null);
          }
        }
        finally
        {
          Connections.getInstance().unlock(_connName);
        }
      }
    }
    return Integer.parseInt(totalRows);
  }
  
  /**
   * Executes the statement again through a plain Statement, with no binds and no lock, and counts
   * rows by iterating. Any exception is swallowed, so the count so far (for example 0) is
   * returned.
   */
  private String findTotalRowsinCallStatement(String sql)
  {
    {
      Connection conn = null;
      ResultSet rs = null;
      Statement stmt = null;
      int totalRows = 0;

      try {

    	conn = this.getConnection();
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);

        while (rs.next()) {
          totalRows++;
        }

        rs.close();
        stmt.close();

      } catch (Exception e) {
        //Ignore - best effort 
      } finally {
        try {
          if (rs != null) rs.close();
        } catch (SQLException e) {
          // ignore
        }
        try {
          if (stmt != null) stmt.close();
        } catch (SQLException e) {
          // ignore
        }
      }
      return Integer.toString(totalRows);
    }
  }
  /**
   * Performs the close that fetchNext deferred, leaving the result set open when any column is
   * BLOB, CLOB or NCLOB. The flag is cleared either way, so the check runs once per completed
   * fetch.
   */
  public List<ResultSetGridColumn> getGridColumns() {
      List<ResultSetGridColumn> list = super.getGridColumns();
      if(shouldCloseResultSet) {
      	if (!hasLOBColumn(list)) {
                  try {
                      closeResultSet();
                  } catch (SQLException e) {
                      LOGGER.severe(e.getMessage());
                  }                  
              }
            shouldCloseResultSet = false;
        }        
        return list;
  }

  /**
   * A null list counts as having no LOB column.
   */
  static boolean hasLOBColumn(List<ResultSetGridColumn> list)  {
      if (list == null) {
        return false;
      }
      for (ResultSetGridColumn col : list) {
              if (col.getSqlType() == Types.BLOB || col.getSqlType() == Types.CLOB || col.getSqlType() == Types.NCLOB) {
                  return true;
              }
      }
      return false;          
  }
  
  /**
   * Opens the result set when none exists and stores it in _rs, so a later fetchNext reuses that
   * cursor. A DBException is logged and null returned.
   */
  public ResultSetMetaData getResultSetMetaData() throws SQLException {
        if (this._rs == null) {
            try {
                this._rs = openResultSet();
                return (this._rs == null)?null:this._rs.getMetaData();                                                
            } catch (DBException e) {
                LOGGER.severe(e.getMessage());;
            }
            return null;                    
        } else {
            return this._rs.getMetaData();
        }
    }
  
}
