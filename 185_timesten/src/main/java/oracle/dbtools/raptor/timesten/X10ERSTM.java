/*
 * Provides an editable grid model for a TimesTen table. It builds the grid query, fetches rows in
 * batches into grid cells, and writes inserted, updated and deleted rows back through the nested
 * X10DataTabGridUpdater. During init, initGridAndRowKey inspects the connection and table and sets
 * theGridConnectionFlag, theRowKeyFoundFlag, pkColName and pkColLocation. getModifiedSql,
 * initHelper and the delete and update methods read these to decide whether rows are identified by
 * ROWKEY#, by a single key column or by ROWID. An SQLException or a reset result set during
 * fetching marks the model invalid, closes the result set and notifies one weakly held
 * ChangeListener; refresh then discards the stale rows.
 */
package oracle.dbtools.raptor.timesten;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RSTMSql;
import oracle.dbtools.raptor.controls.grid.RSTableMessages;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridCell;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.timesten.extendedtype.BlobType;
import oracle.dbtools.raptor.timesten.extendedtype.VarBinaryType;
import oracle.dbtools.raptor.timesten.utils.SelectSimpleParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public class X10ERSTM extends EditableResultSetTableModel {
	/** logger for this class */
	private static Logger theLogger = Logger.getLogger(X10ERSTM.class.getPackage().getName());
	/** calendar used to adjust for BC timestamps */
	protected Calendar _calendar = Calendar.getInstance();

	/**
	 * fetchNext sets this once the result set reports no more rows. getGridColumns reads it on its
	 * next call, closes the result set unless a LOB column is present, and clears it, so the close
	 * happens later than the fetch loop.
	 */
	private boolean shouldCloseResultSet;
	/** Used to handle SQLExceptions thrown while working with the ResultSet */
	private static final TTSQLExceptionListener SQL_EXCEPTION_LISTENER = TTSQLExceptionListener.getTheInstance();

	@Override
	public List<String> getEditableColNames() {
		return super.getEditableColNames();
	}

	/** caches column type information by column index */
	protected HashMap<Integer, RowInfo> _columnMap = new HashMap<Integer, RowInfo>();
	/**
	 * Holds the JDBC type code and type name read from the metadata for one column, so
	 * cacheObjectInARow queries the metadata once per column index rather than once per cell.
	 */
	public class RowInfo {
		public String typeName;
		public Integer type;
	}

	/** theGridConnectionFlag - indicate scaleout connection or classic connection */
	private boolean theGridConnectionFlag = false;
	/** theRowKeyFoundFlag - indicate rowkey column in the table */
	private boolean theRowKeyFoundFlag = false;
	/** if primary keys exists in the table. */
	private String pkColName;
	/**
	 * Index of the key cell in a grid row, taken from the COLUMN NUM value of the key query in
	 * initGridAndRowKey; getPKValue reads the cell at this index unchanged.
	 */
	private int pkColLocation;

	/** ResultSet is valid - false (default), true - when ResultSet throws SQLException */
	protected boolean _resultSetInvalidFlag;

	/**
	 * Synchronized like the setter, so a flag set on a fetch thread is visible to callers such as
	 * refresh on other threads.
	 */
	public synchronized boolean is_resultSetInvalidFlag() {
		return _resultSetInvalidFlag;
	}

	protected synchronized void set_resultSetInvalidFlag(boolean invalid) {
		_resultSetInvalidFlag = invalid;
	}

	public X10ERSTM() {
		super();
		// Turns off the row SCN column and lists ROWID_ALIAS in _skipCols; getModifiedSql gives
		// that alias to the ROWID it selects.
		_addRowScnColumn = false;
		_skipCols.add("ROWID_ALIAS");
	}

	/**
	 * Builds the query used to fill the grid: selects the ROWID (and ROWKEY# when
	 * available) together with all columns, applies the ORDER BY and adds the
	 * TT_PartialResult hint.
	 */
	public String getModifiedSql() {
		// Without base SQL there is nothing to rewrite, and callers get null.
		if (_sql == null) {
			return null;
		}
		StringBuilder sqlStr = new StringBuilder();
		// The first call builds the select from the schema and table names and caches it in
		// _expandedSql. Later calls pass the cached text to _rstmsql.getModifiedSql instead.
		// ROWKEY# is selected only in the ROWKEY# mode, directly after the ROWID alias, which is
		// the position getRowKey reads.
		if (_expandedSql == null) {
			if (theGridConnectionFlag && theRowKeyFoundFlag) {
				sqlStr.append("SELECT ROWID rowid_alias, ROWKEY#, *");
			} else {
				sqlStr.append("SELECT ROWID rowid_alias, *");
			}
			sqlStr.append(" FROM " + _schemaName + "." + _tablename);
			_expandedSql = sqlStr.toString();
		} else if (_expandedSql != null) {
			sqlStr.append(_rstmsql.getModifiedSql(_expandedSql));
		} else {
			sqlStr.append(_rstmsql.getModifiedSql());
		}
		theLogger.info("Expanded SQL: " + _expandedSql);
		String orderBy = getOrderBy();
		// A non-blank ORDER BY wraps the query as a subquery named sub1. For an order by of C1
		// DESC the text becomes select * from ( query ) sub1 order by C1 DESC.
		if (orderBy != null && orderBy.trim().length() > 0) {
			sqlStr.insert(0, "select * from (\n");
			sqlStr.append("\n ) sub1 order by ");
			sqlStr.append(orderBy);
		}
		// The TT_PartialResult hint is added after any ORDER BY wrapping, and RSTMSql.sanitizeSql
		// produces the returned text.
		String sqlFinal = SelectSimpleParser.appendToFirst(sqlStr.toString(), "/*+ TT_PartialResult(1) */");
		theLogger.info("Modified SQL: <" + sqlFinal + ">");
		return RSTMSql.sanitizeSql(sqlFinal);
	}

	/**
	 * Prepares the grid query and binds its parameters while the connection is locked.
	 */
	protected PreparedStatement prepareStatement() throws SQLException, DBException {
		Connection conn = null;
		Connections connections = null;
		// A non-null bind map wins and is turned into a positional list by prepareNonOracleSql
		// against the final SQL. Without a map, a missing list becomes an empty list, so
		// DBUtil.bind is not handed null in that case.
		List bindList = getBindList();
		Map bindMap = getBindMap();
		boolean locked = false;
		PreparedStatement stmt = null;
		try {
			String sql = getModifiedSql();
			assert ModelUtil.hasLength(sql);
			conn = getConnection();
			DBUtil dbUtil = DBUtil.getInstance(conn);
			if (getBindMap() != null) {
				bindList = dbUtil.prepareNonOracleSql(sql, bindMap).getBinds();
			} else if (bindList == null) {
				bindList = Collections.EMPTY_LIST;
			}
			connections = Connections.getInstance();
			// The lock is held only while the statement is prepared and bound. locked records
			// whether it was taken, so the finally block releases only a lock this call obtained.
			locked = connections.lock(conn);
			stmt = conn.prepareStatement(sql);
			// The driver does no JDBC escape processing on the SQL text.
			stmt.setEscapeProcessing(false);
			DBUtil.bind(stmt, bindList);
		} catch (SQLException e) {
			// On failure the listener sees the error first, a partly built statement is closed,
			// and the original exception is rethrown.
			SQL_EXCEPTION_LISTENER.handleSQLError(conn, e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ce) {
				}
			}
			throw e;
		} finally {
			if (locked) {
				connections.unlock(conn);
			}
		}
		return stmt;
	}

	@Override
	protected void init(String schemaName, String tablename, List<?> rawColInfo, Map<String, ?> referencedConnections) {
		// Both overloads run two steps in this order: initGridAndRowKey sets the identification
		// flags, and initHelper then reads them to choose the data integrity columns. Reversed,
		// ROWKEY# would be left out.
		super.init(schemaName, tablename, rawColInfo, referencedConnections);
		initGridAndRowKey();
		initHelper();
	}
	
	@Override
	protected void init(String schemaName, String tablename, List<?> rawColInfo, Map<String, ?> referencedConnections, DBObject dbObject) {
		super.init(schemaName, tablename, rawColInfo, referencedConnections, dbObject);
		initGridAndRowKey();
		initHelper();
	}
	
	/**
	 * 
	 * Check scaleout or classic connection, check the rowkey name when needed and
	 * initialize the theGridConnectionFlag and theRowKeyFoundFlag.
	 */
	private void initGridAndRowKey() {
		Connection conn;
		try {
			// Without a connection the flags keep their current values, which by default selects
			// the ROWID mode.
			conn = getConnection();
		} catch (DBException e) {
			theLogger.severe("Connection error :" + e.getMessage());
			return;
		}
		
		Statement stmt = null;
		ResultSet rset = null;
		int pkColCount;
		try {
			// Only a scaleout database gets the catalog checks; a classic connection returns at
			// once and leaves both flags as they are.
			if (TimesTenPlugInDatabaseImpl.isGridDatabase(conn)) {
				// scaleout connection
				theGridConnectionFlag = true;
				theLogger.finest("Scaleout connection.");
				// The owner and table names are put into the query text with each single quote
				// doubled, so a name such as O'X becomes O''X inside the string literal.
				String sqlQry = "select  rtrim(c.colname) \"Column Name\"" + 
								"from sys.tables t, sys.columns c where t.tblid = c.id and  t.tblowner = '#towner#'" +
								"and t.tblname = '#tname#' and c.colname = 'ROWKEY#';";
				stmt=conn.createStatement();
				rset = stmt.executeQuery(sqlQry.replace("#towner#", _dbObject.getSchemaName().replace("'", "''")).replace("#tname#", _dbObject.getObjectName().replace("'", "''")));
				// A matching row means the table has a ROWKEY# column, so rows are identified by
				// ROWKEY#. The early return still runs the finally block, which closes this result
				// set and statement.
				if (rset.next()){
					// scaleout connection with ROWKEY# column
					theRowKeyFoundFlag = true;
					theLogger.warning("ROWKEY# column found in table "+ _schemaName +"." + _tablename);
					return;
				} else {
					// scaleout with no ROWKEY#
					rset.close();
					stmt.close();
					 
					theLogger.finest("Table "+ _schemaName +"." + _tablename + " does not have ROWKEY# column.");
					String sqlPkQuery = "select   rtrim(c.colname) \"Column Name\", c.colnum \"COLUMN NUM\"" +
							" from sys.tables t, sys.columns c where" +
							"  t.tblid = c.id  and  t.tblowner = '#towner#' and t.tblname = '#tname#' and c.coloptions=0x01";
					
					stmt=conn.createStatement();
					rset = stmt.executeQuery(sqlPkQuery.replace("#towner#", _dbObject.getSchemaName().replace("'", "''")).replace("#tname#", _dbObject.getObjectName().replace("'", "''")));
					// pkColCount starts at 1 and rises once per returned column. No rows leave it
					// at 1; one row leaves 2; a second row finds it above 1 and falls back to
					// ROWID with both flags false. With exactly one row, pkColName and
					// pkColLocation keep that column and theGridConnectionFlag stays true, which
					// gives the key-column mode.
					pkColCount = 1 ;
					while (rset.next()){
						if(pkColCount > 1){
							theLogger.warning("Table "+ _schemaName +"." + _tablename + " has more than one Primary key and does not have ROWKEY# column, so using ROWID.");
							theGridConnectionFlag = false;
							theRowKeyFoundFlag = false;
							return;
						}
						// this is single PK
						pkColName = rset.getString("Column Name");
						pkColLocation = rset.getInt("COLUMN NUM");
						pkColCount++;
					}
					// With no key column either, only theGridConnectionFlag is cleared;
					// theRowKeyFoundFlag is already false here, so the ROWID mode is used.
					if (pkColCount == 1) {
						// no primary key column either, so ROWID is used
						theGridConnectionFlag = false;
					}
				}
			} else {
				// classic connection
				theLogger.finest("Classic connection.");
				return;
			}
		} catch (Exception e) {
			// Any failure during the checks resets both flags and so falls back to the ROWID mode.
			// pkColName may still hold a value, but it is read only in the key-column mode.
			theGridConnectionFlag = false;
			theRowKeyFoundFlag = false;
			theLogger.severe("Not able to get ROWKEY# or Scaleout connection information :" + e.getMessage());
			return;
		} finally{
			// Errors while closing are ignored, so they cannot replace the outcome already
			// reached.
			try {
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}

	}


	/**
	 * Helper method for init, to initialize the list of columns that are needed to identify
	 * a row uniquely to Update/Delete
	 */
	private void initHelper() {
		// ROWID and ROWID_ALIAS are always registered and ROWKEY# only in the ROWKEY# mode,
		// matching the columns getModifiedSql selects.
		java.util.List<String> colNames = new ArrayList<String>();
		colNames.add("ROWID");
		colNames.add("ROWID_ALIAS");
		if (theGridConnectionFlag && theRowKeyFoundFlag) {
			colNames.add("ROWKEY#");
		}
		setDataIntegrityColumnNames(colNames);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel#isCellEditorEditable(int, int)
	 */
	public boolean isCellEditorEditable(int row, int column) {
		// Every cell reports an editable editor, whatever its row or column.
		return true;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.controls.grid.ResultSetTableModel#closeModel()
	 */
	@Override
	public void closeModel() {
		// After the superclass closes the model, _addRowScnColumn is set back to the false value
		// the constructor gives it.
		super.closeModel();
		_addRowScnColumn = false;
	}

	/**
	 * Constructs ORDER BY statement based on sortable columns.
	 * 
	 * @return String the order by statement
	 */
	public String getOrderBy() {
		// getModifiedSql treats a null or blank result from here as no ordering.
		return X10ResultSetTableModel.getOrderBy(getGridColumns());
	}

	/**
	 * Counts rows by wrapping a query in SELECT COUNT(1) FROM ( ... ) sub1 with the
	 * TT_PartialResult hint. When base is true it counts getModifiedSql, including any ORDER BY;
	 * when false it counts the _rstmsql text. rowcount starts as "0", so a failed count or a lock
	 * that is not obtained returns 0 instead of throwing.
	 */
	protected int findTotalRows(boolean base) {
		String rowcount = "0";

		StringBuilder sqlStr = new StringBuilder("SELECT COUNT(1) FROM (\n");

		if (base) {
			sqlStr.append(getModifiedSql());
		} else {
			sqlStr.append(_rstmsql.getModifiedSql());
		}
		sqlStr.append("\n) sub1");

		StringBuilder sqlFinal = new StringBuilder(SelectSimpleParser.appendToFirst(sqlStr.toString(), "/*+ TT_PartialResult(1) */"));

		theLogger.finest("Rewritten query for select:<" + sqlFinal.toString()
				+ ">");
		if (Connections.getInstance().lock(_connName, true)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(_connName);
				// A non-empty bind list is preferred over a non-empty bind map; with neither, the
				// query runs with a null map.
				if ((getBindList() != null) && (getBindList().size() > 0)) {
					rowcount = dbUtil.executeReturnOneCol(sqlFinal.toString(), getBindList());
				} else if ((getBindMap() != null) && (getBindMap().size() > 0)) {
					rowcount = dbUtil.executeReturnOneCol(sqlFinal.toString(), getBindMap());
				} else {
					rowcount = dbUtil.executeReturnOneCol(sqlFinal.toString(), (Map<String, ?>) null);
				}
			} catch (Exception exc) {
				theLogger.severe("Count rows failed" + exc.getLocalizedMessage());
			} finally {
				Connections.getInstance().unlock(_connName);
			}
		}
		return Integer.parseInt(rowcount);
	}

	/**
	 * Fetches up to prefetchSize further rows from the result set into the model.
	 */
	protected void fetchNext(int prefetchSize, IRaptorTaskProgressUpdater desc) throws ExecutionException {
		// Once all rows are fetched, the call returns without locking or touching the result set.
		if (allRowsFetched()) {
			return;
		}
		java.util.List<ResultSetGridCell> newRow = null;
		// The lock covers the whole batch and is released in the finally block; for a RESET, the
		// result set is closed only after that unlock.
		Connections.getInstance().lock(getConnectionName());
		if (getModelList() == null) {
			setModelList(new ArrayList<List<ResultSetGridCell> >());
		}
		int rows = 0;
		ResultSetCondition rc;
		try {
			if (desc != null){
				desc.checkCanProceed();
			}
				
			// The result set is opened on the first fetch, and only then does the executed SQL
			// appear in the progress message.
			if (_rs == null) {
				if (desc != null)
					desc.getDescriptor().setMessage("Executing: " + getModifiedSql());
				_rs = openResultSet();
			}
			// rc starts as a value other than RESET, so a prefetchSize of 0, or a break on the
			// invalid flag before any row is read, skips the RESET handling after the loop.
			rc = ResultSetCondition.NO_MORE_ROWS;

			for (int i = 0; i < prefetchSize; i++) {
				if (desc != null)
					desc.checkCanProceed();
				if ( is_resultSetInvalidFlag() ) {
					break;
				} 
				rc = X10ResultSetTableModel.testAndAdvanceResultSet(_rs);

				// When the rows run out, all rows are marked fetched and getGridColumns is asked
				// to close the result set later. RESET instead marks the model invalid and empties
				// the partly built vertical row.
				if (rc == ResultSetCondition.NO_MORE_ROWS) {
					setAllRowsFetched(true);
					shouldCloseResultSet = true;
					break;
				} else if (rc == ResultSetCondition.RESET) {
					publishStatusMessage(
							RSTableMessages
									.getString("ResultSetTableModel.4") + rc, null);
					this.set_resultSetInvalidFlag(true);
					if (newRow != null)
						newRow.clear();
					break;
				}
				// In vertical display each column of the current result row becomes its own grid
				// row: a cell with the column name, followed by the value cell that
				// cacheObjectInARow adds. A result row with 3 columns adds 3 grid rows.
				if (isVerticalDisplay()) {

					for (int j = 1; j <= _rs.getMetaData().getColumnCount(); j++) {
						newRow = new ArrayList<ResultSetGridCell>();
						newRow.add(new ResultSetGridCell(_rs.getMetaData().getColumnName(j), getConnectionName()));
						cacheObjectInARow(newRow, j, _rs);
						addRow(newRow);
					}
				} else {
					addRow(fetchRowFromResultSet());
				}
				rows++;
				if (desc != null)
					desc.getDescriptor().setMessage(
							MessageFormat.format(
									RSTableMessages
											.getString("ResultSetTableModel.10"),
									rows));
			}
		} catch (SQLException sqlExe) {
			// reset the SQL statement wrapper to the base statement
			_rstmsql = new RSTMSql(_sql);
			SQL_EXCEPTION_LISTENER.handleSQLError(getConnectionName(), sqlExe);
			
			try {
				this.set_resultSetInvalidFlag(true);
				if (newRow != null)
					newRow.clear();
				closeResultSet();
				this.fireStateChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			throw new ExecutionException(sqlExe);
		} catch (DBException e) {
			throw new ExecutionException(e);
		} finally {
			Connections.getInstance().unlock(getConnectionName());
		}

		// RESET is handled after the lock is released: a status message is published, the result
		// set is closed and the listener is told that the model is invalid.
		if (rc == ResultSetCondition.RESET) {
			publishStatusMessage(RSTableMessages
					.getString("ResultSetTableModel.5"), null);
			try {
				closeResultSet();
				this.fireStateChanged();
			} catch (SQLException sqlexp) {
				theLogger.severe(sqlexp.getMessage());
			}

		}
		// The final message reports the loaded row count, with a different text once all rows are
		// fetched.
		if (allRowsFetched() && desc != null)
			desc.getDescriptor().setMessage(
					RSTableMessages.getString("ResultSetTableModel.6")
							+ getLoadedRowCount());
		else {
			if (desc != null)
				desc.getDescriptor().setMessage(
						MessageFormat.format(
								RSTableMessages
										.getString("ResultSetTableModel.10"),
								getLoadedRowCount()));
		}

		// accumulate the fetch time in seconds
		if (desc != null)
			_fetchTime += Float.parseFloat("" + desc.getDescriptor().getElapsedTime()) / 1000;
	}

	/**
	 * Clears the loaded rows and notifies the table.
	 */
	protected void reopenResultSet() {
		// Only the loaded rows are cleared and the table notified; the result set is left as it
		// is. Any exception, including one from a null model list, is ignored.
		try {
			getModelList().clear();
			fireTableDataChanged();
		} catch (Exception exc) {
			// do nothing
		}
	}

	/** Listener notified with a ResultSetInvalidEvent when the ResultSet has been
	 *  invalidated by an SQLException */
	private WeakReference<ChangeListener> theChangeListener;
	/**
	 * Only one listener is kept, and it is held weakly, so this model does not keep it reachable;
	 * each call replaces the previous listener.
	 */
	public void addChangeListener(ChangeListener l) {			
		theChangeListener = new WeakReference<ChangeListener>(l);
	}
	public void removeChangeListener() {			
		theChangeListener = null;
	}
	/**
	 * Does nothing when no listener was added or it has been garbage collected. Otherwise it sends
	 * a ResultSetInvalidEvent and then fires a table data change, so the table event too happens
	 * only when a listener exists.
	 */
	private void fireStateChanged() {
		if (theChangeListener == null) {
			return;
		}
		ChangeListener l = theChangeListener.get();
		if (l == null) {
			return;
		}
		l.stateChanged(new ResultSetInvalidEvent(this));
		fireTableDataChanged();		
	}

	/**
	 * ChangeEvent subtype whose source is this model, used to report that the result set was
	 * invalidated.
	 */
	private class ResultSetInvalidEvent extends ChangeEvent {

		public ResultSetInvalidEvent(Object source) {
			super(source);
		}
	}

	/*
	 * Calls super.refresh() and then, if the ResultSet was invalidated,
	 * discards it together with the loaded rows.
	 */
	@Override
	public void refresh() throws ExecutionException {
		super.refresh();
		// The invalid flag is cleared even when no result set remains, so the next fetchNext reads
		// rows again. If closing fails, the flag stays set and the error is rethrown.
		if (this.is_resultSetInvalidFlag()) {
			if (_rs != null) {
				try {
					_rs.close();
					_rs = null;
					this.getModelList().clear();
				} catch (SQLException sqlexp) {
					throw new ExecutionException(sqlexp);
				}
			}
			this.set_resultSetInvalidFlag(false);
		}
	}

	/** add the resultset object in given row cell value */
	@Override
	protected void cacheObjectInARow(java.util.List<ResultSetGridCell> aRow, int i, ResultSet resultSet) throws SQLException {
		// Turns one result set value into a grid cell, tested in this order. Binary types or byte
		// arrays become VarBinaryType; DATE type names or java.sql.Date values become strings;
		// timestamps get a BC sign; BLOBs become BlobType; everything else is added unchanged. An
		// SQLException while reading hands the cell to the superclass.
		java.sql.Blob blob = null;
		RowInfo ri = _columnMap.get(i);
		// The column's type is cached by index on first use, so later rows do not query the
		// metadata for that index again.
		if (ri == null) {
			ResultSetMetaData rsmd = resultSet.getMetaData();
			ri = new RowInfo();
			ri.type = rsmd.getColumnType(i);
			ri.typeName = rsmd.getColumnTypeName(i);
			_columnMap.put(i, ri);
		}

		try {
			Object obj = resultSet.getObject(i);
			if (theLogger.isLoggable(java.util.logging.Level.FINEST)) {
				theLogger.log(Level.FINEST, i + ": sql type: " + ri.type + " value: " + obj + " name: " + resultSet.getMetaData().getColumnName(i) + ", type: " + ri.typeName + " " + resultSet.getMetaData().getColumnClassName(i) + " " + ri.type);
			}			
			if (ri.type == Types.VARBINARY || ri.type == Types.BINARY || obj instanceof byte[]) {
				aRow.add(new ResultSetGridCell(new VarBinaryType((byte[]) obj), _connName));
			} else if (ri.typeName.equals("DATE") || obj instanceof java.sql.Date) {
				// The value's text is cut at its first dot. One piece means no fractional part,
				// and the text is shown as it is. More pieces mean a Timestamp with fractional
				// seconds: it is cast for the era check and shown without the fraction, prefixed
				// with - when the era is BC. A text ending in .123 shows only the part before the
				// dot.
				if ( null != obj){
					String[] tmpArr = obj.toString().split("\\.");
					String date = tmpArr[0];			
					if (tmpArr.length==1) {
						aRow.add(new ResultSetGridCell(date, _connName));
					} else {
						if (isEraBC((Timestamp) obj)) {
							String era = "-" + date;
							aRow.add(new ResultSetGridCell(era, _connName));
						} else {
							aRow.add(new ResultSetGridCell(date, _connName));
						}
					}
				} else {
					aRow.add(new ResultSetGridCell(obj, _connName));
				}
			} else if (obj instanceof java.sql.Timestamp) {
				// Timestamps from non-DATE columns keep their fraction; only BC values are turned
				// into strings with a leading -.
				if (isEraBC((Timestamp) obj)) {
					String str = "-" + obj.toString();
					aRow.add(new ResultSetGridCell(str, _connName));
				} else {
					aRow.add(new ResultSetGridCell(obj, _connName));
				}
			} else if (ri.type == Types.BLOB || obj instanceof Blob) {
				blob = (Blob) obj;
				aRow.add(new ResultSetGridCell(new BlobType(blob), _connName)); 
			} else if (ri.type == Types.CLOB || obj instanceof Clob) {
				aRow.add(new ResultSetGridCell(obj, _connName));
			} else {
				aRow.add(new ResultSetGridCell(obj, _connName));
			}
		} catch (SQLException sqle) {
			super.cacheObjectInARow(aRow, i, resultSet);
		}
	}

	/**
	 * Both overloads report whether the calendar's ERA field is BC for the value's instant;
	 * cacheObjectInARow calls the Timestamp overload.
	 */
	private boolean isEraBC(Date date) {
		_calendar.clear();
		_calendar.setTimeInMillis(date.getTime());
		if (_calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
			return true;
		}
		return false;
	}

	private boolean isEraBC(Timestamp date) {
		_calendar.clear();
		_calendar.setTimeInMillis(date.getTime());
		if (_calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the column with the given index is sortable
	 * for the connection type.
	 */
	@Override
	public boolean isColumnSortable(int col) {

		// A column is sortable only when the superclass allows it and the connection type details
		// accept its SQL type. A missing connection or name, or a DBException, makes it
		// unsortable.
		if (super.isColumnSortable(col)) {
			try {
				Connection conn = getConnection();
				String name = getConnectionName();
				if (conn == null || name == null)
					return false;
				return ConnectionTypeDetails.getTypeDetails(name, conn).isColumnTypeSortable(getColumnSqlType(col));
			} catch (DBException exc) {
				return false;
			}
		}

		return false;
	}

	/** Grid updater that inserts, updates and deletes the rows edited in the grid */
	public class X10DataTabGridUpdater implements IRaptorGridUpdater {

		/**
		 * Deletes each non-new row with its own statement and returns how many rows failed. The
		 * WHERE clause follows the mode set by initGridAndRowKey: ROWKEY# when found, the single
		 * key column in scaleout without ROWKEY#, and ROWID otherwise. An update count of 0 counts
		 * as a failure; a count above 1 does not.
		 */
		@Override
		public int deleteRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater desc,
				List<String> log) throws SQLException, DBException, ExecutionException {
			PreparedStatement ps = null;
			int result = 0;
			for (RaptorGridRowModel row : rows) {
				if (desc != null) desc.checkCanProceed();
				if (row.isNew()) {
					continue;
				}
				StringBuffer stmt = new StringBuffer("DELETE FROM ");
				String quotedName = _schemaName + "." + _tablename;
				StringBuffer theSqlWithData = new StringBuffer(stmt.toString());
				
				if (theGridConnectionFlag && theRowKeyFoundFlag) {
					stmt.append(quotedName + " WHERE ROWKEY# = ?");
					theSqlWithData.append(quotedName + " WHERE ROWKEY# = " + quote(getRowKey(row)));
				} else if (theGridConnectionFlag && !theRowKeyFoundFlag){
					
					stmt.append(quotedName + " WHERE " + pkColName + " = ?");
					theSqlWithData.append(quotedName + " WHERE " + pkColName + " = " + quote(getPKValue(row)));
				}else {
					stmt.append(quotedName + " WHERE ROWID = ?");
					theSqlWithData.append(quotedName + " WHERE ROWID = " + quote(getRowId(row)));
				}

				// The readable copy with quoted values goes to the model's _log, not to the log
				// parameter, before the statement runs.
				_log.add(theSqlWithData.toString());
				
				try {
					// The key is bound as a string in each of the three modes.
					ps = getConnection().prepareStatement(stmt.toString());

					if (theGridConnectionFlag && theRowKeyFoundFlag) {
						ps.setString(1, getRowKey(row));
					} else if (theGridConnectionFlag && !theRowKeyFoundFlag){
						ps.setString(1, getPKValue(row));
					}else {
						ps.setString(1, getRowId(row));
					}
					int ret = ps.executeUpdate();
					if (ret == 1) {
						// success
					} else if (ret == 0) {
						// failure
						row.setError(ConnectionArb.getString("EDITRSM_DELETE_ERR") + System.getProperty("line.separator"));
						result++;
					}
				} catch (SQLException ase) {
					// SQL errors go to the listener, and the scrubbed message goes to both _log
					// and the row's error; processing continues with the next row.
					SQL_EXCEPTION_LISTENER.handleSQLError(getConnection(), ase);
					String exString = TTSQLExceptionScrubber.getMessage(ase.getLocalizedMessage(), stmt.toString());
					_log.add(exString);
					row.setError(exString);
					result++;
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
					row.setError(e.getLocalizedMessage());
					result++;
				} finally {
					try {
						if (ps!=null)
							ps.close();
					} catch (SQLException e) {
					}
				}
			}
			return result;
		}

		@Override
		public int insertRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater desc,
				List<String> log) throws SQLException, DBException, ExecutionException {
			int result = 0;
			for (final RaptorGridRowModel row : rows) {
				if (desc != null) desc.checkCanProceed();
				// A deleted row in the batch is skipped.
				if (row.isDeleted()) {
					continue;
				}
				Map<String, ExtendedType> blobCache = new HashMap<String, ExtendedType>();
				String tableName = _schemaName + "." + _tablename;
				StringBuffer insert = new StringBuffer();
				insert.append("BEGIN INSERT INTO ");
				insert.append(tableName);
				boolean first = true;
				int blankCells = 0;
				boolean emptyRow = false;
				Connection conn = null;
				// Number of data cells a fully blank row would have: with 5 grid columns, the row
				// id column on and no SCN column, it is 5 - 1 - 0 = 4.
				int columnCount = getGridColumns().size();
				int expectedBlankCellsForEmptyRow = columnCount 
							- (_addRowIdColumn ? 1 : 0)
							- (_addRowScnColumn ? 1 : 0);
				int totalCells = -1;
				
				boolean []hasQuotes = new boolean[columnCount];

				// The first pass builds the column list from non-blank cells, with names quoted by
				// addDbQuotes. hasQuotes records which names came back quoted, and extended values
				// are kept in blobCache under the database name, to be saved after the insert.
				for (int i = 0; i < columnCount; i++) {
					String colName = getColumnName(i);
					if (!DATA_INTEGRITY_COLS.contains(colName)) {
						String databaseName = DBUtil.getInstance(getConnection()).addDbQuotes(colName, false);
						if (databaseName.startsWith("\"") && databaseName.endsWith("\"")) {
							hasQuotes[i] = true;
						}
						RaptorGridCell cell = row.getRow().get(i);
						Object o = cell.getCellData();
						String value = row.getRow().get(i).getDisplayValue(Integer.MAX_VALUE);
						int type = getColumnSqlType(i);
						if (o instanceof ExtendedType || type == Types.BLOB || type == java.sql.Types.VARBINARY || type == java.sql.Types.BINARY) {
							if (o instanceof ExtendedType)
							blobCache.put(databaseName,(ExtendedType) o);
						}
						if (value != null && value.toString().length() > 0) {
							if (!first) {
								insert.append(", ");
							} else {
								first = false;
								insert.append(" (");
							}
							insert.append(databaseName);
						} else {
							blankCells++;
						}
					}
				}
				// When every data cell is blank, no column list was opened, so emptyRow omits its
				// closing parenthesis and the values become DEFAULT or NULL.
				if (blankCells == expectedBlankCellsForEmptyRow) {
					emptyRow = true;
					insert.append(" VALUES (");
				} else {
					insert.append(") VALUES (");
				}
				// substring(6) drops the leading BEGIN and its space, so insertSql starts at
				// INSERT INTO and becomes the readable copy with literal values written to _log.
				StringBuffer insertSql = new StringBuffer(insert.substring(6));
				boolean hasData = false;

				int i;
				// A comma is written before a cell only when the previous cell produced something,
				// and a blank cell outside an empty row sets hasData false. For cells a, blank, c
				// the output is a, c: the blank writes the separator and then suppresses the next
				// one. A trailing blank leaves a final comma, which is removed after the loop.
				for (i = 0; i < columnCount; i++) {
					String colName = getColumnName(i);
					if (!DATA_INTEGRITY_COLS.contains(colName)) {
						Object o = row.getRow().get(i).getCellData();
						String value = row.getRow().get(i).getDisplayValue(Integer.MAX_VALUE);

						if (hasData) {
							insert.append(", ");
							insertSql.append(", ");
						}
						int type = getColumnSqlType(i);

						// Non-blank extended values get DEFAULT for VARBINARY and BINARY, or the
						// empty value from DataTypesUtil otherwise; saveToDb writes the content
						// later.
						if (value != null && value.toString().length() > 0
								&& DataTypesUtil.isExtendedType(o, type))  {
							if (type == java.sql.Types.VARBINARY || type == java.sql.Types.BINARY) {
								insert.append("DEFAULT");
								insertSql.append("DEFAULT");
							} else {
								insert.append(DataTypesUtil.getEmptyExtendedType(o, type));
								insertSql.append(DataTypesUtil.getEmptyExtendedType(o, type));
							}
							hasData = true;
						} else if (value != null && value.toString().length() > 0) {
							// Quoted column names get a ? marker and the others a :name marker,
							// but both are bound by position later. The log copy inlines the value
							// with single quotes doubled.
							if (hasQuotes[i]) {
								insert.append("?");
							}
							else {
								insert.append(":" + colName);
							}
							insertSql.append("'" + value.replaceAll("\'", "\'\'") + "'");
							hasData = true;
						} else if (emptyRow) {
							// In an empty row, a TABLE object gets DEFAULT and any other object
							// type gets NULL.
							if (_dbObject.getObjectType().equals("TABLE")) {
								insert.append("DEFAULT");
								insertSql.append("DEFAULT");
							} else {
								insert.append("NULL");
								insertSql.append("NULL");
							}
							hasData = true;
						} else {
							hasData = false;
						}
					}
				}
				if (insert.toString().endsWith(", ")) {
					insert.replace(insert.lastIndexOf(","), insert.length(), "");
					insertSql.replace(insertSql.lastIndexOf(","), insertSql.length(), "");
				}
				insert.append(")");
				insertSql.append(")");
				_log.add(insertSql.toString());
				// The RETURNING value fills the out parameter registered after the data binds, one
				// position past the last bound value.
				insert.append(" RETURNING ROWID INTO :rowid; END;");
				CallableStatement cs = null;
				String sql = insert.toString();
				try {
					cs = getConnection().prepareCall(sql);

					int col = 1;

					for (i = 0; i < columnCount; i++) {
						String colName = getColumnName(i);
						if (!DATA_INTEGRITY_COLS.contains(colName)) {
							Object o = row.getRow().get(i).getCellData();
							String s = row.getRow().get(i).getDisplayValue(Integer.MAX_VALUE);

							getColumnSqlType(i);

							// extended type values are not bound here
							if (!emptyRow && s != null && s.toString().length() > 0 && !(o instanceof ExtendedType)) {
								String colTypeName = "unknown";
								try {
									colTypeName = getColumnSqlTypeName(i);
									if (colTypeName == null) {
										colTypeName = "unknown";
									}
								} catch (Exception exc) {
									colTypeName = "unknown";
								}

								// A BINARY_FLOAT or NUMBER value ending in f is bound as a float.
								// "1.5f" parses to 1.5, while a text such as "abcf" throws
								// NumberFormatException and is reported as a format error.
								if (s != null
										&& (colTypeName.equals("BINARY_FLOAT") || colTypeName.equals("NUMBER"))
										&& s.toLowerCase().endsWith("f")) {
									float numToSet = Float.parseFloat(s);
									cs.setFloat(col, numToSet);
								} else {
									cs.setString(col, s);
								}
								col++;
							}
						}
					}
					cs.registerOutParameter(col, Types.VARCHAR);
					cs.execute();
					// The returned ROWID is stored in the row first, so the getRowId value passed
					// to saveToDb refers to the newly inserted row.
					setRowId(row, cs.getString(col));					
					// check for blobs
					for (Map.Entry<String, ExtendedType> e : blobCache.entrySet()) {
						String name = e.getKey();
						ExtendedType value = e.getValue();
						theLogger.log(java.util.logging.Level.FINEST, "Update extended type column name: " + name);
						if (!value.saveToDb(getConnection(), tableName, name,
								getRowId(row), getRowScn(row), _addRowScnColumn, _log)) {
							result++;
						}
					}					
				} catch (NumberFormatException nfe) {
					row.setError(MessageFormat.format(
							ConnectionArb.getString("EDITRSM_FORMAT_ERR"), 
							getColumnName(i)));
					result++;
					return result;
				} catch (IllegalArgumentException iae) {
					row.setError(MessageFormat.format(
							ConnectionArb.getString("EDITRSM_FORMAT_ERR"), 
							getColumnName(i + 1)));
					result++;
					return result;
				} catch (SQLException se) {
					SQL_EXCEPTION_LISTENER.handleSQLError(getConnection(), se);
					String exString = TTSQLExceptionScrubber.getMessage(se.getLocalizedMessage(), sql);
					_log.add(exString);
					row.setError(exString);
					result++;
					return result;
				} catch (Exception exe) {
					theLogger.log(Level.SEVERE, exe.getLocalizedMessage(), exe);
					row.setError(exe.getLocalizedMessage());
					result++;
					return result;
				} finally {
					try {
						if (cs!=null)
							cs.close();
					} catch (SQLException e) {
					}
				}
			}
			return result;
		}

		@Override
		public int updateRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater desc,
				List<String> log) throws SQLException, DBException, ExecutionException {
			PreparedStatement ps = null;
			int result = 0;
			for (RaptorGridRowModel row : rows) {
				if (desc != null)
					desc.checkCanProceed();
				StringBuffer stmt = new StringBuffer("UPDATE ");
				List<ResultSetGridCell> binds = new ArrayList<ResultSetGridCell>();
				String quotedName = _schemaName + "." + _tablename;
				stmt.append(quotedName + " SET ");
				
				StringBuffer theSqlWithData = new StringBuffer(stmt.toString());
				
				boolean first = true;
				Connection conn = null;
				int columnCount = getGridColumns().size();
				int totalCells = -1;
				
				int i;
				for (i = 0; i < columnCount; i++) {
					String colName = getColumnName(i);
					if (!DATA_INTEGRITY_COLS.contains(colName)) {
						ResultSetGridCell cell = (ResultSetGridCell) row.getRow().get(i);
						Object o = cell.getCellData();
						String value = cell.getDisplayValue(Integer.MAX_VALUE);
						boolean updated = cell.isUpdated();
						int type = getColumnSqlType(i);
						// A cell is bound when it is non-null, updated, and either not an extended
						// value or in a VARBINARY, BINARY or BLOB column. Binary types are logged
						// as placeholders such as (BLOB), and empty text is logged as null.
						if (o != null && (!(o instanceof ExtendedType) || type == java.sql.Types.VARBINARY
								|| type == java.sql.Types.BINARY || type == java.sql.Types.BLOB) && updated) {
							binds.add(cell);
							if (first == false) {
								stmt.append(", ");
								theSqlWithData.append(", ");
							} else {
								first = false;
							}
							String databaseName = DBUtil.getInstance(getConnection()).addDbQuotes(colName, false);
							stmt.append(databaseName + " = ?");
							if (type == Types.BLOB) {
								theSqlWithData.append(databaseName + " = " + quote("(BLOB)"));
							} else if (type == Types.BINARY) {
								theSqlWithData.append(databaseName + " = " + quote("(BINARY)"));
							} else if (type == Types.VARBINARY) {
								theSqlWithData.append(databaseName + " = " + quote("(VARBINARY)"));
							} else {
								theSqlWithData.append(databaseName + " = " + quote(value.length() == 0 ? null : value));
							}
						} 
					}
				}
				if (theGridConnectionFlag && theRowKeyFoundFlag){
					stmt.append(" WHERE ROWKEY# = ?");
					theSqlWithData.append(" WHERE ROWKEY# = " + quote(getRowKey(row)));
				} else if (theGridConnectionFlag && !theRowKeyFoundFlag){
					stmt.append(" WHERE "+ pkColName + " = ?");
					theSqlWithData.append(" WHERE "+ pkColName + " = " + quote(getPKValue(row)));
				} else {
					stmt.append(" WHERE ROWID = ?");
					theSqlWithData.append(" WHERE ROWID = " + quote(getRowId(row)));
				}
				_log.add(theSqlWithData.toString());
				try {
					// No statement is prepared when nothing is bound, so the key bind below is
					// skipped and only extended values are saved.
					ps = binds.isEmpty() ? null : getConnection().prepareStatement(stmt.toString());
					int boundIndex = 1;
					for (ResultSetGridCell cell : binds) {
						i = row.getRow().indexOf(cell);
						Object cellData = cell.getCellData();
						ResultSetGridColumn col = getGridColumnForCell(cell);
						if (cellData != null && col != null) {
							String typeName = col.getSqlTypeName();
							int jdbcType = col.getSqlType();							
							try {
								if (typeName == null) {
									typeName = "unknown";
								}
							} catch (Exception exc) {
								typeName = "unknown";
							}
							// Binding goes by type name. Empty DATE or TIMESTAMP text becomes SQL
							// NULL and other text a string; an f-suffixed BINARY_FLOAT or NUMBER
							// becomes a float; CLOB text is a string. For other types, empty text
							// is NULL, binary columns stream the extended value's bytes, and the
							// rest bind as strings.
							if (typeName.equals("DATE") || typeName.equals("TIMESTAMP")) {
								if (cellData.toString().length() == 0) {
									ps.setNull(boundIndex, jdbcType);
								} else {
									ps.setString(boundIndex, cellData.toString());
								}
							} else if (cellData != null
									&& ( typeName.equals("BINARY_FLOAT") || typeName.equals("NUMBER"))
									&& cellData.toString().toLowerCase().endsWith("f")) {
								float numToSet = Float.parseFloat(cellData.toString());
								ps.setFloat(boundIndex, numToSet);
							} else if (typeName.equals("CLOB")) {
								ps.setString(boundIndex, cellData.toString());								
							} else {
								if (cellData.toString().length() == 0) {
									ps.setNull(boundIndex, jdbcType);
								} else if (jdbcType == java.sql.Types.VARBINARY
										|| jdbcType == java.sql.Types.BINARY || jdbcType == java.sql.Types.BLOB) {
									InputStream is = ((ExtendedType) cellData).getBinaryStream();
									// The length passed is what available() reports at this point.
									ps.setBinaryStream(boundIndex, is, is.available());
								} else {
									ps.setString(boundIndex, cellData.toString());
								}
							}
							boundIndex++;
						}
					}
					// The key is bound one past the last column value, matching the single ? in
					// the WHERE clause.
					if (ps == null) {
						// nothing to bind without a statement
					} else if (theGridConnectionFlag && theRowKeyFoundFlag) {
						ps.setString(boundIndex, getRowKey(row));
					} else if (theGridConnectionFlag && !theRowKeyFoundFlag){
						ps.setString(boundIndex, getPKValue(row));
					}else {
						ps.setString(boundIndex, getRowId(row));
					}
					boundIndex++;
					// without bound columns only the extended type data is saved
					if (binds.size() > 0) {
						int ret = ps.executeUpdate();
						// Only an update count of exactly 1 leads to saving the non-binary
						// extended values; 0 marks the row failed, and any other count records
						// nothing.
						if (ret == 1) {
							// success
							// check for blobs
							String tableName = _schemaName + "." + _tablename;
							for (i = 0; i < columnCount; i++) {
								String colName = getColumnName(i);
								if (!DATA_INTEGRITY_COLS.contains(colName)) {
									Object o = row.getRow().get(i).getCellData();
									int type = getColumnSqlType(i);
									if (type != java.sql.Types.VARBINARY
											&& type != java.sql.Types.BINARY && type != java.sql.Types.BLOB) {
										if (o != null && o instanceof ExtendedType) {
											if (!((ExtendedType) o).saveToDb(getConnection(), tableName,
													getColumnName(i), getRowId(row), getRowScn(row),
													_addRowScnColumn, _log)) {
												result++;
											}
										}
									}
								}
							}
							
						} else if (ret == 0) {
							// failure
							row.setError(ConnectionArb.getString("EDITRSM_UPDATE_ERR") + System.getProperty("line.separator"));
							result++;
						}
					} else {
						boolean hasExtendedData = false;
						String tableName = _schemaName + "." + _tablename;
						for (i = 0; i < columnCount; i++) {
							String colName = getColumnName(i);
							if (! DATA_INTEGRITY_COLS.contains(colName)) {
								Object o = row.getRow().get(i).getCellData();
								int type = getColumnSqlType(i);
								if (type != java.sql.Types.VARBINARY
										&& type != java.sql.Types.BINARY && type != java.sql.Types.BLOB) {
									if (o != null && o instanceof ExtendedType) {
										// Each failed save is counted.
										hasExtendedData = true;
										if (!((ExtendedType) o).saveToDb(getConnection(), tableName,
												getColumnName(i), getRowId(row), getRowScn(row),
												_addRowScnColumn, _log)) {
											result++;
										}
									}
								}
							}
						}
						// A row with no bound columns and no extended data counts as one failure.
						if (!hasExtendedData)
						  result++;
					}
				} catch (NumberFormatException nfe) {
					// Format errors name a column through the loop index i and are stored as the
					// row's error; the row counts as failed and the loop continues.
					row.setError(MessageFormat.format(
							ConnectionArb.getString("EDITRSM_FORMAT_ERR"), 
							getColumnName(i)));
					result++;
				} catch (IllegalArgumentException iae) {
					row.setError(MessageFormat.format(
							ConnectionArb.getString("EDITRSM_FORMAT_ERR"), 
							getColumnName(i + 1)));
					result++;
				} catch (SQLException ase) {
					// The scrubbed message goes to _log, while the row's error shows the driver's
					// localized message.
					SQL_EXCEPTION_LISTENER.handleSQLError(getConnection(), ase);
					String exString = TTSQLExceptionScrubber.getMessage(ase.getLocalizedMessage(), stmt.toString());
					_log.add(exString);
					row.setError(ase.getLocalizedMessage());
					result++;
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
					result++;
				} finally {
					try {
						if (ps!=null)
							ps.close();
					} catch (SQLException e) {
					}
				}
			}
			return result;
		}


		/**
		 * Reads the cell at index 1, matching the position of ROWKEY# right after the ROWID alias
		 * in the select list.
		 */
		protected String getRowKey(RaptorGridRowModel row){		
			return row.getRow().get(1).getDisplayValue(Integer.MAX_VALUE);
		}

		/**
		 * Reads the cell at pkColLocation as set from the key query's COLUMN NUM value; only the
		 * key-column mode calls it.
		 */
		protected String getPKValue(RaptorGridRowModel row){		
			return row.getRow().get(pkColLocation).getDisplayValue(Integer.MAX_VALUE);
		}

		@Override
		public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int colIndex, int modelrowindex,
				Object value) {
			return null;
		}

		@Override
		public void setGridInfo(EditableGridInfo info) {
		}
		
	}

	@Override
	public List<ResultSetGridColumn> getGridColumns() {
		// The close that fetchNext requested happens here, once, unless
		// X10ResultSetTableModel.hasLOBColumn reports a LOB column, in which case the result set
		// stays open; the request is cleared either way.
		List<ResultSetGridColumn> cols = super.getGridColumns();
		if (shouldCloseResultSet) {
			if (!X10ResultSetTableModel.hasLOBColumn(cols)){
				try {
					closeResultSet();
				} catch (SQLException e) {
					theLogger.severe(e.getMessage());
				}
			}
			shouldCloseResultSet = false;
		}
		return cols;
	}
	
	/**
	 * Returns metadata from the current result set and opens one first when none exists. A
	 * DBException while opening is logged and gives null, as does an open that returns no result
	 * set.
	 */
	public ResultSetMetaData getResultSetMetaData() throws SQLException {
		if (_rs == null) {
			try {
				_rs = openResultSet();
				return _rs == null ? null : _rs.getMetaData();
			} catch (DBException e) {
				theLogger.severe(e.getMessage());
				return null;
			}
		} else {
			return _rs.getMetaData();
		}
	}
}
