/*
 * Copies the rows of a query run on a source connection into a table on a target connection.
 * execute() first rewrites the query text: a "({sql})" fragment becomes a comma list of the values
 * sql returns on the target, and a "{sql}" fragment expands the query into one query per returned
 * row. For each resulting query it derives CREATE TABLE DDL from the result set metadata, creates
 * the table once, and inserts every row with a positional INSERT, turning large values into
 * temporary Oracle LOBs. Each connection is locked through the DBUtil connection resolver while in
 * use, and outcomes gather in _error and _report.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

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
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

public class BridgeTableDef {
	public static final String BRIDGEREPLACEKEY = "BRIDGEREPLACEKEY";
	/**
	 * Name as given by the caller; the name used in SQL is derived from it once in
	 * getTargetTableName, where a leading '#' marks a temporary table.
	 */
	String _tableName = null;
	String _targetTableName = null;
	String _targetConnName = null;
	String _query = null;
	/**
	 * Queries to run, filled by processLoopSQL: a single entry without a loop, or one per loop
	 * row; entries are appended, never cleared.
	 */
	ArrayList<String> _queries = new ArrayList<String>();
	String _sourceConnName = null;
	Connection _targetConn = null;
	Connection _sourceConn = null;
	Connection _defaultConn = null;
	/**
	 * Empty means no failure so far; execute refuses to run once it holds any text.
	 */
	String _error = "";
	String _report = "";
	/**
	 * When true, a failing CREATE TABLE is tolerated and rows go into the existing table.
	 */
	boolean _isAppend = false;
	/**
	 * When true, createTableAction drops the target table before creating it.
	 */
	boolean _isReplace = false;
	/**
	 * When true, maybeSpace turns empty strings bound to character columns into a single space.
	 */
	boolean _ZeroLengthStringToSpace = false;
	ScriptRunnerContext m_ctx = null;
	/**
	 * Selects the larger size limits in JDBCToOracle; it must be set before execute, since the DDL
	 * is built during execute.
	 */
	boolean _db12cFeatures = false;
	/**
	 * Passed to OraclePreparedStatement.setExecuteBatch in insertData as the batch size.
	 */
	int _BulkInsertNum = 0;

	/**
	 * Either connection may be null; execute then falls back to the connection given to
	 * setDefaultConn, so that must be set first.
	 */
	public BridgeTableDef(String tableName,
			Connection targetConn,
			String query,
			Connection sourceConn,
			boolean isAppend,
			boolean isReplace) {
		_tableName = tableName;
		_query = substitute(query);
		_isAppend = isAppend;
		_isReplace = isReplace;
		setConfigZeroLengthStringToSpace();
		_targetConn = targetConn;
		_sourceConn = sourceConn;
    }

	/**
	 * Returns the text unchanged.
	 */
	private String substitute(String target) {
		return target;
	}
	
	public Connection getTargetConnection(){
		return _targetConn;
	}

	public Connection getSourceConnection(){
		return _sourceConn;
	}

	/**
	 * Runs the inner query on the target and splices its values into the query. Example: "select *
	 * from t where id in ({select id from ids})" with rows 1 and 2 gives op at "({", sql "select
	 * id from ids", and the text "{select id from ids}" is replaced by "1,2", leaving "in (1,2)".
	 * The closing brace used is the first "}" in the whole query.
	 */
	private void processDynamicSQL() throws SQLException {
		//PRE-QUERY processing
		//Replace ({query}) with the comma separated values returned by the query
		int op = this.getQuerySQL().indexOf("({");
		int cp = this.getQuerySQL().indexOf("}");
		if(op != -1){
			String sql = this.getQuerySQL().substring(op + 2, cp);
			ResultSet rs = null;
			DBUtil dbUtil = null;
			try {
				dbUtil = DBUtil.getInstance(this.getTargetConnection());
				DBUtil.getConnectionResolver().lock(this.getTargetConnection());
				rs = dbUtil.executeOracleQuery(sql, null);
				int type = rs.getMetaData().getColumnType(1);
				StringBuffer values = new StringBuffer();
				while (rs.next()) {
					// CHAR and VARCHAR values are quoted so the list stays valid SQL, e.g. O'Brien
					// becomes 'O''Brien'; other types are inserted as returned by getString.
					if(type == Types.CHAR || type == Types.VARCHAR){ values.append(quoteLiteral(rs.getString(1)) + ",");} else {values.append(rs.getString(1) + ",");};
				}
				// Drops the trailing comma. With no rows the buffer is empty and this throws
				// StringIndexOutOfBoundsException, which execute records as a failure.
				values.deleteCharAt(values.length() - 1);
				//replace in cQuery
				String oldval = "{" + sql + "}";
				int startIndex = this.getQuerySQL().indexOf(oldval);
				int endIndex = startIndex + oldval.length();
				StringBuffer newQ = new StringBuffer(this.getQuerySQL());
				newQ.delete(startIndex, endIndex);
				newQ.insert(startIndex, values.toString());
				// The braces are removed but the surrounding parentheses stay, so processLoopSQL
				// no longer finds this fragment.
				this.setQuerySQL(newQ.toString());

			} finally {
				DBUtil.closeResultSet(rs);
				DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
			}
		}
	}

	private static String quoteLiteral(String value) {
		// Doubles each single quote and wraps the result in quotes; a null value produces the text
		// 'null'.
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}

	/**
	 * Returns true when every query was loaded; on failure the message goes to _error, the target
	 * is rolled back and false is returned.
	 */
	public boolean execute(){
		// A failure from an earlier call blocks any further use of this instance.
		if(this._error != null && !this._error.equals("")){return false;}
		if(this._targetConn == null){this._targetConn = getDefaultConn();}
		if(this._sourceConn == null){this._sourceConn = getDefaultConn();}
		ResultSet rs = null;
		DBUtil ad = null;
		try {
			if(DBUtil.getConnectionResolver().lock(this._targetConn)) {
				try {
					// Commits pending target work first, so that the rollback in the catch block
					// only undoes this copy.
					if(!this._targetConn.getAutoCommit()) {_targetConn.commit();}
				}catch (SQLException e) {
					//Prepare report
					_error = _error + MessageFormat.format(Messages.getString("BRIDGE_ERROR"), _tableName, e.getLocalizedMessage());
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
					return false;
				} finally {
					DBUtil.getConnectionResolver().unlock(this._targetConn);
				}
			}
			// Order matters: the "({...})" rewrite must run before processLoopSQL, which would
			// otherwise treat that fragment as a loop.
			processDynamicSQL();
			boolean isScript = processLoopSQL();

			ad = DBUtil.getInstance(this._sourceConn);
			// The source lock is held across the whole query loop and released in the finally
			// block.
			DBUtil.getConnectionResolver().lock(this._sourceConn);
	    	boolean isOracle = isOracle(this._sourceConn);
			
	    	//process queries - could be more than 1 in the case of {loop ...} statement
	    	Iterator<String> qIter = getQueries().iterator();
	    	// Only the first query creates the table; later loop queries append into it.
	    	boolean firstQuery = true;
			while (qIter.hasNext()){
		    	// On an exit request this returns false without a rollback or an _error entry;
		    	// queries already loaded stay committed.
		    	if(isInterupted()){return false;}
		    	String cQuery = qIter.next();
				rs = querySource(ad,cQuery);
				// A null result means the source query failed; in loop mode that query is skipped,
				// otherwise the whole copy stops.
				if(rs == null){
					if(!isScript){
						Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"));
						return false;
					}
					continue;
				}
				boolean tableCreated = false;
				ArrayList<String> tableStrings = new ArrayList<String>();
				ArrayList<String> autonumberColumns = new ArrayList<String>();
				// Rebuilt for every query, because insertData and getNextBinds use the column
				// types of the current result set.
				tableStrings = createTableString(rs.getMetaData(), isOracle);
				try{
					if(firstQuery){
						firstQuery = false;
						createTableAction(tableStrings);
						tableCreated = true;
					}
				} catch (SQLException sqle){
					// Without append mode a failed create aborts the copy; with it, rows are
					// inserted into the table that already exists.
					if(!_isAppend){
						throw sqle;
					}
					
				} 
				if(tableCreated){autonumberColumns = autoColumnsCalculate(tableStrings, rs);}
				insertData(tableStrings, rs);
				// A temporary table is created with ON COMMIT DELETE ROWS, so committing would
				// empty it.
				if(!isTempTable()) {
					if (DBUtil.getConnectionResolver().lock(_targetConn)) {
						try {
							_targetConn.commit(); //COMMIT if the table was not created with ON COMMIT DELETE ROWS
						} finally {
							DBUtil.getConnectionResolver().unlock(_targetConn);
						}
					}
				}
				DBUtil.closeResultSet(rs);
				if(tableCreated){
					// Identity emulation is added after the load, so the new trigger does not fire
					// for the copied rows.
					addAutonumber(tableStrings, autonumberColumns);
				}
				//Prepare report
				_report = _report + MessageFormat.format( Messages.getString("BRIDGE_INSERT_SUCCESS"), _tableName );
			}
		} catch (Exception e) {
			// Any failure, including ones thrown from the helpers, is recorded here and the
			// uncommitted target work is rolled back.
			_error = _error + MessageFormat.format( Messages.getString("BRIDGE_ERROR"), _tableName, e.getLocalizedMessage() );
			if(DBUtil.getConnectionResolver().lock(_targetConn)) {
				try {
					_targetConn.rollback();
				} catch (SQLException e1) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e1);
				} finally {
					DBUtil.getConnectionResolver().unlock(_targetConn);
				}
			}
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
			return false;
		} finally {
			DBUtil.closeResultSet(rs);
			if(this._sourceConn != null){DBUtil.getConnectionResolver().unlock((this._sourceConn));}
		}
		return true;
	}
	/**
	 * Returns the names of result columns whose DDL type starts with NUMBER and which the source
	 * reports as auto-increment. The loop stops before the last entry of tableStrings because that
	 * entry is the CREATE statement, not a column. On SQLException it logs and returns the names
	 * found so far.
	 */
	private ArrayList<String> autoColumnsCalculate(ArrayList<String> tableStrings, ResultSet rs) {
		// Need the data from the source.
		ResultSetMetaData rsmd = null;
		ArrayList<String> aNColumns = new ArrayList<String>();
		if(DBUtil.getConnectionResolver().lock(this._sourceConn)) {
			try {
				rsmd = rs.getMetaData();
				for (int i = 0; i < (tableStrings.size()-1) ; i++) {
					// Only NUMBER columns are considered as identity columns
					if(tableStrings.get(i).startsWith("NUMBER")){
						if (rsmd.isAutoIncrement(i+1)) {
							aNColumns.add(createValidIdentifier(rsmd.getColumnName(i+1),"part"));
						}
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
			} finally {
				DBUtil.getConnectionResolver().unlock(this._sourceConn);
			}
		}
		return aNColumns;
	}

	/**
	 * Returns the name unchanged whatever the type argument.
	 */
	private String createValidIdentifier(String sMaybe5, String type) {
		return sMaybe5;
	}

	/**
	 * For each listed column it runs an anonymous PL/SQL block on the target that creates a
	 * sequence and a BEFORE INSERT OR UPDATE trigger filling the column when it is null.
	 * Non-Oracle targets are skipped. A failure for one column is logged and the next column is
	 * still tried.
	 */
	private void addAutonumber(ArrayList<String> tableStrings,
			ArrayList<String> autonumberColumns) throws SQLException {
		String tableName = this.getTargetTableName();
		if(DBUtil.getConnectionResolver().lock(this._targetConn)) {
			CallableStatement cs  = null;
			try {
				if(!isOracle(this._targetConn)){return;}
				Iterator<String> caIter = autonumberColumns.iterator();
				while (caIter.hasNext()) {
					String sColumnName = caIter.next();
					try {
						// Creates a sequence and a trigger emulating an identity column
						String plsql ="Declare \n"+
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
								"    return v_work; \n"	+
								"  END; \n"+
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
								"end; ";
						// The three placeholders :b1, :b2 and :op are bound by position in the
						// order they appear.
						cs = _targetConn.prepareCall(plsql);
						cs.setString(1,tableName);
						cs.setString(2,sColumnName);
						cs.registerOutParameter(3, Types.VARCHAR);
						cs.executeUpdate();
						String output = cs.getString(3);
						// Anything but "OK" is the block's failure text and is only logged, not
						// thrown.
						if( !(output != null && output.equals("OK"))){
							Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, (output == null ? "null" : output));
						}
					} catch (SQLException e) {
						Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("BRIDGE_ERROR_FOR_LOG"), e);
					} finally {
						if (cs != null) {try {cs.close();} catch (SQLException ignored) {}}
					}
				}
			} finally {
				DBUtil.getConnectionResolver().unlock(this._targetConn);
			}

		}
	}

	/**
	 * Matches "oracle" anywhere in the product name, ignoring case. A null connection gives false,
	 * but a SQLException while reading metadata leaves the result true.
	 */
	private boolean isOracle(Connection targetConn2) {
		boolean out = true;
		try{
			if(targetConn2 == null){return false;}
			DatabaseMetaData md = targetConn2.getMetaData();
			if (md.getDatabaseProductName().toLowerCase().indexOf("oracle") != -1) {return out;}
			out = false;
		} catch (SQLException e){
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Expands a "{sql}" loop into one query per row of sql, run on the target, and returns true in
	 * that mode. Example: "select * from {select table_name from tabs}" with rows EMP and DEPT
	 * gives "select * from EMP" and "select * from DEPT". The first "{" and the first "}" bound
	 * the inner query. Without a brace the query is queued unchanged and false is returned.
	 */
	private boolean processLoopSQL() throws SQLException {
		boolean out;
		String cQuery = this.getQuerySQL();
		String loopQuery = this.getQuerySQL().toLowerCase();
		int op = loopQuery.indexOf("{");
		int cp = this.getQuerySQL().indexOf("}");
		if(op != -1){
			out =true;
			String sql = this.getQuerySQL().substring(op + 1, cp);
			ResultSet rs = null;
			DBUtil dbUtil = null;
			try {
				dbUtil = DBUtil.getInstance(this.getTargetConnection());
				DBUtil.getConnectionResolver().lock(this.getTargetConnection());
				rs = dbUtil.executeOracleQuery(sql, null);
				int type = rs.getMetaData().getColumnType(1);
				StringBuffer values = new StringBuffer();
				while (rs.next()) {
					// one query per returned row, {query} replaced by the row's value
					if (type == Types.VARCHAR || type == Types.CHAR || type == Types.NVARCHAR || type == Types.NCHAR
							|| type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER
							|| type == Types.BIGINT || type == Types.SMALLINT) {
						// Rows are only used when the first column has a character or
						// whole-number/decimal type; for other types no query is queued.
						String oldval = "{" + sql + "}";
						int startIndex = this.getQuerySQL().indexOf(oldval);
						int endIndex = startIndex + oldval.length();
						StringBuffer newQ = new StringBuffer(this.getQuerySQL());
						newQ.delete(startIndex, endIndex);
						newQ.insert(startIndex, rs.getString(1));
						// Other columns of the loop row can fill named placeholders in the
						// generated query; see processBinds.
						String nQ = processBinds(rs, newQ.toString());
						_queries.add(nQ);
					}
				}
			} finally {
				DBUtil.closeResultSet(rs);
				DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
			}
		} else {
			out =false;
			_queries.add(cQuery);
		}
		return out;
	}

	/**
	 * For each column whose label starts with "sqldev" (any case), replaces ":" plus the label, as
	 * reported, with that row's value. Example: a label SQLDEV_OWNER with value HR turns
	 * ":SQLDEV_OWNER" into "HR". The replacement is case-sensitive, and any exception leaves the
	 * text as far as it got.
	 */
	private String processBinds(ResultSet rs, String q) {

		try{
			ResultSetMetaData rsMeta = rs.getMetaData();
			int columnCnt = rsMeta.getColumnCount();
			for (int i =1 ; i<=columnCnt; i++ ){
				String cN = rsMeta.getColumnLabel(i); // should only match sqldevs
				if(cN.toLowerCase().startsWith("sqldev")){
					q = replace(q,":"+cN,rs.getString(i));
				}
			}
		} catch (Exception e){
			//ignore.
		}

		return q;
	}

	/**
	 * Replaces every non-overlapping occurrence left to right, literally rather than as a regex:
	 * replace("a:x:x", ":x", "1") gives "a11". An empty pattern throws IllegalArgumentException,
	 * and a null replacement is appended as "null".
	 */
	public static String replace(String original, String pattern, String replace) {
		if (pattern.equals(""))
			throw new IllegalArgumentException("Old pattern must have content.");
		StringBuffer result = new StringBuffer();
		int startIdx = 0;
		int idxOld = 0;
		while ((idxOld = original.indexOf(pattern, startIdx)) >= 0) {
			result.append(original.substring(startIdx, idxOld));
			result.append(replace);
			startIdx = idxOld + pattern.length();
		}

		result.append(original.substring(startIdx));
		return result.toString();
	}

	private ArrayList<String> getQueries() {
		return _queries;
	}

	/**
	 * Insert the data into the table
	 * 
	 * @param tableStrings table string defining columns
	 * @param rs resultset
	 * @throws SQLException
	 */
	private void insertData(ArrayList<String> tableStrings, ResultSet rs) throws SQLException {
		// The target lock covers preparing, binding and committing; if the lock is not obtained,
		// nothing is inserted and no error is raised.
		int bufferSize = 2048;
		PreparedStatement cs = null;
		boolean prevAutoCommit = false;
		boolean completed = false;
		String sql = getInsertSQL(rs.getMetaData());
		if (DBUtil.getConnectionResolver().lock(_targetConn)) {
			try {
				cs = _targetConn.prepareCall(sql);

				//if this is Oracle, enable batch
				if ( cs instanceof OraclePreparedStatement) {
					// Batching on an Oracle statement needs autocommit off; the previous setting
					// is restored in the finally block.
					prevAutoCommit = _targetConn.getAutoCommit();
					_targetConn.setAutoCommit(false);
					((OraclePreparedStatement)cs).setExecuteBatch(_BulkInsertNum);
				}

				while (rs.next()) {
					ArrayList<Blob> myBlobs = new ArrayList<Blob>();
					ArrayList<Clob> myClobs = new ArrayList<Clob>();
					ArrayList<Object> binds = getNextBinds(rs, tableStrings, myBlobs, myClobs, bufferSize);
					DBUtil.bind(cs, binds);
					// With batching on, this only queues the row until the batch fills or
					// sendBatch is called.
					cs.execute();
					// a queued batch holding the temporary LOBs is sent before they are freed
					if ((!myBlobs.isEmpty() || !myClobs.isEmpty()) && cs instanceof OraclePreparedStatement) {
						((OraclePreparedStatement)cs).sendBatch();
					}

					// free temporary blobs storage cross call
					for (Blob blob : myBlobs) {
						try {
							((BLOB) blob).freeTemporary();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					// free temporary clob storage cross call
					for (Clob clob : myClobs) {
						try {
							((CLOB)clob).freeTemporary();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				// Marks a full pass, so the finally block commits only after every row was bound.
				completed = true;
			} finally {
			
				try {
					if ( cs instanceof OraclePreparedStatement) {
						try {
							//make sure to sendBatch() and to restore AutoCommit property
							((OraclePreparedStatement)cs).sendBatch();
							// Flushes the rows still queued before the commit, also when the row
							// loop failed, but commits only on success and never for a temporary
							// table.
							if (completed && !isTempTable()) {_targetConn.commit();}
						}finally {
							_targetConn.setAutoCommit(prevAutoCommit);
						}
					}
				} finally {
					DBUtil.getConnectionResolver().unlock(_targetConn);
					if (cs != null) { try {cs.close();} catch (SQLException ignored) {}}
				}
			}
		}
	}

	/**
	 * Builds a positional insert with no column list, e.g. three columns give "INSERT INTO T
	 * VALUES (:bindname1,:bindname2,:bindname3)", so the target columns must be in the source's
	 * order; a created table follows the same metadata, an appended one must match it.
	 */
	private String getInsertSQL(ResultSetMetaData rsmd) throws SQLException {
		int colCount = rsmd.getColumnCount();
		int [] types = new int[colCount];
		String [] typeStrings = new String[colCount+1];
		StringBuffer insert = new StringBuffer("INSERT INTO " + getTargetTableName() + " VALUES (");
		for (int i = 1; i <= colCount; i++) {
			insert.append(":bindname" + i + ",");
			types[i-1] = rsmd.getColumnType(i);
			typeStrings[i-1] = rsmd.getColumnTypeName(i);
		}
		insert.deleteCharAt(insert.length() - 1);
		insert.append(")");
		return insert.toString();
	}

	/**
	 * Returns one bind per column of the current row, in column order. Nulls stay null, and
	 * non-Oracle targets get the raw objects. For Oracle targets, BigInteger becomes NUMBER, large
	 * binary and character values are copied into temporary session LOBs on the target, and
	 * character strings pass through maybeSpace. Each temporary LOB is added to myBlobs or myClobs
	 * so insertData can free it after the row is sent.
	 */
	private ArrayList<Object> getNextBinds(ResultSet rs,
			ArrayList<String> tableStrings,
			ArrayList<Blob> myBlobs, //support free temporary of lobs outside
			ArrayList<Clob> myClobs, //support free temporary of clobs outside
			int bufferSize) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		int [] types = new int[colCount];
		String [] typeStrings = new String[colCount+1];
		ArrayList<Object> binds = new ArrayList<Object>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			types[i-1] = rsmd.getColumnType(i);
			Object v = rs.getObject(i);
			if(v == null){
				binds.add(v);
				continue;
			}
			//v is not null
			if(isOracle(_targetConn)){
				if(v instanceof java.math.BigInteger){
					binds.add(new NUMBER((BigInteger)v));
				} else if ((types[i-1] == Types.LONGVARBINARY || tableStrings.get(i - 1).startsWith("BLOB")) && v instanceof byte[]) {
					//stream out binary
					Blob blob = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					InputStream sIs = null;
					OutputStream os = null;

					try {
						blob = BLOB.createTemporary(this._targetConn, false, BLOB.DURATION_SESSION);
						myBlobs.add(blob);
						((BLOB)blob).open(BLOB.MODE_READWRITE);
						byte[] src = (byte[]) v;
						os = blob.setBinaryStream(1);
						bos = new BufferedOutputStream(os);
						bos.write(src, 0, src.length);
						bos.flush();
    				} catch (IOException e) {
    					throw new SQLException(e);
    				} finally {
    					if (sIs != null) try {sIs.close();} catch (IOException ioe) {}
    					if (os != null) try {os.close();} catch (IOException ioe) {}
    					if (bis != null) try {bis.close();} catch (IOException ioe) {}
   						if (bos != null) try {bos.close();} catch (IOException ioe) {}
    				}
					binds.add(blob);
   				} else if (v instanceof Blob) {
					Blob blob = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					InputStream sIs = null;
					OutputStream os = null;
   					try {
   						blob = BLOB.createTemporary(this._targetConn, false, BLOB.DURATION_SESSION);
   						myBlobs.add(blob);
   						((BLOB)blob).open(BLOB.MODE_READWRITE);
   						sIs = ((Blob)v).getBinaryStream();
   						bis = new BufferedInputStream(sIs);
   						// Copies the source stream in chunks of bufferSize, 2048 bytes from
   						// insertData.
   						byte [] buffer = new byte[bufferSize];
   						int read ;
   						os = blob.setBinaryStream(1);
   				    	bos = new BufferedOutputStream(os);
   				    	while ((read = bis.read(buffer, 0, buffer.length)) != -1) {
   				    		bos.write(buffer, 0, read);
   				    	}
   				    	bos.flush();
    				} catch (IOException e) {
    					throw new SQLException(e);
    				} finally {
    					if (sIs != null) try {sIs.close();} catch (IOException ioe) {}
    					if (os != null) try {os.close();} catch (IOException ioe) {}
    					if (bis != null) try {bis.close();} catch (IOException ioe) {}
   						if (bos != null) try {bos.close();} catch (IOException ioe) {}
    				}
					binds.add(blob);
				} else if ((types[i-1] == Types.LONGVARCHAR || tableStrings.get(i - 1).startsWith("CLOB")) && v instanceof String) {
					Clob clob = null;
					BufferedReader br = null;
					BufferedWriter bw = null;
					Reader sReader = null;
					Writer w = null;
   					try {
   						clob = CLOB.createTemporary(this._targetConn, false, CLOB.DURATION_SESSION);
   						myClobs.add(clob);
   						((CLOB)clob).open(BLOB.MODE_READWRITE);
   						w = clob.setCharacterStream(1);
   						bw = new BufferedWriter(w);
   						String src = (String) v;
   						bw.write(src);
   						bw.flush();
    				} catch (IOException e) {
    					throw new SQLException(e);
    				} finally {
    					if (sReader != null) try {sReader.close();} catch (IOException ioe) {}
    					if (w != null) try {w.close();} catch (IOException ioe) {}
    					if (br != null) try {br.close();} catch (IOException ioe) {}
   						if (bw != null) try {bw.close();} catch (IOException ioe) {}
    				}
					binds.add(clob);
				} else if (v instanceof Clob) {
					Clob clob = null;
					BufferedReader br = null;
					BufferedWriter bw = null;
					Reader sReader = null;
					Writer w = null;
   					try {
   						clob = CLOB.createTemporary(this._targetConn, false, CLOB.DURATION_SESSION);
   						myClobs.add(clob);
   						((CLOB)clob).open(BLOB.MODE_READWRITE);
   						sReader = ((Clob)v).getCharacterStream();
   						br = new BufferedReader(sReader);
   						char [] buffer = new char[bufferSize];
   						int read ;
   						w = clob.setCharacterStream(1);
   				    	bw = new BufferedWriter(w);
   				    	while ((read = br.read(buffer, 0, buffer.length)) != -1) {
   				    		bw.write(buffer, 0, read);
   				    	}
   				    	bw.flush();
    				} catch (IOException e) {
    					throw new SQLException(e);
    				} finally {
    					if (sReader != null) try {sReader.close();} catch (IOException ioe) {}
    					if (w != null) try {w.close();} catch (IOException ioe) {}
    					if (br != null) try {br.close();} catch (IOException ioe) {}
   						if (bw != null) try {bw.close();} catch (IOException ioe) {}
    				}
					binds.add(clob);
				} else {
					// If VARCHAR/CHAR insert as strings
					// v special cases
					if (types[i-1] == Types.VARCHAR) {
						String vString = maybeSpace(v.toString());
						binds.add(vString);
					} else if (types[i-1] == Types.NVARCHAR) {
						String vString = maybeSpace(v.toString());
						binds.add(vString);
					} else if (types[i-1] == Types.CHAR) {
						// Blank-padded CHAR values lose their trailing spaces before binding.
						String vString = maybeSpace(rtrim(v.toString()));
						binds.add(vString);
					} else if (types[i-1] == Types.NCHAR) {
						String vString = maybeSpace(rtrim(v.toString()));
						binds.add(vString);
					} else {
						binds.add(v);
					}
				}
			} else { // not oracle target
				binds.add(v);
			}
		}
		return binds;
	}

	private void setConfigZeroLengthStringToSpace() {
	}

	/**
	 * Replace an empty string by a single space when enabled
	 */
	private String maybeSpace(String v1) {
		if(!_ZeroLengthStringToSpace){return v1;}
		if(v1== null){return v1;}
		String out = v1;
		if(v1.equals("")){out = " ";}
		return out;
	}

	/**
	 * trim right for this String
	 * @param s
	 * @return
	 */
	private String rtrim(String s) {
		String out = null;
		if(s == null || s.equals("")){out = s;} else {
			int len = 0;
			int i = 0;
			len = s.length() -1;
			while((len > 0) && s.charAt(len) == ' '){len--;}
			out = s.substring(0, len+1);
		}
		return out;
	}

	private String getTableName() {
		return _tableName;
	}

	/**
	 * Create the ddl for the table create statement
	 * @param rsmd
	 * @param isOracle
	 * @return array containing column declarations, last element is the create sql
	 * @throws SQLException
	 */
	private ArrayList<String> createTableString(ResultSetMetaData rsmd,
                                                boolean isOracle) throws SQLException {
        ArrayList<String> out = new ArrayList<String>();
		String temp = isTempTable() ? "CREATE GLOBAL TEMPORARY TABLE " : "CREATE TABLE ";
		String action = isTempTable() ? " on commit delete rows " : " ";
		StringBuffer createTable = new StringBuffer(temp + getTargetTableName() + "(");
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// HANDLE PRECISION
			String colName = createValidIdentifier(rsmd.getColumnName(i),"part");
			int colSqlType = rsmd.getColumnType(i);
			int colprecision = rsmd.getPrecision(i);
			int dsize = rsmd.getColumnDisplaySize(i);
			// The larger of precision and display size is used as the column size.
			if (colprecision > dsize) {dsize = colprecision;}
			// The source's isOracle flag picks byte-length semantics for Oracle sources and
			// character semantics for others.
			String typeName = JDBCToOracle(isOracle, dsize , colSqlType);

			// upper case, the type names are later matched by prefix
			out.add(typeName.toUpperCase());
			String nn = " NULL ";
			if(rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls){nn = " NOT NULL ";}
			createTable.append(colName + " " + typeName + nn + ",");
		}
		createTable.deleteCharAt(createTable.length() - 1);
		createTable.append(")");
		createTable.append(action);
		out.add(createTable.toString());
		 
		return out;
	}

	/**
	 * Do the create table at the specified target using the create commands as passed in
	 * @param tableStrings
	 * @throws SQLException
	 */
	private void createTableAction(ArrayList<String> tableStrings) throws SQLException {
		String dropt = null;
		String createt = tableStrings.get(tableStrings.size() - 1);
		if(_isReplace) {dropt = "DROP TABLE " + getTargetTableName();
			DBUtil.getConnectionResolver().lock(this.getTargetConnection());
			try {
				// Errors from the drop, such as the table not existing yet, are swallowed.
				DBUtil.getInstance(this._targetConn).execute(dropt);
			} catch (Exception e){
			}
			DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
		}
		DBUtil.getConnectionResolver().lock(this.getTargetConnection());
		DBUtil.getInstance(this._targetConn).getLastException();
		DBUtil.getInstance(this._targetConn).execute(createt);
		SQLException e = DBUtil.getInstance(this._targetConn).getLastException();
		DBUtil.getConnectionResolver().unlock(this.getTargetConnection());
		if (e != null) {throw e;}
	}

	/**
	 * The name is cached on first call; a leading '#' is stripped from the returned name but kept
	 * in the field, where isTempTable checks for it.
	 */
	private String getTargetTableName() {
		if (_targetTableName == null) {
			//computed once so that it does not change
			_targetTableName = createValidIdentifier(getTableName(), "object");
		}
		
		//strip out for table names starting with '#'
		if(_targetTableName != null && _targetTableName.startsWith("#")) {
			return _targetTableName.substring(1);
		}
			
		return _targetTableName;
	}

	/**
	 * Fills the cached name first so the '#' check works before any other call.
	 */
	private boolean isTempTable() {
		getTargetTableName();
		if(_targetTableName != null && _targetTableName.startsWith("#")) {
			return true;
		}
		return false;
	}

	/**
	 * Runs with an empty bind map; a null result is how execute detects a failed source query.
	 */
	private ResultSet querySource(DBUtil ad, String s) {
		ResultSet rs = null;
		HashMap hm = new HashMap();
		rs = ad.executeQuery(s, hm);
		return rs;
	}

	private String getQuerySQL() {
		return _query;
	}
	
	private void setQuerySQL(String nQ){
		this._query = nQ;
	}
	
	private Connection getDefaultConn() {
		return _defaultConn;
	}

	public void setDefaultConn(Connection _defaultConn) {
		this._defaultConn = _defaultConn;
	}
	
	
	/**
	 * Hack to provide sufficient data lengths.  Oracle only.
	 * @param storedForUnicode
	 * @param storeSize
	 * @param mapped
	 * @return
	 */
	public String JDBCToOracle(boolean storedForUnicode, int storeSize, int mapped) {
    	String out = "OTHER";
    	switch(mapped){
    	case java.sql.Types.BIT: {out = "NUMBER(10)"; break;}
    	case java.sql.Types.TINYINT: {out = "NUMBER(10)"; break;}
    	case java.sql.Types.SMALLINT: {out = "NUMBER(10)"; break;}
    	case java.sql.Types.INTEGER: {out = "NUMBER(10)"; break;}
    	case java.sql.Types.BIGINT: {out = "NUMBER(38)"; break;}
    	case java.sql.Types.FLOAT: {out = "NUMBER"; break;}
    	case java.sql.Types.REAL: {out = "NUMBER"; break;}
    	case java.sql.Types.DOUBLE: {out = "NUMBER"; break;}
    	case java.sql.Types.NUMERIC: {out = "NUMBER(38,2)"; break;}
    	case java.sql.Types.DECIMAL: {out = "NUMBER(38,2)"; break;}
    	case java.sql.Types.NCHAR:
    	case java.sql.Types.CHAR: { 
    		//CHAR(size[BYTE | CHAR]) 
    		//BYTE indicates that the column will have byte length semantics. 
    		//CHAR indicates that the column will have character semantics. 
    		//If neither CHAR nor BYTE is specified, then the default is determined by the setting of the NLS_LENGTH_SEMANTICS parameter. Oracle Corporation recommends that you specify either BYTE or CHAR to avoid unintended results
    		if(storedForUnicode){
    			// Both branches apply the same limits: at most 2000 bytes, else CLOB.
    			if(getDb12cFeatures()) {
    				//Byte=2000,Char=500, the same with 12c
    				if(storeSize == 0){out = "CHAR(2000 BYTE)";}
    				else if(storeSize <= 2000) out = "CHAR(" + storeSize + " BYTE)";
    				else {out = "CLOB";}
    			} else {
    				//Byte=2000,Char=500
    				if(storeSize == 0){out = "CHAR(2000 BYTE)";}
    				else if(storeSize <= 2000) out = "CHAR(" + storeSize + " BYTE)";
    				else {out = "CLOB";}
    			}
    		} else {
    			// On other sources sizes are in characters: up to 500, else CLOB;
    			// CHAR size 0 gives CHAR(200 CHAR).
    			if(getDb12cFeatures()) {
    				// Size 0 gives CHAR(200 CHAR); up to 500 characters keep their size, else
    				// CLOB.
    				if(storeSize == 0){out = "CHAR(200 CHAR)";}
    				else if(storeSize <= 500) out = "CHAR(" + storeSize + " CHAR)";
    				else {out = "CLOB";}
    			} else {
    				//Byte=2000,Char=500
    				if(storeSize == 0){out = "CHAR(200 CHAR)";}
    				else if(storeSize <= 500) out = "CHAR(" + storeSize + " CHAR)";
    				else {out = "CLOB";}
    			}
    		}
            break;
    		}
     	case java.sql.Types.NVARCHAR:
     	case java.sql.Types.VARCHAR: {
     		//VARCHAR2(size [BYTE | CHAR] ) 
     		//Specifies a variable-length character string having maximum length size bytes or characters. You must specify size for VARCHAR2. The minimum size is 1 byte or 1 character. The maximum is:
     		//4000 bytes

     		//1000 characters
     		//BYTE indicates that the column will have byte length semantics. 
     		//CHAR indicates that the column will have character semantics.

     		if(storedForUnicode){
     			// With the larger limits any size up to 32767 passes the first test, so the
     			// 4000-byte test below it is never reached.
     			if(getDb12cFeatures()) {
     				//...Byte = 4000,Char = 1000 Byte = 32767,Char = 8191
     				if(storeSize == 0){out = "VARCHAR2(32767 BYTE)";}
     				else if(storeSize <= 32767 && getDb12cFeatures()) out = "VARCHAR2(" + storeSize + " BYTE)";
     				else if(storeSize <= 4000) out = "VARCHAR2(" + storeSize + " BYTE)";
     				else {out = "CLOB";}
     			} else {
             		if(storeSize == 0){out = "VARCHAR2(4000 BYTE)";}
         			else if(storeSize <= 4000) out = "VARCHAR2(" + storeSize + " BYTE)";
         			else {out = "CLOB";}
        		}
     		} else {
     			if(getDb12cFeatures()) {
     				// Size 0 falls back to a byte-sized column; other sizes use character
     				// semantics up to 8191, or 1000 without the larger limits.
     				if(storeSize == 0){out = "VARCHAR2(32767 BYTE)";}
     				else if(storeSize <= 8191) {out = "VARCHAR2(" + storeSize + "CHAR)";}
     				else {out = "CLOB";}
     			} else {
         			if(storeSize == 0){out = "VARCHAR2(4000 BYTE)";}
         			else if(storeSize <= 1000) {out = "VARCHAR2(" + storeSize + "CHAR)";}
         			else {out = "CLOB";}
         		}
     		}
            break; 
     	} 
     	case java.sql.Types.LONGVARCHAR: {
     		out = "CLOB";
     		break;
     	} 
     	case java.sql.Types.DATE: {out = "DATE"; break;}
     	case java.sql.Types.TIME: {out = "DATE"; break;}
     	// TIME and TIMESTAMP also become DATE, which holds no fractional seconds.
     	case java.sql.Types.TIMESTAMP: {out = "DATE"; break;}
     	case java.sql.Types.BINARY: {  //RAW
     		//RAW ( size ) 
     		//Specifies binary data of length size bytes. You must specify size for a RAW value. Minimum is 1 byte, and maximum is:
     		//2000 bytes
     		//32767 bytes with MAX_STRING_SIZE = EXTENDED 
     		if(getDb12cFeatures()) {
     			// RAW holds 32767 bytes with the larger limits, 2000 without; larger sizes become
     			// BLOB.
     			if(storeSize == 0){
     				out = "RAW(32767)";
     			}
     			else if(storeSize <= 32767) out = "RAW(" + storeSize + ")";
     			else if(storeSize > 32767) {out = "BLOB";}
     			else {out = "RAW(32767)";}
     		} else {
     			if(storeSize == 0){
     				out = "RAW(2000)";
     			}
     			else if(storeSize <= 2000) out = "RAW(" + storeSize + ")";
     			else if(storeSize > 2000) {out = "BLOB";}
     			else {out = "RAW(2000)";}
     		}
    	break;
     	}
     	case java.sql.Types.VARBINARY: {
     		if(getDb12cFeatures()) {
     			if(storeSize == 0){
     				out = "RAW(32767)";
     			}
     			else if(storeSize <= 32767) out = "RAW(" + storeSize + ")";
     			else if(storeSize > 32767) {out = "BLOB";}
     			else {out = "RAW(32767)";}
     		} else {
     			if(storeSize == 0){
     				out = "RAW(2000)";
     			}
     			else if(storeSize <= 2000) out = "RAW(" + storeSize + ")";
     			else if(storeSize > 2000) {out = "BLOB";}
     			else {out = "RAW(2000)";}
     		}
     		break;
     	} 
    	case java.sql.Types.LONGVARBINARY: {
    	    out = "BLOB"; break;
    	}
    	case java.sql.Types.OTHER: {
    	    if(getDb12cFeatures()) {out = "VARCHAR2(32767)";}
    	    else {out = "VARCHAR2(4000)";}
    	    break;
    	}
    	case java.sql.Types.BLOB: {
    	    out = "BLOB"; break;
    	}
    	case java.sql.Types.CLOB: {
    	    out = "CLOB"; break;
    	}
    	case java.sql.Types.NCLOB: {
    	    out = "CLOB"; break;
    	}
    	case java.sql.Types.BOOLEAN: {out = "NUMBER(10)"; break;}
    	// Unlisted types become a VARCHAR2 of the largest size allowed.
    	default: {
    	    if(getDb12cFeatures()) {out = "VARCHAR2(32767)";}
    	    else {out = "VARCHAR2(4000)";}
    	    break;
    	}
    	}
    	return out;
	}

	/**
	 * drop the table
	 */
	public void drop() {
		// Uses the target connection without taking the resolver lock, and does not report failure
		// to the caller.
		DBUtil.getInstance(this._targetConn).execute("DROP TABLE " + getTargetTableName());
		return;		
	}
	/**
	 * Empty after a full success; otherwise holds one formatted message per failure.
	 */
	public String getError() {
		return _error;
	}
	
	/**
	 * Gains one success message per query that was loaded.
	 */
	public String getReport() {
		return _report;
	}

	public void setDb12cFeatures(boolean setFeature) {
		_db12cFeatures = setFeature;
	}

	public boolean getDb12cFeatures() {
		return _db12cFeatures;
	}
	
	public void setScriptRunnerContext (ScriptRunnerContext ctx){
    		this.m_ctx = ctx;
	}
    
	/**
	 * Consulted before each query in execute; with no context set, it never reports an exit.
	 */
	private boolean isInterupted(){
    		if(m_ctx != null){
    			return m_ctx.getExited();
    	}
    	return false;
	}
}
