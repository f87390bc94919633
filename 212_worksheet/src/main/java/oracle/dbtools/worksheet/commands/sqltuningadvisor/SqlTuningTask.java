/*
 * Runs the database side of the SQL tuning advisor: checking that the owner has the ADVISOR role,
 * listing tuning tasks and SQL sets, creating, executing, polling and dropping a tuning task, and
 * building a SQL set from the selected statements. Each method fetches its SQL text from the
 * shared SqlTuningCommon by query key, fills it with values held there (owner, task name, set
 * name, bind variables, row count) and runs it on that object's connection. Every database call
 * sits between Connections lock and unlock, and the unlock happens in finally. When the lock
 * cannot be taken, a method returns early with a default or skips that statement. Most boolean
 * results are always true; only checkOwnerPrivileges and executeSQLStatement report an outcome.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.jdbc.OracleCallableStatement;

/**
 * Holds no connection of its own; all inputs and the connection come from the SqlTuningCommon
 * taken from the advisor.
 */
public class SqlTuningTask {

	/**
	 * The common object comes from the advisor, so this task and the advisor read and write the
	 * same state.
	 */
	public SqlTuningTask(SqlTuningAdvisor p_STAdvisor) {
		setSqlTuningAdvisor(p_STAdvisor);
		setSqlTuningCommon(p_STAdvisor.getSqlTuningCommon());
	}

