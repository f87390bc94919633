package oracle.dbtools.migration.copy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.SourceChooserToolbarManagedConn;
import oracle.dbtools.migration.workbench.core.navigator.TargetChooserToolbarManagedConn;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

/**
 * A table definition for a bridge table
 * 
 */
public class BridgeTableDef {

	// constructor parameters
	String _tableName = null;
	String _targetTableName = null;
	String _targetConnName = null;
	String _query = null;
	ArrayList<String> _queries = new ArrayList<String>();
	String _sourceConnName = null;
	Connection _targetConn = null;
	Connection _sourceConn = null;
	Connection _defaultConn = null;
	String _error = "";
	String _report = "";
	boolean _isAppend = false;
	boolean _isReplace = false;
	boolean _isTruncate = false;
	boolean _isSkip = false;
	boolean _ZeroLengthStringToSpace = false;

	ScriptRunnerContext m_ctx = null;
	boolean _db12cFeatures = false;


	/**
	 * A place-holder used in bridge procedures.
	 * 
	 */
	public static final String BRIDGEREPLACEKEY = "BRIDGEREPLACEKEY";

	/**
	 * Ctor
	 * 
	 * @param tableNameT
	 * @param targetConnNameT
	 * @param queryT
	 * @param sourceConnNameT
	 */
	public BridgeTableDef(String tableNameT, String targetConnNameT, String queryT, String sourceConnNameT, boolean isAppendT,
			boolean isReplaceT, boolean isTruncate, boolean isSkip) {
		_tableName = tableNameT;
		_targetConnName = targetConnNameT;
		_query = queryT;
		_sourceConnName = sourceConnNameT;
		_isAppend = isAppendT;
		_isReplace = isReplaceT;
		_isTruncate = isTruncate;
		_isSkip = isSkip;
		
		setConfigZeroLengthStringToSpace();

		// Names containing "%" are passed to Connections as is. Other names, and the &SQLDEVPREF_*
		// placeholders, are resolved to qualified names first. A failure is stored in _error, and
		// execute then returns false without doing anything.
		try {
			if (_targetConnName != null) {
				String targetConnNameFinal = _targetConnName;
				if (_targetConnName.indexOf("%") == -1) {
					targetConnNameFinal = getQualifiedName(_targetConnName);
				}
				_targetConn = Connections.getInstance().getConnection(targetConnNameFinal, true);
			}
			if (_sourceConnName != null) {
				String sourceConnNameFinal = _sourceConnName;
				if (_sourceConnName.indexOf("%") == -1) {
					sourceConnNameFinal = getQualifiedName(_sourceConnName);
				}
				_sourceConn = Connections.getInstance().getConnection(sourceConnNameFinal, true);
			}

		} catch (Exception e) {

			_error += MessageFormat.format(Messages.getString("BRIDGE_ERROR"), _tableName, e.getLocalizedMessage());
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}

	}

	private String getQualifiedName(String targetConnNameT) {
		// resolve the preference placeholders to the default connections
		if (targetConnNameT.equals("&SQLDEVPREF_SOURCECONN")) {
			return SourceChooserToolbarManagedConn.getDefaultConn();
		}
		if (targetConnNameT.equals("&SQLDEVPREF_TARGETCONN")) {
			return TargetChooserToolbarManagedConn.getDefaultConn();
		}
		Connections.ConnectionKey ck = Connections.ConnectionKey.createConnectionKey("IdeConnections", targetConnNameT);
		String qualifiedName = ck.getQualifiedName();
		return qualifiedName;
	}

	/**
	 * Get the connection.
	 * 
	 * @return
	 */
	public Connection getTargetConnection() {
		return _targetConn;
	}

	/**
	 * Get the connection.
	 * 
	 * @return
	 */
	public Connection getSourceConnection() {
		return _sourceConn;
	}

	/**
	 * Process the dynamic SQL. I.e ({select val1 from user_constraints})
	 * 
	 * @throws SQLException
	 *             SQL Exception
	 */
	private void processDynamicSQL() throws SQLException {

		// check to see if we have a special bind like ({select ....})
		int start = getQuerySQL().indexOf("({");
		int end = getQuerySQL().indexOf("}");

		if (start != -1) {
			String sql = getQuerySQL().substring(start + 2, end);

			ResultSet rs = null;

			try {
				DBUtil db = DBUtil.getInstance(getTargetConnection());
				DBUtil.getConnectionResolver().lock(getTargetConnection());
				rs = db.executeOracleQuery(sql, null);
				int colType = rs.getMetaData().getColumnType(1);
				StringBuffer ret = new StringBuffer();
				while (rs.next()) {
					if (colType == Types.CHAR || colType == Types.VARCHAR) {
						String val = rs.getString(1);
						ret.append("'" + (val == null ? null : val.replace("'", "''")) + "',");
					} else {
						ret.append(rs.getString(1) + ",");
					}

				}
				//check to see if we have data returned
				if(ret.length() > 0) {
				ret.deleteCharAt(ret.length() - 1);
				String placeToBeReplacedWithData = "{" + sql + "}";
				int begin = getQuerySQL().indexOf(placeToBeReplacedWithData);
				int lastPosition = begin + placeToBeReplacedWithData.length();
				StringBuffer r = new StringBuffer(getQuerySQL());
				r.delete(begin, lastPosition);
				String newValue = ret.toString();
				r.insert(begin, newValue);
				setQuerySQL(r.toString());
				} else {
					_error = "dynamic SQL returned no rows";
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "dynamic SQL returned no rows");
					throw new SQLException("dynamic SQL returned no rows");
				}
			} finally {
				DBUtil.closeResultSet(rs);
				DBUtil.getConnectionResolver().unlock(getTargetConnection());

			}

		}

	}

	/**
	 * Executes the bridge query on the target database.
	 * 
	 * @return true if successful, false if not
	 */
	public boolean execute() {
		boolean recreateTable = true;
		// do we have an error already from constructor?
		if (_error != null && !_error.equals("")) {
			return false;
		}


		
		// do we have 12c features set for the target
		setDb12cFeatures(MigrationAddin.getMigrationConfig().getTarget12c());
		

		ResultSet rs = null;
		// if we dont have a connection use default. If only
		// source connection is defined then use it for target and source
		if (_targetConn == null) {
			_targetConn = getDefaultConn();
		}

		if (_sourceConn == null) {
			_sourceConn = getDefaultConn();
		}

		try {
			// lock and commit any pending work on the target

			// an exception here will generate an error and then drop into the catch
			if (DBUtil.getConnectionResolver().lock(_targetConn)) {
				try {
					if (!_targetConn.getAutoCommit()) {
						_targetConn.commit();
					}
				} catch (SQLException e) {
					_error += MessageFormat.format(Messages.getString("BRIDGE_ERROR"), _tableName, e.getLocalizedMessage());
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
					return false;
				} finally {
					DBUtil.getConnectionResolver().unlock(_targetConn);
				}
			}

			// do the ({val,desc,...}) ops on the query before loop
			processDynamicSQL();

			// get sql(s)
			// creates loopers on the query if any
			boolean isLoop = processLoopSQL();

			// get the record set and meta data
			DBUtil sourceDB = DBUtil.getInstance(_sourceConn);
			// lock the connection against FR
			DBUtil.getConnectionResolver().lock(_sourceConn);

			// Oracle sources get Oracle-side column sizing in JDBCToOracle. The flag comes from
			// the source, while bind casting in getNextBinds depends on the target.
			boolean needsCasting = Connections.getInstance().isOracle(_sourceConn);

			boolean firstQuery = true;
			for (String sql : getQueries()) {
				if (isInterupted()) {
					return false;
				}
				DBUtil.closeResultSet(rs);
				// A null result set fails a plain query. In a cursor loop, the failing generated
				// query is skipped and the rest still run.
				if ((rs = querySource(sourceDB, sql)) == null) {

					// else if we don't have a loop
					if (isLoop == false) {

						Logger.getLogger(getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"));
						return false;
					} else {
						// we have a loop
						// it's all ok keep going
						continue;
					}

				}

				boolean isCreated = false;
				// create table
				ArrayList<String> targetTableSQL = new ArrayList<String>();
				ArrayList<String> targetKeywordDupes = new ArrayList<String>();
				targetTableSQL = createTableString(rs.getMetaData(), needsCasting);
				try {
					// a loop's later queries add to the table the first one made
					if (firstQuery) {
						firstQuery = false;
						createTableAction(targetTableSQL);
						isCreated = true;
					}
				} catch (SQLException e) {
					// Skip kicks in if there is an existing table with the name.
					if (_isSkip) {
						recreateTable = false;
					} else {
						if (!_isAppend && !_isTruncate) {
							// we should rethrow
							throw e;
						} else {
							// we are doing append/truncate even when table exists
							// so we continue on insert record etc.
							recreateTable = true;
						}
					}
				}

				ArrayList<String> autoColumns = new ArrayList<String>();
				// Identity columns are read only for a table this call created. For an existing
				// table that is appended to, truncated or skipped, no sequence or trigger is
				// added.
				if (isCreated) {
					autoColumns = autoColumnsCalculate(targetTableSQL, rs);
				}

				if (recreateTable) {
					// now do the inserts
					insertData(targetTableSQL, rs);
					if (!isTempTable()) {
						if (DBUtil.getConnectionResolver().lock(_targetConn)) {
							try {
								_targetConn.commit();
							} finally {
								DBUtil.getConnectionResolver().unlock(_targetConn);
							}
						}
					}

				}

				// Sequences and triggers are added only after the inserts. The copied rows keep
				// their source identity values, and the trigger later seeds its sequence from
				// their maximum.
				if (isCreated) {
					addAutonumber(targetTableSQL, autoColumns);
				}

				_report += MessageFormat.format(Messages.getString("BRIDGE_INSERT_SUCCESS"), _tableName);
			}
			return true;
		} catch (Exception e) {
			_error += MessageFormat.format(Messages.getString("BRIDGE_ERROR"), _tableName, e.getLocalizedMessage());
			if (DBUtil.getConnectionResolver().lock(_targetConn)) {
				try {
					_targetConn.rollback();
				} catch (SQLException e1) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE,
							Messages.getString("BRIDGE_ERROR_FOR_LOG"), e1);
				} finally {
					DBUtil.getConnectionResolver().unlock(_targetConn);
				}
			}
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
			return false;
		} finally {
			DBUtil.closeResultSet(rs);
			// unlock once done
			if (_sourceConn != null) {
				DBUtil.getConnectionResolver().unlock(_sourceConn);
			}
		}
	}

	private ArrayList<String> autoColumnsCalculate(ArrayList<String> targetTableSQL, ResultSet rs) {
		ResultSetMetaData rsmd = null;
		ArrayList<String> autoColumns = new ArrayList<String>();
		// If the source connection cannot be locked, no identity columns are reported.
		if (DBUtil.getConnectionResolver().lock(_sourceConn) == false) {
			return autoColumns;
		}
		try {
			rsmd = rs.getMetaData();
			// The last element of targetTableSQL is the CREATE TABLE statement, not a column type,
			// so it is excluded. Index ii is column ii+1 of the result set. Only columns mapped to
			// NUMBER can get an identity emulation.
			for (int ii = 0; ii < targetTableSQL.size() - 1; ii++) {
				if (targetTableSQL.get(ii).startsWith("NUMBER")) {
					if (rsmd.isAutoIncrement(ii + 1)) {
						String  autoCol = rsmd.getColumnName(ii + 1);
						autoCol = DefaultTranslationContext.createValidIdentifier(autoCol, "part");
						autoColumns.add(autoCol);
					}
				}

			}

		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
		} finally {

			// unlock once done
			DBUtil.getConnectionResolver().unlock(_sourceConn);
		}
		return autoColumns;

	}

	private void addAutonumber(ArrayList<String> targetTableSQL, ArrayList<String> autoColumns) throws SQLException {

		String targetTableName = getTargetTableName();
		// If the target lock cannot be taken, no identity emulation is added. Non-Oracle targets
		// get none either.
		if (DBUtil.getConnectionResolver().lock(_targetConn) == false) {
			return;
		}
		CallableStatement st = null;
		try {
			if (!Connections.getInstance().isOracle(_targetConn)) {
				return;
			}
			for (String columnName : autoColumns) {
				try {
					// The anonymous block runs as an autonomous transaction, so its sequence and
					// trigger DDL does not commit or roll back the caller's work on _targetConn.
					// It tries the names <table>_<col>_SEQ, then _1SEQ up to _100SEQ, skipping
					// ORA-955 (name already used). For the first sequence it creates, it tries
					// trigger names the same way with _TRIG, also skipping ORA-4081. get_name caps
					// each name at 30 bytes without splitting a multibyte character. For example,
					// a 35-byte base with a 4-byte suffix gives 35+4-30 = 9 bytes cut, so 26 bytes
					// plus the suffix. The generated trigger fills the column only on insert when
					// it is NULL. When the sequence first yields 1, the trigger advances it past
					// MAX(column), so rows copied before the trigger existed keep their values.
					// The bind at :op returns 'OK', or text naming the sequence or trigger that
					// failed.
					st = 
_targetConn.prepareCall(
"Declare \n" + 
"  pragma autonomous_transaction; \n" + 
"  e_already_exists EXCEPTION; \n" + 
"  PRAGMA EXCEPTION_INIT (e_already_exists, -955); \n" + 
"  e_trig_already_exists EXCEPTION; \n" + 
"  PRAGMA EXCEPTION_INIT (e_trig_already_exists, -4081); \n" + 
"  tablel varchar2(100):= :b1; \n" + 
"  columnl varchar2(100) := :b2; \n" + 
"  eimmediate varchar2(4000 byte) := NULL; \n" + 
"  postfix varchar2(100) := NULL; \n" + 
"  seqname varchar2(200) := NULL; \n" + 
"  trigname varchar2(200) := NULL; \n" + 
"  seqcreated boolean := false; \n" + 
"  trigcreated boolean := false; \n" + 
"  outputl varchar2(200) := 'OK'; \n" + 
"  FUNCTION truncateStringByteSize(p_work VARCHAR2, p_bsize NUMBER) RETURN VARCHAR2 \n" + 
"  IS \n" + 
"    v_work VARCHAR2(4000); \n" + 
"    v_bsize NUMBER(10); \n" + 
"  BEGIN \n" + 
"    IF LENGTHB(p_work) <= p_bsize THEN \n" + 
"      return p_work; \n" + 
"    END IF; \n" + 
"    v_work := p_work; \n" + 
"    v_work := SUBSTRB(v_work, 1, p_bsize); \n" + 
"    WHILE INSTRC(p_work, v_work , 1, 1) <> 1 LOOP -- a character has been cut in half or in 2/3 or 3/4 by substrb (multibyte can have up to 4 bytes)  \n" + 
"    --note each left over corrupt byte can be a single character \n" + 
"      BEGIN \n" + 
"        v_bsize := LENGTHB(v_work); \n" + 
"        v_work := SUBSTRB(v_work, 1, v_bsize-1); \n" + 
"      END; \n" + 
"    END LOOP;  \n" + 
"    return v_work; \n" + 
"  END; \n" + 
"  FUNCTION get_name(p_work VARCHAR2, p_suffix VARCHAR2) RETURN VARCHAR2 \n" + 
"  IS \n" + 
"    p_maxlen NUMBER(38,0) := 30; \n" + 
"    v_suflen NUMBER := LENGTHB(p_suffix); \n" + 
"    v_truncamount NUMBER; \n" + 
"  BEGIN \n" + 
"    IF LENGTHB(p_work) < p_maxlen - v_suflen THEN \n" + 
"      RETURN p_work || p_suffix; \n" + 
"    END IF; \n" + 
"    v_truncamount := LENGTHB(p_work) + v_suflen - p_maxlen; \n" + 
"    RETURN truncateStringByteSize(p_work, LENGTHB(p_work)-v_truncamount) || p_suffix; \n" + 
"  END get_name; \n" + 
"begin \n" + 
"  for n in 0 .. 100 \n" + 
"  loop \n" + 
"    begin \n" + 
"      if (n=0)  \n" + 
"      then \n" + 
"        postfix:='_'||'SEQ'; \n" + 
"      else \n" + 
"        postfix:='_'||n||'SEQ'; \n" + 
"      end if; \n" + 
"      seqname:=get_name(tablel || '_' || columnl ,postfix); \n" + 
"      eimmediate := 'CREATE SEQUENCE  ' || seqname || chr(10) ||  \n" + 
"      '  MINVALUE 1 MAXVALUE 999999999999999999999999 INCREMENT BY 1  NOCYCLE'; \n" + 
"      -- thesequencewithseqnamein; \n" + 
"      execute immediate eimmediate; \n" + 
"      seqcreated := true; \n" + 
"      --just skip already exists 3exception  \n" + 
"    Exception  \n" + 
"      when  e_already_exists then \n" + 
"      null; \n" + 
"    end; \n" + 
"    if (seqcreated = true)  \n" + 
"    then \n" + 
"      for t in 0 .. 100 \n" + 
"        loop \n" + 
"        begin \n" + 
"        if (t=0)  \n" + 
"        then \n" + 
"          postfix:='_'||'TRIG'; \n" + 
"        else \n" + 
"          postfix:='_'||t||'TRIG'; \n" + 
"        end if; \n" + 
"        trigname:=get_name(tablel||'_'||columnl,postfix); \n" + 
"        --execute immediate  \n" + 
"        eimmediate := \n" + 
"'CREATE TRIGGER '||trigname||' BEFORE INSERT OR UPDATE ON ' || tablel || chr(10) || \n" + 
"'FOR EACH ROW' || chr(10) || \n" + 
"'DECLARE ' || chr(10) || \n" + 
"'v_newVal NUMBER(12) := 0;' || chr(10) || \n" + 
"'v_incval NUMBER(12) := 0;' || chr(10) || \n" + 
"'BEGIN' || chr(10) || \n" + 
"'  IF INSERTING AND :new.'|| columnl ||' IS NULL THEN' || chr(10) || \n" + 
"'    SELECT  '||seqname||'.NEXTVAL INTO v_newVal FROM DUAL;' || chr(10) || \n" + 
"'    -- If this is the first time this table have been inserted into (sequence == 1)' || chr(10) || \n" + 
"'    IF v_newVal = 1 THEN ' || chr(10) || \n" + 
"'      --get the max indentity value from the table' || chr(10) || \n" + 
"'      SELECT NVL(max('||columnl||'),0) INTO v_newVal FROM '||tablel||';' || chr(10) || \n" + 
"'      v_newVal := v_newVal + 1;' || chr(10) || \n" + 
"'      --set the sequence to that value' || chr(10) || \n" + 
"'      LOOP' || chr(10) || \n" + 
"'           EXIT WHEN v_incval>=v_newVal;' || chr(10) || \n" + 
"'           SELECT '||seqname||'.nextval INTO v_incval FROM dual;' || chr(10) || \n" + 
"'      END LOOP;' || chr(10) || \n" + 
"'    END IF;' || chr(10) || \n" + 
"'   -- assign the value from the sequence to emulate the identity column' || chr(10) || \n" + 
"'   :new.'||columnl||' := v_newVal;' || chr(10) || \n" + 
"'  END IF;' || chr(10) || \n" + 
"'END;'; \n" + 
"        execute immediate eimmediate; \n" + 
"        trigcreated := true; \n" + 
"        exit; \n" + 
"        --just skip already exists 3exception  \n" + 
"        Exception  \n" + 
"          when  e_already_exists then \n" + 
"          null; \n" + 
"          when e_trig_already_exists then \n" + 
"            null; \n" + 
"        end; \n" + 
"      END LOOP;   \n" + 
"      exit; \n" + 
"    end if; \n" + 
"  end loop; \n" + 
"  if (seqcreated = false) \n" + 
"  then  \n" + 
"    outputl:= 'create sequence '||seqname||' failed:'; \n" + 
"  end if; \n" + 
"  if (trigcreated = false) \n" + 
"  then \n" + 
"    if (outputl = 'OK') \n" + 
"    then \n" + 
"      outputl := null; \n" + 
"    end if; \n" + 
"    outputl:= outputl || 'create trigger '||trigname||' failed'; \n" + 
"  end if; \n" + 
"  :op := outputl; \n" + 
"end; ");
					st.setString(1, targetTableName);
					st.setString(2, columnName);
					st.registerOutParameter(3, Types.VARCHAR);
					st.executeUpdate();

					String retMessage = st.getString(3);
					// A failure here is only logged. The copy still counts as successful.
					if (retMessage == null || !retMessage.equals("OK")) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE,
								retMessage == null ? "null" : retMessage);
					}
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE,
							Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
				} finally {
					if (st != null) {
						try {
							st.close();
						} catch (SQLException e) {
						}
					}
				}

			}
		} finally {
			DBUtil.getConnectionResolver().unlock(_targetConn);
		}
	}

	/**
	 * We have a cursor loop!. Generate all the SQL for the loop.
	 * 
	 * @return true if we have a loop
	 */
	private boolean processLoopSQL() throws SQLException {

		boolean isLoop = false;

		String query = getQuerySQL();
		// Any "{...}" left after processDynamicSQL is a cursor query run on the target. Each row
		// whose first column is character or numeric yields one copy of the query, with the
		// braces and their content replaced by that value and its :sqldev binds filled in. Rows
		// of any other first-column type add nothing. Without braces, the query is added once as is.
		int start = getQuerySQL().toLowerCase().indexOf("{");
		int end = getQuerySQL().indexOf("}");

		if (start != -1) {
			isLoop = true;

			String ops = getQuerySQL().substring(start + 1, end);

			ResultSet rs = null;

			try {
				DBUtil db = DBUtil.getInstance(getTargetConnection());
				DBUtil.getConnectionResolver().lock(getTargetConnection());
				rs = db.executeOracleQuery(ops, null);
				int colType = rs.getMetaData().getColumnType(1);
				StringBuffer sb = new StringBuffer();
				while (rs.next()) {

					if (colType == Types.VARCHAR || colType == Types.CHAR || colType == Types.NVARCHAR || colType == Types.NCHAR
							|| colType == Types.NUMERIC || colType == Types.DECIMAL || colType == Types.INTEGER
							|| colType == Types.BIGINT || colType == Types.SMALLINT) {

						String placeToBeReplacedWithData = "{" + ops + "}";
						int begin = getQuerySQL().indexOf(placeToBeReplacedWithData);
						int lastPosition = begin + placeToBeReplacedWithData.length();
						StringBuffer r = new StringBuffer(getQuerySQL());
						r.delete(begin, lastPosition);
						String newValue = rs.getString(1);
						r.insert(begin, newValue);
						// "query" is reassigned on every row, but only its value in _queries is
						// used later.
						query = processBinds(rs, r.toString());
						_queries.add(query);
					}

				}
			} finally {
				DBUtil.closeResultSet(rs);
				DBUtil.getConnectionResolver().unlock(getTargetConnection());
			}

		} else {
			// plain sql, add it to the queries as is
			_queries.add(query);
		}

		return isLoop;
	}

	/**
	 * Each cursor column whose label starts with "sqldev", in any case, has every ":label" in the
	 * query text replaced by the row's string value. For example, SQLDEV_OWNER = HR turns
	 * ":SQLDEV_OWNER" into HR. The replacement is textual, with no quoting. On an exception, the
	 * text with the binds replaced so far is returned.
	 */
	private String processBinds(ResultSet resultSetT, String queryT) {

		try {
			// replace the binds with values of the cursor
			int numCols = resultSetT.getMetaData().getColumnCount();
			for (int i = 1; i <= numCols; i++) {
				String col = resultSetT.getMetaData().getColumnLabel(i);
				if (col.toLowerCase().startsWith("sqldev")) {
					String val = resultSetT.getString(i);
					queryT = replace(queryT, ":" + col, val);
				}
			}
		} catch (Exception e) {
			// ignored, the query is returned with the binds replaced so far
		}
		return queryT;
	}

	/**
	 * Replace the <code>String</code> with another <code>String</code>.
	 * 
	 * @param textT
	 *            The text to search.
	 * @param fromT
	 *            The <code>String</code> to be replaced.
	 * @param toT
	 *            The <code>String</code> to replace with.
	 * @return The <code>String</code> with the text replaced.
	 */
	public static String replace(String textT, String fromT, String toT) {
		// An empty pattern would match at every index and never advance, so it is rejected.
		if (fromT.equals("")) {
			throw new IllegalArgumentException("Old pattern must have content.");
		}

		StringBuffer result = new StringBuffer();
		// startIdx and idxOld delimit various chunks of textT; idxOld is always
		// the start of the unprocessed chunk; startIdx is where the next fromT occurs, or -1 for none
		int startIdx = 0;
		int idxOld = 0;
		// Matches are replaced left to right without overlap, and the replacement text is never
		// rescanned. For example, replace("a:xa:x", ":x", "1") gives "a1a1".
		while ((startIdx = textT.indexOf(fromT, idxOld)) >= 0) {
			// grab a part of textT that does not include fromT
			result.append(textT.substring(idxOld, startIdx));
			// add the replacement toT
			result.append(toT);

			// reset the next start for the next search
			idxOld = startIdx + fromT.length();
		}

		// the final chunk will go to the end of textT
		result.append(textT.substring(idxOld));
		return result.toString();

	}

	/**
	 * Get the queries, for processing
	 * 
	 * @return
	 */
	private ArrayList<String> getQueries() {
		return _queries;
	}

	/**
	 * Insert the data.
	 * 
	 * @param columnsT
	 *            Column data types.
	 * @param rsT
	 *            Record set of the query.
	 * @throws SQLException
	 */
	private void insertData(ArrayList<String> columnsT, ResultSet rsT) throws SQLException {
		// Rows are read and written in 2 KB chunks when copying BLOB and CLOB content.
		final int BUFFER_SIZE = 2 * 1024;
		PreparedStatement ps = null;
		boolean autocommit = false;
		boolean completed = false;

		MigrationConfig config = MigrationConfig.getInstance(Preferences.getPreferences());
		int batchsize = config.getDataMoveCommitInterval();

		// create insert statement with binds
		String insertSQL = getInsertSQL(rsT.getMetaData());
		// lock the connection against FR
		if (DBUtil.getConnectionResolver().lock(_targetConn) == false) {
			return;
		}
		try {

			ps = _targetConn.prepareCall(insertSQL);

			// With the Oracle driver, rows are batched by the configured commit interval.
			// Autocommit is turned off for this and restored in the finally block to its value
			// from before this call.
			if (ps instanceof OraclePreparedStatement) {
				// we need to control the commit size for batches.
				// But, we backup the autocommit for the session and
				// reset it when done.
				autocommit = _targetConn.getAutoCommit();
				_targetConn.setAutoCommit(false);
				((OraclePreparedStatement) ps).setExecuteBatch(batchsize);
			}
			while (rsT.next()) {
				// m_ctx is used without a null check, so setScriptRunnerContext must have been
				// called before execute. Once interrupted, the remaining rows are read but not
				// inserted.
				if (m_ctx.isInterrupted()) {
					continue;
				}

				ArrayList<Blob> blobs = new ArrayList<Blob>();
				ArrayList<Clob> clobs = new ArrayList<Clob>();
				ArrayList<Object> binds = getNextBinds(rsT, columnsT, blobs, clobs, BUFFER_SIZE);
				DBUtil.bind(ps, binds);
				ps.execute();
				// Temporary LOBs are session-duration. Any queued batch holding them is sent, and
				// they are then freed after each row's execute, so they do not build up across a
				// large copy.
				if ((!blobs.isEmpty() || !clobs.isEmpty()) && ps instanceof OraclePreparedStatement) {
					((OraclePreparedStatement) ps).sendBatch();
				}
				for (Blob b : blobs) {
					try {
						((BLOB) b).freeTemporary();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				for (Clob c : clobs) {
					try {
						((CLOB) c).freeTemporary();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			completed = true;
		} finally {
			// sendBatch flushes any rows still held in the last partial batch. A global temporary
			// table is created ON COMMIT DELETE ROWS, so committing it here would empty it. A
			// failed insert is not committed: the caller rolls back.
			try {
			if (ps instanceof OraclePreparedStatement) {
				try {
					// force the batch process
					((OraclePreparedStatement) ps).sendBatch();
					if (completed && !isTempTable()) {
						// force the commit
						_targetConn.commit();
					}
				}

				finally {
					// ensure the autocommit is reset properly
					_targetConn.setAutoCommit(autocommit);
				}

			}
			} finally {

			// unlock once done
			DBUtil.getConnectionResolver().unlock(_targetConn);

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			}
		}
	}

	/**
	 * Get the insert SQL for a resultset.
	 * 
	 * @param rsmd
	 *            the result set metadata
	 * @return
	 * @throws SQLException
	 */
	private String getInsertSQL(ResultSetMetaData rsmd) throws SQLException {

		int cols = rsmd.getColumnCount();
		int columnTypes[] = new int[cols];
		String columnTypeNames[] = new String[cols + 1];

		StringBuffer insertSQL = new StringBuffer();

		// The insert has no column list. The binds must match the created table's column order,
		// one per result column. For example, 3 columns give "INSERT INTO T VALUES
		// (:bindname1,:bindname2,:bindname3)".
		insertSQL.append("INSERT INTO " + getTargetTableName() + " VALUES (");
		// add the cursor binds
		for (int i = 1; i <= cols; i++) {
			insertSQL.append(":bindname" + i + ",");
			// Set up the columnTypes and columnNames arrays
			columnTypes[i - 1] = rsmd.getColumnType(i);
			columnTypeNames[i - 1] = rsmd.getColumnTypeName(i);

		}
		insertSQL.deleteCharAt(insertSQL.length() - 1);
		insertSQL.append(")");

		return insertSQL.toString();

	}

	/**
	 * Get the next binds array
	 * 
	 * @param rsT
	 *            the result set
	 * @return binds array
	 * @throws SQLException
	 */
	private ArrayList<Object> getNextBinds(ResultSet rsT, ArrayList<String> columnsT, ArrayList<Blob> blobsT,
			ArrayList<Clob> clobsT, int bufferSizeT) throws SQLException {
		ResultSetMetaData rsmd = rsT.getMetaData();
		int cols = rsmd.getColumnCount();
		int columnTypes[] = new int[cols];
		String columnTypeNames[] = new String[cols + 1];
		Object obj = null;
		ArrayList<Object> binds = new ArrayList<Object>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {

			columnTypes[i - 1] = rsmd.getColumnType(i);
			obj = rsT.getObject(i);

			
			// NULLs, and every value bound for a non-Oracle target, are passed through unchanged.
			// The conversions below apply only when the target is Oracle.
			if (obj == null) {
				binds.add(obj);

				continue;
			}

			boolean needsCasting = Connections.getInstance().isOracle(_targetConn);
			// if not oracle passback asis
			if (!needsCasting) {
				binds.add(obj);
				continue;
			}
			

			// BigInteger is wrapped in an Oracle NUMBER before binding.
			if (obj instanceof BigInteger) {
				NUMBER n = new NUMBER((BigInteger) obj);
				binds.add(n);
				continue;
			}

			// Raw bytes destined for a BLOB column are copied into a temporary BLOB on the target.
			// It is registered in blobsT before writing, so insertData frees it even after a
			// partial write.
			if ((columnTypes[i - 1] == Types.LONGVARBINARY || columnsT.get(i - 1).startsWith("BLOB"))
					&& obj instanceof byte[]) {
				BufferedOutputStream os = null;
				OutputStream rawOs = null;
				Blob l_temp = null;
				try {
					l_temp = BLOB.createTemporary(_targetConn, false, BLOB.DURATION_SESSION);
					blobsT.add(l_temp);
					((BLOB) l_temp).open(BLOB.MODE_READWRITE);

					byte[] source = (byte[]) obj;

					rawOs = l_temp.setBinaryStream(1L);
					os = new BufferedOutputStream(rawOs);
					os.write(source, 0, source.length);
					os.flush();
				} catch (IOException ex) {
					throw new SQLException(ex);
				} finally {
					if (rawOs != null) {
						try {
							rawOs.close();
						} catch (IOException ex) {
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException ex) {
						}
					}
				}
				binds.add(l_temp);
			}
			// TODO: handle getBinaryStream situation

			else if ((obj instanceof Blob)) {
				BufferedInputStream is = null;
				BufferedOutputStream os = null;

				InputStream rawIs = null;
				OutputStream rawOs = null;
				Blob l_temp = null;
				try {
					l_temp = BLOB.createTemporary(_targetConn, false, BLOB.DURATION_SESSION);
					blobsT.add(l_temp);

					((BLOB) l_temp).open(BLOB.MODE_READWRITE);
					rawIs = ((Blob) obj).getBinaryStream();
					is = new BufferedInputStream(rawIs);
					byte[] buffer = new byte[bufferSizeT];



					rawOs = l_temp.setBinaryStream(1L);
					int i1;
					os = new BufferedOutputStream(rawOs);
					while ((i1 = is.read(buffer, 0, buffer.length)) != -1) {
						os.write(buffer, 0, i1);
					}
					os.flush();
				} catch (IOException ex) {
					throw new SQLException(ex);
				} finally {
					if (rawIs != null) {
						try {
							rawIs.close();
						} catch (IOException ex) {
						}
					}
					if (rawOs != null) {
						try {
							rawOs.close();
						} catch (IOException ex) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException ex) {
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException ex) {
						}
					}
				}
				binds.add(l_temp);
			}
			// TODO: Handle getCharacterStream situation
			else if ((columnTypes[i - 1] == Types.LONGVARCHAR || columnsT.get(i - 1).startsWith("CLOB"))
					&& obj instanceof String) {
				BufferedWriter os = null;
				Writer rawOs = null;
				Clob l_temp = null;
				try {

					l_temp = CLOB.createTemporary(_targetConn, false, CLOB.DURATION_SESSION);
					clobsT.add(l_temp);

					((CLOB) l_temp).open(CLOB.MODE_READWRITE);
					rawOs = l_temp.setCharacterStream(1L);
					os = new BufferedWriter(rawOs);
					os.write((String) obj);
					os.flush();
				} catch (IOException ex) {
					throw new SQLException(ex);
				} finally {
					if (rawOs != null) {
						try {
							rawOs.close();
						} catch (IOException ex) {
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException ex) {
						}
					}
				}
				binds.add(l_temp);

			} else if ((obj instanceof Clob)) {
				BufferedReader is = null;
				BufferedWriter os = null;
				Reader rawIs = null;
				Writer rawOs = null;
				Clob l_temp = null;
				try {

					l_temp = CLOB.createTemporary(_targetConn, false, CLOB.DURATION_SESSION);
					clobsT.add(l_temp);
					((CLOB) l_temp).open(CLOB.MODE_READWRITE);
					rawIs = ((Clob) obj).getCharacterStream();
					is = new BufferedReader(rawIs);
					char[] buffer = new char[bufferSizeT];
					rawOs = l_temp.setCharacterStream(1L);
					int i1;

					os = new BufferedWriter(rawOs);
					while ((i1 = is.read(buffer, 0, buffer.length)) != -1) {
						os.write(buffer, 0, i1);
					}
					os.flush();
				} catch (IOException ex) {
					throw new SQLException(ex);
				} finally {
					if (rawIs != null) {
						try {
							rawIs.close();
						} catch (IOException ex) {
						}
					}
					if (rawOs != null) {
						try {
							rawOs.close();
						} catch (IOException ex) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException ex) {
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException ex) {
						}
					}
				}
				binds.add(l_temp);
			} else if (columnTypes[i - 1] == -9) {
				binds.add(maybeSpace(obj.toString()));

			} else if (columnTypes[i - 1] == -15) {
				binds.add(maybeSpace(rtrim(obj.toString())));
			} else if (columnTypes[i - 1] == 1) {
				binds.add(maybeSpace(rtrim(obj.toString())));
			} else if (columnTypes[i - 1] == 12) {
				binds.add(maybeSpace(obj.toString()));
				//when the meta says its numeric databases return numerics. e.g. SELECT 1 in postgres returns meta type 6 (Float)
				//but then port to char or number in oracle.
			} else if (columnsT.get(i - 1).startsWith("VARCHAR")) {
				binds.add(obj.toString());
			} else {
				binds.add(obj);
			}

		}

		return binds;
	}

	private void setConfigZeroLengthStringToSpace() {
		_ZeroLengthStringToSpace = MigrationAddin.getMigrationConfig().getEmptyStringIsSpace();
	}
	/**
	 * If zero length String, replace with blank, when the configuration asks for it.
	 * 
	 * @param string
	 * @return string, with zero length string replaced with space
	 */
	private String maybeSpace(String string) {

		// Oracle stores '' as NULL. When the option is on, an empty string becomes a single space
		// so it stays non-null. null itself is returned unchanged.
		if (_ZeroLengthStringToSpace) {	
			if (string == null) {
				return string;
			}

			if (string.equals("")) {
				return " ";
			}
		}
		return string; // show what we were passed
	}

	/**
	 * Trims trailing spaces. The first character is always kept.
	 * 
	 * @param s The string to trim
	 * @return The modified string, or the string itself if null or empty
	 */
	private String rtrim(String s) {
		String result = null;
		if ((s == null) || (s.equals(""))) {
			return s;
		}
		int mark = 0;
		int iter = 0;
		// The loop stops at index 0, so the first character is kept even when it is a space. "ab
		// " gives "ab", and "   " gives " ". Only spaces are trimmed.
		for (iter = s.length() - 1; iter > 0; iter--) {
			if (s.charAt(iter) != ' ') { // for now only need to test spaces, not tabs.
				break;
			}
		}
		result = s.substring(0, iter + 1);
		return result;
	}

	/**
	 * Get the table name.
	 * 
	 * @return
	 */
	private String getTableName() {
		return _tableName;
	}

	/**
	 * The returned list holds one upper-cased Oracle type per column, in result order, followed by
	 * the full CREATE TABLE statement as the last element. Callers rely on this layout.
	 */
	private ArrayList<String> createTableString(ResultSetMetaData rsmdT, boolean isTowardsOracleT) throws SQLException {
		ArrayList<String> meta = new ArrayList<String>();
		StringBuffer newTableSQL = null;
		String tempPart = "";
		String commit = "";
		// A leading "#" in the table name makes a global temporary table whose rows vanish on
		// commit.
		if (isTempTable()) {
			tempPart = "CREATE GLOBAL TEMPORARY TABLE ";
			commit = " on commit delete rows ";
		} else {
			tempPart = "CREATE TABLE ";
			commit = " ";
		}
		newTableSQL = new StringBuffer(tempPart + getTargetTableName() + "(");
		String convertedType = "";
		String newColName = "";
		for (int i = 1; i <= rsmdT.getColumnCount(); i++) {

			newColName = DefaultTranslationContext.createValidIdentifier(rsmdT.getColumnName(i), "part");
			int colPrecision = rsmdT.getPrecision(i);
			int colType = rsmdT.getColumnType(i);
			int dispSize = rsmdT.getColumnDisplaySize(i);
			// The larger of precision and display size is used as the column size.
			if (colPrecision > dispSize) {
				dispSize = colPrecision;
			}
			convertedType = JDBCToOracle(isTowardsOracleT, dispSize, colType);
			meta.add(convertedType.toUpperCase());
			String nullable = " NULL ";
			// Only columns reported as columnNoNulls become NOT NULL. Unknown nullability yields
			// NULL.
			if (rsmdT.isNullable(i) == ResultSetMetaData.columnNoNulls) {
				nullable = " NOT NULL ";
			}
			newTableSQL.append(newColName + " " + convertedType + nullable + ",");
		}
		newTableSQL.deleteCharAt(newTableSQL.length() - 1);
		newTableSQL.append(")");
		newTableSQL.append(commit);

		meta.add(newTableSQL.toString());
		return meta;
	}

	/**
	 * Create table in the target.
	 * 
	 * @param targetTableSQLT
	 *            Table creation SQL.
	 * @throws SQLException
	 */
	private void createTableAction(ArrayList<String> targetTableSQLT) throws SQLException {

		String tableSQL = targetTableSQLT.get(targetTableSQLT.size() - 1);
		// Replace drops the table first, ignoring failures such as a missing table. Truncate
		// empties it, also ignoring failures. The CREATE then fails if the table still exists,
		// which the caller handles per mode.
		if (_isReplace) {
			String replaceSQL = "DROP TABLE " + getTargetTableName();
			DBUtil.getConnectionResolver().lock(getTargetConnection());
			try {
				DBUtil db = DBUtil.getInstance(_targetConn);
				db.execute(replaceSQL);
			} catch (Exception e) {
				;
			}
			DBUtil.getConnectionResolver().unlock(getTargetConnection());

		}

		if (_isTruncate) {
			String replaceSQL = "TRUNCATE TABLE " + getTargetTableName();
			DBUtil.getConnectionResolver().lock(getTargetConnection());
			try {
				DBUtil db = DBUtil.getInstance(_targetConn);
				db.execute(replaceSQL);
			} catch (Exception e) {
				;
			}
			DBUtil.getConnectionResolver().unlock(getTargetConnection());
		}

		DBUtil.getConnectionResolver().lock(getTargetConnection());
		DBUtil db = DBUtil.getInstance(_targetConn);
		db.getLastException();
		db = DBUtil.getInstance(_targetConn);
		// create the table
		db.execute(tableSQL);
		db = DBUtil.getInstance(_targetConn);
		SQLException se = db.getLastException();
		DBUtil.getConnectionResolver().unlock(getTargetConnection());

		// The CREATE error is taken from DBUtil's last exception rather than from a throw, and is
		// rethrown after the lock is released.
		if (se != null) {
			throw se;
		}

	}

	/**
	 * Get the target table name. Makes a valid identifier of the table name.
	 * 
	 * @return Return the target name.
	 */
	private String getTargetTableName() {
		// The valid identifier is computed once and cached. A leading "#" is kept in the cache so
		// isTempTable can test it, but it is stripped from the returned name.
		if (_targetTableName == null) {
			_targetTableName = DefaultTranslationContext.createValidIdentifier(getTableName(), "object");


		}
		
		//strip the leading # that marks temp tables
		if (_targetTableName != null && _targetTableName.startsWith("#")) {
			return _targetTableName.substring(1);
		}
		return _targetTableName;
		
	}

		
	
	/**
	 * Is this a temp table based on leading # sign
	 * @return
	 */
	private boolean isTempTable() {
		
		// This call fills _targetTableName before it is tested.
		getTargetTableName();
		if (_targetTableName != null && _targetTableName.startsWith("#")) {
			return true;
		}
		return false;
		
	}

	/**
	 * Returns the result set for a query.
	 * 
	 * @return The result set.
	 */
	private ResultSet querySource(DBUtil srcDbT, String querySQLT) {
		return srcDbT.executeQuery(querySQLT, MigrationConfig.getInstance(Preferences.getPreferences()).getBridgeReplace());
	}

	/**
	 * Get the source query SQL.
	 * 
	 * @return
	 */
	private String getQuerySQL() {
		return _query;
	}

	/**
	 * Set the query.
	 * 
	 * @param querySQLT
	 *            the query sql
	 */
	private void setQuerySQL(String querySQLT) {
		_query = querySQLT;
	}

	/**
	 * Used if we have no target connection name.
	 * 
	 * @return The current connection.
	 */
	private Connection getDefaultConn() {
		return _defaultConn;
	}

	/**
	 * Set the default connection if one isn't set.
	 */
	public void setDefaultConn(Connection ctxT) {
		_defaultConn = ctxT;
	}

	/**
	 * Convert JDBC data types to Oracle data types.
	 * 
	 * @param isToOracleT
	 *            is target oracle data type.
	 * @param displaySizeT
	 *            Display size of the field.
	 * @param typeT
	 *            JDBC data type.
	 * @return Oracle data type name with size param if appropriate.
	 */
	public String JDBCToOracle(boolean isToOracleT, int displaySizeT, int typeT) {
		// A display size of 0 means unknown and maps to the largest inline size for the branch.
		// Sizes past the inline limit become CLOB or BLOB. For example, VARCHAR of 50 toward
		// Oracle gives VARCHAR2(50 BYTE), and 5000 without 12c features gives CLOB.
		String convType = "OTHER";

		switch (typeT) {

		case Types.CHAR:
		case Types.NCHAR:
	
			// CHAR keeps its limits of 2000 bytes or 500 characters with 12c features too; only
			// VARCHAR2 grows to 32767 bytes. Targets fed from non-Oracle sources use CHAR
			// semantics.
			if (getDb12cFeatures()) {
				if (isToOracleT) {

					if (displaySizeT == 0) {
						convType = "CHAR(2000 BYTE)";
					} else if (displaySizeT <= 2000) {
						convType = "CHAR(" + displaySizeT + " BYTE)";
					} else {
						//there is no long in oracle so take what we can char 2000 max
						convType = "CLOB";
					}
				} else {

					if (displaySizeT == 0) {
						convType = "CHAR(200 CHAR)";
					} else if (displaySizeT <= 500) {
						convType = "CHAR(" + displaySizeT + " CHAR)";
					} else {
						
						//there is no long in oracle so take what we can char 500 max
						convType = "CLOB";
					}
				}

			} else {
			if (isToOracleT) {

				if (displaySizeT == 0) {
					convType = "CHAR(2000 BYTE)";
				} else if (displaySizeT <= 2000) {
					convType = "CHAR(" + displaySizeT + " BYTE)";
				} else {
					//there is no long in oracle so take what we can char 2000 max
					convType = "CLOB";
				}
			} else {

				if (displaySizeT == 0) {
					convType = "CHAR(200 CHAR)";
				} else if (displaySizeT <= 500) {
					convType = "CHAR(" + displaySizeT + " CHAR)";
				} else {
					//there is no long in oracle so take what we can char 500 max
					convType = "CLOB";
				}
			}
			}
			break;

		case Types.VARCHAR:
		case Types.NVARCHAR:
			
			if (isToOracleT) {

				if (displaySizeT == 0) {

					if (getDb12cFeatures()) {
						convType = "VARCHAR2(32767 BYTE)";
					} else {
						convType = "VARCHAR2(4000 BYTE)";
					}
				} else if (displaySizeT <= 32767 && getDb12cFeatures()) {
					convType = "VARCHAR2(" + displaySizeT + " BYTE)";
				} else if (displaySizeT <= 4000) {
					convType = "VARCHAR2(" + displaySizeT + " BYTE)";
				} else {
					//there is no long in oracle so take vc2 4000/32767 if available else clob
					convType = "CLOB";
				}
			} else {
				if (getDb12cFeatures()) {
					if (displaySizeT == 0) {
						convType = "VARCHAR2(32767 BYTE)";
					} else if (displaySizeT <= 8191) {
						convType = "VARCHAR2(" + displaySizeT + "CHAR)";
					} else {
						//there is no long in oracle so take vc2 if available else clob
						convType = "CLOB";
					}

				} else {
					if (displaySizeT == 0) {

						convType = "VARCHAR2(4000 BYTE)";
					} else if (displaySizeT <= 1000) {
						convType = "VARCHAR2(" + displaySizeT + "CHAR)";
					} else {
						//there is no long in oracle so take vc2 if available else clob
						convType = "CLOB";
					}
				}
			}
		
			break;

		case Types.OTHER:

			if (getDb12cFeatures()) {
				convType = "VARCHAR2(32767)";
			} else {
				convType = "VARCHAR2(4000)";
			}

			break;
		case Types.VARBINARY:

			if (getDb12cFeatures()) {
				if (displaySizeT == 0) {

					convType = "RAW(32767)";
				} else if (displaySizeT <= 32767) {

					convType = "RAW(" + displaySizeT + ")";
				} else if (displaySizeT > 32767) {
					convType = "BLOB";
				} else {
					convType = "RAW(32767)";
				}
			} else {
				if (displaySizeT == 0) {

					convType = "RAW(2000)";
				} else if (displaySizeT <= 2000) {

					convType = "RAW(" + displaySizeT + ")";
				} else if (displaySizeT > 2000) {
					convType = "BLOB";
				} else {
					convType = "RAW(2000)";
				}
			}

			break;
		case Types.BINARY:

			if (getDb12cFeatures()) {
				if (displaySizeT == 0) {

					convType = "RAW(32767)";
				} else if (displaySizeT <= 32767) {

					convType = "RAW(" + displaySizeT + ")";
				} else if (displaySizeT > 32767) {
					convType = "BLOB";
				}  else {
					convType = "RAW(32767)";
				}
			} else {
				if (displaySizeT == 0) {

					convType = "RAW(2000)";
				} else if (displaySizeT <= 2000) {

					convType = "RAW(" + displaySizeT + ")";
				} else if (displaySizeT > 2000) {
					convType = "BLOB";
				}  else {
					convType = "RAW(2000)";
				}
			}
			break;
		case Types.BIT:
			convType = "NUMBER(10)";
			break;
		case Types.BOOLEAN:
			convType = "NUMBER(10)";
			break;
		case Types.DATE:
			convType = "DATE";
			break;
		case Types.TINYINT:
			convType = "NUMBER(10)";
			break;
		case Types.SMALLINT:
			convType = "NUMBER(10)";
			break;
		case Types.INTEGER:
			convType = "NUMBER(10)";
			break;
		case Types.DOUBLE:
			convType = "NUMBER";
			break;
		case Types.BIGINT:
			convType = "NUMBER(38)";
			break;
		case Types.FLOAT:
			convType = "NUMBER";
			break;
		case Types.REAL:
			convType = "NUMBER";
			break;
		// DECIMAL and NUMERIC always get scale 2, whatever the source scale.
		case Types.DECIMAL:
			convType = "NUMBER(38,2)";
			break;
		case Types.NUMERIC:
			convType = "NUMBER(38,2)";
			break;
		// TIME and TIMESTAMP map to DATE, so fractional seconds are not kept.
		case Types.TIME:
			convType = "DATE";
			break;
		case Types.TIMESTAMP:
			convType = "DATE";
			break;

		case Types.BLOB:
			convType = "BLOB";
			break;
		case Types.LONGVARCHAR:
		case Types.NCLOB:
		case Types.CLOB:
			convType = "CLOB";
			break;
		case Types.LONGVARBINARY:
			convType = "BLOB";
			break;
		default:
			
			if (getDb12cFeatures()) {
				convType = "VARCHAR2(32767)";
			} else {
				convType = "VARCHAR2(4000)";
			}
			

		}
		return convType;
	}

	/**
	 * Drops the bridge table created for a successful execution of the bridge.
	 * 
	 */

	public void drop() {
		// This drops the table using the same name the create used, with "#" stripped.
		DBUtil db = DBUtil.getInstance(_targetConn);
		db.execute("DROP TABLE " + getTargetTableName());
	}

	/**
	 * Get the <code>String</code> of error text.
	 * 
	 * @return
	 */
	public String getError() {
		return _error;
	}

	/**
	 * Get the report of the table's bridge results.
	 * 
	 * @return
	 */
	public String getReport() {
		return _report;
	}
		
		
	public void setDb12cFeatures(boolean enabled) {
		_db12cFeatures = enabled;
	}
	
	public boolean getDb12cFeatures() {
		return _db12cFeatures;
	}
	
	/**
	 * Set the <code>ScriptRunnerContext</code> so you can check to see if it has been interrupted.
	 * 
	 * @param ctxT
	 *            The generating context.
	 */
	public void setScriptRunnerContext(ScriptRunnerContext ctxT) {
		m_ctx = ctxT;
	}
	
	
	private boolean isInterupted() {
		if (m_ctx != null) {
			return m_ctx.getExited();
		}
		return false;
	}	
		

}