	/**
	 * Returns true only when some row's first column equals ADVISOR, ignoring case. It returns
	 * false when the lock is refused, the query yields no result set or a SQLException is caught.
	 */
	public boolean checkOwnerPrivileges() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("privilege_sql"));

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;
		boolean foundRole = false;

		paramMap.clear();
		paramMap.put("OWNER", m_STCommon.getOwnerName());

		// A refused lock yields false, so a busy connection reads the same as a missing role.
		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return foundRole;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);

			if (resultSet != null) {
				while (resultSet.next()) {
					if (resultSet.getString(1).equalsIgnoreCase("ADVISOR")) {
						foundRole = true;
						break;
					}
				}
			}
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			// Closing and unlocking happen whether or not the scan ended early at the break.
			DBUtil.closeResultSet(resultSet);
			Connections.getInstance().unlock(m_STCommon.getConnection());
			resultSet = null;
		}

		return foundRole;
	}

	/**
	 * Runs the task-name query with a plain Statement and no parameters. It returns an empty list
	 * when the lock is refused and keeps whatever rows were read before a SQLException.
	 */
	public ArrayList<String> getAllTuningTaskNames() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("taskName_sql"));
		ResultSet resultSet = null;
		Statement stmt = null;
		ArrayList<String> list = new ArrayList<String>();

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return list;

		try {

			stmt = m_STCommon.getConnection().createStatement();
			resultSet = stmt.executeQuery(sql);

			while (resultSet.next()) {
				String taskName = resultSet.getString(1);
				list.add(taskName);
			}

		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			// The result set and the statement are each closed in their own try, so a failure
			// closing one still closes the other and still reaches the unlock.
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			resultSet = null;

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			stmt = null;

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return list;
	}

	/**
	 * Same pattern as getAllTuningTaskNames, using the SQL-set-name query.
	 */
	public ArrayList<String> getAllSqlSetNames() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("sqlSetName_sql"));
		ResultSet resultSet = null;
		Statement stmt = null;
		ArrayList<String> list = new ArrayList<String>();

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return list;

		try {

			stmt = m_STCommon.getConnection().createStatement();
			resultSet = stmt.executeQuery(sql);

			while (resultSet.next()) {
				String sqlSetName = resultSet.getString(1);
				list.add(sqlSetName);
			}

		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			resultSet = null;

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			stmt = null;

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return list;
	}

	/**
	 * Uses the same createSST_sql query as createSqlTuningTask, but hands the four values to
	 * DBUtil as named parameters instead of splicing them into the text. Nothing is read from the
	 * result, and it returns true on every path.
	 */
	public boolean createSqlTuningTaskOld() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("createSST_sql"));

		StringBuilder queryOutput = new StringBuilder();

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;

		paramMap.clear();
		paramMap.put("SQL_TEXT", m_STCommon.getSelectedSQLScript());
		paramMap.put("OWNER", m_STCommon.getOwnerName());
		paramMap.put("BIND_VARIABLES", m_STCommon.getBindVariablesString());
		paramMap.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Builds the task-creation call by textual substitution and runs it as a callable statement.
	 * It returns true whether or not the call succeeds.
	 */
	public boolean createSqlTuningTask() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("createSST_sql"));

		OracleCallableStatement ocstmt = null;

		// Each value is trimmed, wrapped in single quotes and has inner quotes doubled. For
		// example, select 'a' from dual becomes 'select ''a'' from dual', which the database reads
		// back as the original text.
		String sqlText = "'" + m_STCommon.getSelectedSQLScript().trim().replaceAll("'", "''") + "'";
		String ownerName = "'" + m_STCommon.getOwnerName().trim().replaceAll("'", "''") + "'";
		// The bind variables are inserted without quotes, so this string must already be valid SQL
		// text at its placeholder.
		String tuningTaskBindVariable = m_STCommon.getBindVariablesString().trim();
		String tuningTaskname = "'" + m_STCommon.getSQLTuningTaskName().trim().replaceAll("'", "''") + "'";

		// String.replace is literal and changes every occurrence of a placeholder, not just the
		// first.
		sql = sql.replace(":SQL_TEXT", sqlText);
		sql = sql.replace(":OWNER", ownerName);
		sql = sql.replace(":BIND_VARIABLES", tuningTaskBindVariable);
		sql = sql.replace(":SQLTUNINGTASK_NAME", tuningTaskname);

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			// The cast requires the connection to be backed by the Oracle JDBC driver.
			ocstmt = (OracleCallableStatement) m_STCommon.getConnection().prepareCall(sql);
			ocstmt.execute();
			ocstmt.close();

		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			try {
				if (ocstmt != null)
					ocstmt.close();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			ocstmt = null;

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Starts the named tuning task through DBUtil. The result is discarded and true is returned on
	 * every path.
	 */
	public boolean executeSQLTuningTask() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("executeSTT_sql"));

		StringBuilder queryOutput = new StringBuilder();

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;

		paramMap.clear();
		paramMap.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());
		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Polls the task status. The result is true when the status query returns exactly COMPLETED,
	 * and also when it returns no rows.
	 */
	public boolean checkForTaskCompletion() {

		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("statusCheck_sql"));

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.clear();
		paramMap.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());

		return executeSQLStatement(sql, paramMap);
	}

	/**
	 * Runs the drop query for the current task name. Since the drop yields no rows,
	 * executeSQLStatement returns true for it.
	 */
	public boolean dropSQLTuningTask() {
		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("dropSTT_sql"));

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.clear();
		paramMap.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());

		return executeSQLStatement(sql, paramMap);

	}

	/**
	 * Rows are read and gathered into queryOutput. A statement that gives rows (the status check)
	 * returns true only when they read COMPLETED; one that gives none (the drop) returns true.
	 */
	public boolean executeSQLStatement(String sql, Map<String, String> paramMap) {

		StringBuilder queryOutput = new StringBuilder();

		ResultSet resultSet = null;

		// A refused lock gives true, the same value as success.
		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);

			if (resultSet != null) {
				while (resultSet.next()) {
					// The first column of every row is appended with no separator. Two rows of
					// COMPLETED give COMPLETEDCOMPLETED, which fails the check below.
					queryOutput.append(resultSet.getString(1));
				}

			}
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		// For example, empty output gives true, COMPLETED gives true, and EXECUTING gives false. A
		// caught SQLException leaves whatever was gathered before it.
		return queryOutput.length() == 0 || "COMPLETED".equals(queryOutput.toString());

	}

	/**
	 * Create SQL Tuning Set
	 */
	public boolean createSQLTuningSet() {
		// Creates a SQL set named from the common state. It returns true on every path.
		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("createSqlSet_sql"));

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;

		paramMap.clear();
		paramMap.put("SQLSET_NAME", m_STCommon.getSQLTuningSetName());

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Load SQL Tuning Set
	 */
	public boolean loadSQLTuningSet() {
		// Fills a SQL set, taking the row count from the common state. It returns true on every
		// path.
		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("loadSqlSet_sql"));

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;

		paramMap.clear();
		// The row count is spliced into the text, not bound, and only the first occurrence is
		// replaced. Because replaceFirst works on regular expressions, a $ or \ in the value would
		// be read as a group reference or an escape.
		sql = sql.replaceFirst(":SQLSET_ROWS", m_STCommon.getSQLTuningSetRows());
		paramMap.put("SQLSET_NAME", m_STCommon.getSQLTuningSetName());

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Create SQL Tuning Task for SQL Set
	 */
	public boolean createSqlSetTuningTask() {

		// Creates a tuning task over the named SQL set for the owner. It returns true on every
		// path.
		String sql = m_STCommon.getQuery(m_STCommon.getConnection(),
				m_STCommon.getQueryKey("createSqlSetTask_sql"));

		StringBuilder queryOutput = new StringBuilder();

		Map<String, String> paramMap = new HashMap<String, String>();
		ResultSet resultSet = null;

		paramMap.clear();
		paramMap.put("SQLSET_NAME", m_STCommon.getSQLTuningSetName());
		paramMap.put("OWNER", m_STCommon.getOwnerName());
		paramMap.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());

		if (!Connections.getInstance().lock(m_STCommon.getConnection()))
			return true;

		try {
			DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
			dbUtil.setRaiseError(false);
			resultSet = dbUtil.executeQuery(sql, paramMap);
		} finally {
			DBUtil.closeResultSet(resultSet);

			Connections.getInstance().unlock(m_STCommon.getConnection());
		}

		return true;
	}

	/**
	 * Execute Generated SQL Statements
	 */
	public boolean executeMultipleSqlStatments() {

		// Runs each selected statement once with executeQuery and ignores its rows. A refused lock
		// skips only that statement, and a SQLException on one statement does not stop the rest.
		String sqlScripts[] = m_STCommon.getSelectedSQLScriptsForSqlSets();

		for (int count = 0; count < sqlScripts.length; count++) {

			Statement stmt = null;
			ResultSet resultSet = null;

			if (!Connections.getInstance().lock(m_STCommon.getConnection()))
				continue;

			try {

				stmt = m_STCommon.getConnection().createStatement();
				resultSet = stmt.executeQuery(sqlScripts[count]);

			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
			} finally {
				try {
					if (resultSet != null)
						resultSet.close();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				resultSet = null;

				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				stmt = null;

				Connections.getInstance().unlock(m_STCommon.getConnection());
			}
		}

		return true;
	}

	/**
	 * Get SQL ID for each Generated SQL Statements
	 */
	public Hashtable<String, String> getSqlIdForEachSqlStatement() {

		// Looks up each selected statement in v$sql by exact text match and maps its sql_id to the
		// statement text.
		String sqlScripts[] = m_STCommon.getSelectedSQLScriptsForSqlSets();
		Hashtable<String, String> sqlidSqlText = new Hashtable<String, String>();

		for (int count = 0; count < sqlScripts.length; count++) {

			Statement stmt = null;
			ResultSet resultSet = null;
			// Inner quotes are doubled so the statement text can sit inside a SQL string literal.
			// The match is exact, so differences in whitespace or case find nothing.
			String inputSql = "select sql_id from v$sql where sql_text = '"
					+ sqlScripts[count].replaceAll("'", "''") + "'";

			if (!Connections.getInstance().lock(m_STCommon.getConnection()))
				continue;

			try {

				stmt = m_STCommon.getConnection().createStatement();
				resultSet = stmt.executeQuery(inputSql);

				String sqlid = null;

				// When several cursors share the text, the sql_id from the last row read is kept.
				while (resultSet.next()) {
					sqlid = resultSet.getString(1);
				}
				// Hashtable rejects null keys; skip statements not found in v$sql
				if (sqlid != null)
					sqlidSqlText.put(sqlid, sqlScripts[count]);

			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
			} finally {
				try {
					if (resultSet != null)
						resultSet.close();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				resultSet = null;

				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
				stmt = null;

				Connections.getInstance().unlock(m_STCommon.getConnection());
			}
		}

		return sqlidSqlText;
	}

	/**
	 * Execute SQL Scripts of SQL ID
	 */
	public void executeSQLSqlScriptsForSqlId() {
		// The statements run first so that they are present in v$sql when
		// getSqlIdForEachSqlStatement searches it by text. The resulting map is then stored in the
		// common state.
		executeMultipleSqlStatments();
		m_STCommon.setSqlIdAndSqlScript(getSqlIdForEachSqlStatement());
	}

	/**
	 * @return the m_STCommon
	 */
	public SqlTuningCommon getSqlTuningCommon() {
		return m_STCommon;
	}

	/**
	 * @param p_STCommon
	 *            the m_STCommon to set
	 */
	public void setSqlTuningCommon(SqlTuningCommon p_STCommon) {
		m_STCommon = p_STCommon;
	}

	/**
	 * @return the m_STAdvisor
	 */
	public SqlTuningAdvisor getSqlTuningAdvisor() {
		return m_STAdvisor;
	}

	/**
	 * @param p_STAdvisor
	 *            the m_STAdvisor to set
	 */
	public void setSqlTuningAdvisor(SqlTuningAdvisor p_STAdvisor) {
		m_STAdvisor = p_STAdvisor;
	}

	/**
	 * Set by the constructor. It supplies the connection, the query texts and every user input
	 * used above.
	 */
	private SqlTuningCommon m_STCommon = null;
	private SqlTuningAdvisor m_STAdvisor = null;
}
