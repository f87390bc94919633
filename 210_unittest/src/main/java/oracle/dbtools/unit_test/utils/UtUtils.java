/*
 * Static helpers for a unit-testing add-in, most of them repository lookups that share one
 * pattern: take the repository connection from UtAddin's repository manager, lock it through
 * Connections, run a named SQL text from getQuery with named binds held in a map, and unlock in a
 * finally block. When the lock is refused, each method returns the value it started with, so the
 * starting value chosen in each method decides what a busy repository reports. The connection
 * helpers open separate connections to hold test data and to run tests, and record each
 * connection's name in a weak map so getDbQualName can still resolve it. Other helpers drive Swing
 * dialogs to pick connections, tables and XML import or export files, turn throwables into log
 * text, and check a test's arguments against the data type factory before the test is run.
 */
package oracle.dbtools.unit_test.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.DBObjectSearch;
import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.xml.XMLUtil;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.UtDataTypeConnectionReference;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.config.UtConfig;
import oracle.dbtools.unit_test.create_wizard.CreateWizArb;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.manage_user.UserUtils;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.testObjects.UtArguments;
import oracle.dbtools.unit_test.testObjects.UtLookupItem;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.ConnectionException;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Unit Testing utility methods.
 */
public abstract class UtUtils {
	/* Disable use of constructor */
	private UtUtils() {
	}


	/**
	 * Return who information for a given object.
	 * 
	 * @param tableName
	 * @param idColumn
	 * @param id
	 */
	public static UtWhoObject getWho(final String tableName,
			final String idColumn, final String id) {
		// The result set is declared outside the try so the finally block can close it whether the
		// query succeeds, returns nothing or throws.
		ResultSet rs = null;
		Map<String, String> argMap = new HashMap<String, String>();
		UtWhoObject who = null;

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		// Any refused lock skips the query entirely and the method returns null; the finally that
		// unlocks runs only inside the branch where the lock was taken, so an unlock is never
		// issued without a lock.
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				// The table and column names are pasted into the SQL text, so callers must pass
				// plain identifiers; only the id value is a real bind, under the name :ID.
				String sql = "select created_on,created_by,updated_on,updated_by from "
						+ tableName + " where " + idColumn + " = :ID";
				argMap.put("ID", id);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					// Every row replaces the previous object, so if several rows share the id the
					// last row read wins, and with no rows the method returns null.
					while (rs.next()) {
						who = new UtWhoObject(rs.getString(1), rs.getString(2),
								rs.getString(3), rs.getString(4));
					}
				}
			} catch (SQLException sqlException) {
				// A SQLException is logged with a one-frame summary from logString and not
				// rethrown, so callers see the same null as for a missing row.
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				// The result set is closed before the lock is released, so no cursor from this
				// call is still open when another caller takes the connection.
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return who;
	}

	/**
	 * Remove all the trailing semicolons from a statement coming from the
	 * database.
	 * */
	public static String removeTrailingSemiColons(String statement) {
		// Trimming first means whitespace between semicolons is also removed; the statement must
		// be non-null or trim throws a NullPointerException.
		String trimmedStatement = statement.trim();

		// Each recursive call strips one semicolon and trims again: "x ; ;" becomes "x ; ", then
		// trims to "x ;", then becomes "x ", and finally returns "x".
		if (trimmedStatement.endsWith(";")) {
			trimmedStatement = removeTrailingSemiColons(trimmedStatement
					.substring(0, trimmedStatement.length() - 1));
		}

		return trimmedStatement;
	}

	/**
	 * Retrieve the name of a connection to be used to run a test. If a
	 * connection name is given, return it immediately. If not, display a
	 * connection selection dialog allowing selection or creation of an
	 * appropriate connection.
	 * 
	 * @param connectionName
	 *            -- connection name or <code>null</code>
	 * @return Connection name
	 */
	public static String getDataConnection(String connectionName) {
		// Only null triggers the dialog; an empty string is treated as a real name and returned
		// unchanged. The dialog is passed null, so nothing is preselected, and it returns null if
		// the user cancels.
		if (null == connectionName) {
			connectionName = uiPickDataConnection(connectionName);
		}
		return connectionName;
	}

	/**
	 * Return a usable connection to be used to run a test.
	 * 
	 * @param connectionName
	 *            -- connection name
	 * @return <code>Connection</code>
	 */
	public static Connection openDataConnection(final String connectionName)
			throws DBException, ConnectionException {
		Connection conn = null;
		// A null name gives a null connection without any attempt to open one, so callers can pass
		// the result of a cancelled picker straight through.
		if (null != connectionName) {
			// Opening through openUniqueConnection records the name in the weak map, which
			// getDbQualName relies on; release the connection with closeDataConnection so that
			// entry is removed.
			conn = openUniqueConnection(connectionName);
		}
		return conn;
	}

	/**
	 * Close a connection opened to run a test.
	 * 
	 * @param conn
	 *            -- connection retrieved by
	 *            {@link #openDataConnection(String)}
	 */
	public static void closeDataConnection(final Connection conn) {
		// Null is ignored, so a caller can pass along whatever openDataConnection returned without
		// checking it first.
		if (null != conn) {
			closeUniqueConnection(conn);
		}
	}

	/**
	 * Retrieve the name of a connection to be used to run a test. If a
	 * connection name is given, return it immediately. If not, display a
	 * connection selection dialog allowing selection or creation of an
	 * appropriate connection.
	 * 
	 * @param connectionName
	 *            -- connection name or <code>null</code>
	 * @return Connection name
	 */
	public static String getRunnerConnection(String connectionName) {
		if (null == connectionName) {
			// Unlike the data picker, this goes through uiPickConnection with allowNew set to true
			// and with nothing preselected, using the runner-specific title and label from the
			// resource bundle.
			connectionName = uiPickConnection(true,
					UtAddinArb.get("UT_RUNNER_CONNECTION_CHOICE_TITLE"),
					UtAddinArb.get("UT_RUNNER_CONNECTION_CHOICE_LABEL"));
		}
		return connectionName;
	}

	/**
	 * Return a usable connection to be used to run a test.
	 * 
	 * @param connectionName
	 *            -- connection name
	 * @return <code>Connection</code>
	 */
	public static Connection openRunnerConnection(String connectionName)
			throws DBException, ConnectionException {
		Connection conn = null;
		if (null != connectionName) {
			// The same unique-connection path as the data connection, so runner connections are
			// also recorded for getDbQualName.
			conn = openUniqueConnection(connectionName);
			if (null != conn) {
				try {
					// Auto-commit is switched off so the work a test run does stays in one
					// transaction that the caller commits or rolls back. If the switch fails, the
					// error is swallowed and the connection is returned in whatever commit mode it
					// already had.
					conn.setAutoCommit(false);
				} catch (SQLException ignored) {
					// Although setting auto-commit false should never fail, if
					// it does, do not come completely uncorked.
				}
			}
		}
		return conn;
	}

	/**
	 * Close a connection opened to run a test.
	 * 
	 * @param conn
	 *            -- connection retrieved by
	 *            {@link #openRunnerConnection(String)}
	 */
	public static void closeRunnerConnection(final Connection conn) {
		// Closing through closeUniqueConnection also drops the connection's name from the weak
		// map.
		if (null != conn) {
			closeUniqueConnection(conn);
		}
	}

	/**
	 * Allow user to pick or create a connection that holds the data to be
	 * tested.
	 * 
	 * @param connectionName
	 *            - connection name to preselect
	 * @return Connection name selected by user
	 */
	public static String uiPickDataConnection(String connectionName) {
		// The given name is passed as the preselected choice. The fourth argument sits in the same
		// slot that uiPickConnection fills with allowNew, and it is fixed at true here; the method
		// returns whatever name the selector returns.
		return ConnectionSelectorUI.getConnection(
				UtAddinArb.get("UT_DATATYPE_CONNECTION_CHOICE_TITLE"),
				UtAddinArb.get("UT_DATATYPE_CONNECTION_CHOICE_LABEL"),
				connectionName, true, true);
	}

	/**
	 * Allow user to pick or create a connection.
	 * 
	 * @param allowNew
	 *            - allow creation of new connection?
	 * @param title
	 *            - dialog title
	 * @param label
	 *            - dialog label
	 * @return Connection name selected by user
	 */
	public static String uiPickConnection(final boolean allowNew,
			final String title, final String label) {
		// No preselection is passed; the caller decides whether creating a new connection is
		// offered.
		return ConnectionSelectorUI
				.getConnection(title, label, null, allowNew, true);
	}

	/**
	 * Maps each connection opened by this class to the name it was opened under. The keys are
	 * weak, so an entry does not keep its connection reachable; closeUniqueConnection also removes
	 * entries explicitly.
	 */
	private static Map<Connection, String> _connectionNameMap = new WeakHashMap<Connection, String>();

	private static Connection openUniqueConnection(String connectionName)
			throws DBException, ConnectionException {
		Connection conn = null;
		if (null != connectionName) {
			// Only a non-null connection is recorded, so a failed open leaves the map unchanged.
			conn = Connections.getInstance().getUniqueConnection(connectionName);
			if (null != conn) {
				_connectionNameMap.put(conn, connectionName);
			}
		}

		return conn;
	}

	/**
	 * Connections that are already closed are not closed again. A SQLException from close is
	 * logged, not thrown, and the map entry is removed in the finally block even when close fails,
	 * so a stale name does not linger.
	 */
	public static void closeUniqueConnection(final Connection connection) {
		if (null != connection) {
			try {
				if (!connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException closeError) {
				Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING,
						logString(closeError), closeError);
			} finally {
				_connectionNameMap.remove(connection);
			}
		}
	}

	/**
	 * Opens through Connections.getConnection instead of getUniqueConnection and records the name
	 * the same way, so getDbQualName can resolve this connection too.
	 */
	@SuppressWarnings("unused")
	private static Connection openPrivateConnection(String connectionName)
			throws DBException {
		Connection conn = null;
		if (null != connectionName) {
			conn = Connections.getInstance().getConnection(connectionName);
			if (null != conn) {
				_connectionNameMap.put(conn, connectionName);
			}
		}

		return conn;
	}

	@SuppressWarnings("unused")
	private static void closePrivateConnection(final String connectionName) {
		if (null != connectionName) {
			// Closes by connection name rather than by connection object, so the name-map entry
			// written by openPrivateConnection is not touched here.
			Connections.getInstance().closeConnection(connectionName, true);
		}
	}

	/**
	 * Create a private {@link oracle.jdbc.OracleConnection} of the same name as
	 * an existing connection.
	 * 
	 * @return Name of the associated {@link OracleConnection}, for use in
	 *         {@link #openPrivateConnection(String)}.
	 */
	@SuppressWarnings("unused")
	private static synchronized String createPrivateConnection(
			String existingConnectionName) throws ConnectionException {
		// Synchronized on the class, so two private connections cannot be created at the same
		// moment through this method.
		return Connections.getInstance().createPrivateConnection(
				existingConnectionName);
	}

	/**
	 * Delete a private {@link oracle.jdbc.OracleConnection} created by
	 * {@link #createPrivateConnection(String)}.
	 */
	@SuppressWarnings("unused")
	private static synchronized void deletePrivateConnection(
			String existingConnectionName) {
		// A null name is ignored. Otherwise the name is first passed through
		// Connections.getConnectionName, and the result is removed from the temporary store called
		// "private".
		try {
			if (null != existingConnectionName) {
				Connections
						.getInstance()
						.getTemporaryConnectionStore("private")
						.removeConnection(
								Connections
										.getConnectionName(existingConnectionName));
			}
		} catch (Exception unimportant) {
			// Any exception, checked or not, is logged as a warning and swallowed, so a failed
			// removal never reaches the caller.
			Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING,
					logString(unimportant), unimportant);
		}
	}

	/**
	 * Retrieve qualified DB connection name from connection.
	 */
	public static String getDbQualName(final Connection conn) {
		String qualName = null;

		// The name Connections knows for the connection wins; the weak map is only consulted when
		// Connections has none. The method returns null when neither source knows the connection.
		qualName = Connections.getInstance().getConnectionName(conn);
		if (null == qualName) {
			qualName = _connectionNameMap.get(conn);
		}

		return qualName;
	}

	/**
	 * Get the named, externalized query.
	 * 
	 * @param queryName
	 *            -- query name
	 * @return SQL text of the query
	 */
	public static String getQuery(final String queryName) {
		// Each call builds a new MetaResource over ObjectSql.xml, loaded through the add-in's
		// class loader, and asks QueryXMLSupport for the query set it describes.
		QueryXMLSupport queryFactory = QueryXMLSupport
				.getQueryXMLSupport(new MetaResource(UtAddin.class
						.getClassLoader(),
						"/oracle/dbtools/unit_test/testObjects/ObjectSql.xml"));

		if (queryFactory == null) {
			queryFactory = QueryXMLSupport
					.getQueryXMLSupport(new MetaResource(
							UtAddin.class.getClassLoader(),
							"/oracle/dbtools/unit_test/testObjects/ObjectSql.xml"));
		}
		// The query is looked up by name together with the repository connection, and only its SQL
		// text is returned. Most callers in this class call this while already holding the
		// repository lock.
		return queryFactory.getQuery(queryName, UtAddin
				.getRepositoryManager().getConnection()).getSql();
	}


	/**
	 * Retrieve connection name for a test implementation.
	 * 
	 * @param testImplId
	 *            Test implementation ID
	 * @return Connection name
	 */
	public static String getTestImplConnectionName(String testImplId) {
		// Returns the single column from the named query for this id, or null when the lock is
		// refused or the query yields no value.
		String connectionName = null;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "getTestImplConnectionName";
				String sql = getQuery(queryName);
				argMap.put("ID", testImplId);

				connectionName = dbUtil.executeReturnOneCol(sql, argMap);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return connectionName;
	}

	/**
	 * Retrieve connection name for a test.
	 * 
	 * @param testId
	 *            Test ID
	 * @return Connection name
	 */
	public static String getTestConnectionName(String testId) {
		// Same pattern as getTestImplConnectionName, with the test id bound as :ID in the
		// "getTestConnectionName" query.
		String connectionName = null;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "getTestConnectionName";
				String sql = getQuery(queryName);
				argMap.put("ID", testId);

				connectionName = dbUtil.executeReturnOneCol(sql, argMap);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return connectionName;
	}

	/**
	 * Retrieve connection name for a suite.
	 * 
	 * @param suiteId
	 *            Suite ID
	 * @return Connection name
	 */
	public static String getSuiteConnectionName(String suiteId) {
		// Same pattern again, with the suite id bound as :ID in the "getSuiteConnectionName"
		// query.
		String connectionName = null;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "getSuiteConnectionName";
				String sql = getQuery(queryName);
				argMap.put("ID", suiteId);

				connectionName = dbUtil.executeReturnOneCol(sql, argMap);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return connectionName;
	}

	/**
	 * Determine if Test Name is already used.
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isTestNameUsed(final String name) {
		// Starts as true, so a refused lock reports the name as already taken and blocks reuse
		// instead of allowing a possible duplicate.
		boolean isUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "testExistCheck";
				String query = getQuery(queryName);
				argMap.put("NAME", name);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				// Only the exact text "0" counts as free: a null result or any count such as "2"
				// leaves the name marked as used.
				if (cnt != null && cnt.equals("0")) {
					isUsed = false;
				} else {
					isUsed = true;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isUsed;
	}

	/**
	 * Return the ID of an existing test using the given name.
	 * 
	 * @param name
	 * @return
	 */
	public static String existingTestID(final String currentId,
			final String name) {
		// Binds both the current id and the name, and returns the first column of the last row
		// read, or null when no row comes back.
		String id = null;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "existingTestID";
				String query = getQuery(queryName);
				argMap.put("ID", currentId);
				argMap.put("NAME", name);

				// The result set is opened and closed inside the lock. A SQLException while
				// reading is logged with the top stack frame as its message, and the id found so
				// far is returned.
				ResultSet rs = dbUtil.executeQuery(query, argMap);
				if (rs != null) {
					try {
						while (rs.next()) {
							id = rs.getString(1);
						}
					} catch (SQLException e) {
						Logger.getLogger(UtUtils.class.getName()).log(
								Level.WARNING, e.getStackTrace()[0].toString(),
								e);
					} finally {
						DBUtil.closeResultSet(rs);
					}
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return id;
	}

	/**
	 * Return library count.
	 * 
	 * @param hook
	 * @return int
	 */
	public static int getLibCount(final ICodeHook hook) {
		int count = 0;
		String queryName = null;

		// The hook's type picks the count query. IStartup is tested before ITeardown, so a hook
		// implementing both counts as startup, and any other hook, including null, falls through
		// to the validation query.
		if (hook instanceof IStartup) {
			queryName = "libStartupCount";
		} else if (hook instanceof ITeardown) {
			queryName = "libTeardownCount";
		} else if (hook instanceof DynamicValueQuery) {
			queryName = "libDynQueryCount";
		} else {
			queryName = "libValidationCount";
		}

		// The map is left empty because the count queries take no binds.
		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String query = getQuery(queryName);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null) {
					// A null result keeps the count at 0. Text that is not an integer makes
					// Integer.valueOf throw a NumberFormatException, which leaves the method after
					// the finally has unlocked.
					count = Integer.valueOf(cnt);
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return count;
	}

	/**
	 * Determine if a name is already used within the library.
	 * 
	 * @param hook
	 * @param name
	 * @return
	 */
	public static boolean isLibNameUsed(final ICodeHook hook, final String name) {
		boolean isUsed = true;
		String queryName = null;

		// The same type dispatch as getLibCount, choosing among the four "ExistCheck" queries.
		if (hook instanceof IStartup) {
			queryName = "libStartupExistCheck";
		} else if (hook instanceof ITeardown) {
			queryName = "libTeardownExistCheck";
		} else if (hook instanceof DynamicValueQuery) {
			queryName = "libDynQueryExistCheck";
		} else {
			queryName = "libValidationExistCheck";
		}

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String query = getQuery(queryName);
				argMap.put("NAME", name);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				// Here a null count means the name is unused, unlike isTestNameUsed, where null
				// means used; "0" also means unused, and any other text means used.
				isUsed = cnt != null && !cnt.equals("0");
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isUsed;
	}

	/**
	 * Return the ID of an existing library item using the given name.
	 * 
	 * @param hook
	 * @param name
	 * @return
	 */
	public static String existingLibItemID(final String currentId,
			final ICodeHook hook, final String name) {
		String id = null;
		String queryName = null;

		// The same dispatch once more, choosing among the "ExistIdCheck" queries, which bind both
		// the current id and the name.
		if (hook instanceof IStartup) {
			queryName = "libStartupExistIdCheck";
		} else if (hook instanceof ITeardown) {
            queryName = "libTeardownExistIdCheck";
        } else if (hook instanceof DynamicValueQuery) {
            queryName = "libDynQueryExistIdCheck";	
		} else {
            queryName = "libValidationExistIdCheck";
		}

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String query = getQuery(queryName);
				argMap.put("ID", currentId);
				argMap.put("NAME", name);

				// As in existingTestID, the last row's first column wins, and read errors are
				// logged without being rethrown.
				ResultSet rs = dbUtil.executeQuery(query, argMap);
				if (rs != null) {
					try {
						while (rs.next()) {
							id = rs.getString(1);
						}
					} catch (SQLException e) {
						Logger.getLogger(UtUtils.class.getName()).log(
								Level.WARNING, e.getStackTrace()[0].toString(),
								e);
					} finally {
						DBUtil.closeResultSet(rs);
					}
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return id;
	}

	/**
	 * Return the number of suites defined.
	 * 
	 * @return Number of suites defined
	 */
	public static int getSuiteCount() {
		String queryName = "suiteCount";
		// Delegates to the shared integer runner, which binds nothing and returns 0 when the lock
		// is refused or the count is null.
		return runReposQueryReturningInt(queryName);
	}

	public static boolean isSuiteNameUsed(final String name) {
		// Mirrors isTestNameUsed: starts as true, and only an exact "0" from "suiteExistCheck"
		// makes the name free.
		boolean isSuiteUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "suiteExistCheck";
				String query = getQuery(queryName);
				argMap.put("NAME", name);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null && cnt.equals("0")) {
					isSuiteUsed = false;
				} else {
					isSuiteUsed = true;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isSuiteUsed;
	}

	/**
	 * Return the ID of an existing suite using the given name.
	 * 
	 * @param name
	 * @return
	 */
	public static String existingSuiteID(final String currentId, final String name) {
		// The suite version of existingTestID, binding the current id and the name and keeping the
		// last row's first column.
		String id = null;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "existingSuiteID";
				String query = getQuery(queryName);
				argMap.put("ID", currentId);
				argMap.put("NAME", name);

				ResultSet rs = dbUtil.executeQuery(query, argMap);
				if (rs != null) {
					try {
						while (rs.next()) {
							id = rs.getString(1);
						}
					} catch (SQLException e) {
						Logger.getLogger(UtUtils.class.getName()).log(
								Level.WARNING, e.getStackTrace()[0].toString(),
								e);
					} finally {
						DBUtil.closeResultSet(rs);
					}
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return id;
	}

	/**
	 * Run a query against the repository and return a String result.
	 * 
	 * @param queryName
	 * @return First column of first row returned, as a String
	 */
	private static String runReposQueryReturningString(String queryName, HashMap<String, String> paramMap) {
		// The shared path behind the get...Id lookups: it locks, resolves the named query, returns
		// its single column and unlocks. It returns null on a refused lock or an empty result.
		String value = null;

		Connection connection = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(connection)) {
			try {
				String query = getQuery(queryName);
				value = DBUtil.getInstance(connection).executeReturnOneCol(
						query, paramMap);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}

		return value;
	}	
	/**
	 * Gets the suite ID for the suite name
	 * 
	 * @param suiteName
	 * String with suite name
	 * @return suiteId
	 * String with suite ID if exists or null
	 */
	public static String getSuiteId(final String suiteName) {
		// Binds the suite name as :NAME and returns its id through the shared string runner, or
		// null when no suite has that name.
		String queryName = "getSuiteId";
		HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", suiteName);
		
		return runReposQueryReturningString(queryName, argMap);
	}
	
	/**
	 * Gets the test ID for the test name
	 * 
	 * @param testName
	 * String with test name
	 * @return testId
	 * String with test ID if exists or null
	 */
	public static String getTestId(final String testName) {
		// Same lookup for tests, binding the test name as :NAME in the "getTestId" query.
		final String queryName = "getTestId";
		final HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", testName);
		
		return runReposQueryReturningString(queryName, argMap);
	}
	
	/**
	 * Gets the StartUp ID for the Startup name
	 * 
	 * @param startupName
	 * String with Startup name
	 * @return ID for the Startup name
	 * String with Startup ID if exists or null
	 */
	public static String getLibStartupId(final String startupName) {
		// Same lookup for startup library items, using the "getLibStartupId" query.
		final String queryName = "getLibStartupId";
		final HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", startupName);
		
		return runReposQueryReturningString(queryName, argMap);
	}
	
	/**
	 * Gets the TearDown ID for the TearDown name
	 * 
	 * @param teardownName
	 * String with teardown name
	 * @return teardown
	 * String with teardown ID if exists or null
	 */
	public static String getLibTeardownId(final String teardownName) {
		// Same lookup for teardown library items, using the "getLibTeardownId" query.
		final String queryName = "getLibTeardownId";
		final HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", teardownName);
		
		return runReposQueryReturningString(queryName, argMap);
	}
	
	/**
	 * Gets the ValIdation ID for the ValIdation name
	 * 
	 * @param validationName
	 * String with validation name
	 * @return validation
	 * String with validation ID if exists or null
	 */
	public static String getLibValidationId(final String validationName) {
		// Same lookup for validation library items, using the "getLibValidationId" query.
		final String queryName = "getLibValidationId";
		final HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", validationName);
		
		return runReposQueryReturningString(queryName, argMap);
	}
	
	/**
	 * Gets the Dynamic Value Query ID for the Dynamic Value Query name
	 * 
	 * @param query
	 * String with dynamic value query name
	 * @return 
	 * String with dynamic value query ID if exists or null
	 */
	public static String getLibDynamicValueQueryId(final String query) {
		// Same lookup for dynamic value query library items, using the "getLibDynQueryId" query.
		final String queryName = "getLibDynQueryId";
		final HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("NAME", query);
		
		return runReposQueryReturningString(queryName, argMap);
	}	
	
	/**
	 * Run a query against the repository and return an integer result.
	 * 
	 * @param queryName
	 * @return
	 */
	private static int runReposQueryReturningInt(String queryName) {
		// Runs with an empty bind map, so only parameterless queries work here. A null result
		// gives 0, and text that is not an integer throws a NumberFormatException after the
		// unlock.
		int numJobs = 0;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection connection = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(connection);

				String query = getQuery(queryName);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null) {
					numJobs = Integer.valueOf(cnt);
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}

		return numJobs;
	}

	/**
	 * Get canonicalized name from the database.
	 * 
	 * @param name
	 * @return
	 */
	public static String getCanonicalizedName(final String name) {
		// Runs on the repository connection, not on a test data connection, and returns null when
		// the lock is refused.
		String canonicalized = null;
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				// An anonymous PL/SQL block with two positional binds: parameter 1 is the input
				// name, and parameter 2 receives DBMS_UTILITY.CANONICALIZE's result, written into
				// a 128-character buffer.
				final String sql = "DECLARE canon_name VARCHAR2(128); BEGIN DBMS_UTILITY.CANONICALIZE(?, canon_name, 128); ? := canon_name; END;";
				try {
					CallableStatement cst = conn.prepareCall(sql);
					try {
						cst.setString(1, name);
					    cst.registerOutParameter(2, Types.VARCHAR);
					    cst.execute();
						canonicalized = cst.getString(2);
					} finally {
						// The statement is closed in its own finally block, so it is released even
						// when execute throws.
						cst.close();
					}
				} catch (SQLException e) {
					// On any SQLException, whether from prepare, execute or close, the input is
					// returned unchanged, so callers always get a usable name unless the lock was
					// refused.
					canonicalized = name;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return canonicalized;
	}

	/**
	 * Get user from the database.
	 * 
	 * @param connection
	 * @return
	 */
	public static String getUserName(final Connection connection) {
		String user = null;
		// Locks the connection it is given, not the repository connection, so it can ask any open
		// connection for its user; the query is run with a null bind list.
		if (Connections.getInstance().lock(connection)) {
			try {
				user = DBUtil.getInstance(connection).executeReturnOneCol(
						getQuery("getUser"), (List<?>) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}

		return user;
	}

	public static int getLookupCategoryCount() {
		// Counts lookup categories through the parameterless integer runner.
		String queryName = "lookupCategoryCount";
		return runReposQueryReturningInt(queryName);
	}

	public static boolean isCategoryNameUsed(final String name) {
		// Starts as true, so a refused lock or a null count reports the category name as taken;
		// only an exact "0" frees it.
		boolean isCategoryUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "checkLookupCategoryExists";
				String query = getQuery(queryName);
				argMap.put("NAME", name);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null && cnt.equals("0")) {
					isCategoryUsed = false;
				} else {
					isCategoryUsed = true;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isCategoryUsed;
	}

	/**
	 * The datatype name is checked only within the given category, through the :TYPE_STRING and
	 * :CAT_ID binds, so the same name in another category does not count.
	 */
	public static boolean isDatatypeNameUsed(final String name, final String catId) {
		boolean isDatatypeUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "checkLookupDatatypeExists";
				String query = getQuery(queryName);
				argMap.put("TYPE_STRING", name);
				argMap.put("CAT_ID", catId);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null && cnt.equals("0")) {
					isDatatypeUsed = false;
				} else {
					isDatatypeUsed = true;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isDatatypeUsed;
	}

	/**
	 * check if user has admin role
	 * 
	 * @return boolean
	 */
	public static boolean isAdmin() {
		Connection connection = UtAddin.getRepositoryManager().getConnection();
		// A null repository connection means no session, so the answer is false without calling
		// UserUtils.
		if (connection == null) {
			return false;
		} else {
			return UserUtils.sessionHasAdminRole(connection);
		}
	}

	/**
	 * check if user has user role
	 * 
	 * @return boolean
	 */
	public static boolean isUser() {
		Connection connection = UtAddin.getRepositoryManager().getConnection();
		// The same null guard as isAdmin, then the user-role check from UserUtils.
		if (connection == null) {
			return false;
		} else {
			return UserUtils.sessionHasUserRole(connection);
		}
	}

	public static boolean isAdminRoleEnabled() {
		// Starts as true, so a refused lock on an existing connection reports the admin role as
		// enabled; a null connection returns false before any lock is attempted.
		boolean check = true;
		Connection connect = UtAddin.getRepositoryManager().getConnection();
		if (connect == null) {
			return false;
		} else {
			if (Connections.getInstance().lock(connect)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(connect);
					// setRaiseError(false) is applied to this connection's DBUtil before the
					// "isAdmin" query runs.
					dbUtil.setRaiseError(false);
					String admin = dbUtil.executeReturnOneCol(
							UtUtils.getQuery("isAdmin"), (List<?>) null);
					// Any non-null result other than the exact text "0" counts as enabled.
					if (admin != null && !admin.equals("0")) {
						check = true;
					} else {
						check = false;
					}
				} finally {
					Connections.getInstance().unlock(connect);
				}
			}

			return check;
		}
	}

	public static boolean isUserRoleEnabled() {
		// The same pattern for the "isUser" query, except that setRaiseError is not changed here.
		boolean check = true;
		Connection connect = UtAddin.getRepositoryManager().getConnection();
		if (connect == null) {
			return false;
		} else {
			if (Connections.getInstance().lock(connect)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(connect);
					String admin = dbUtil.executeReturnOneCol(
							UtUtils.getQuery("isUser"), (List<?>) null);
					if (admin != null && !admin.equals("0")) {
						check = true;
					} else {
						check = false;
					}
				} finally {
					Connections.getInstance().unlock(connect);
				}
			}

			return check;
		}
	}

	public static boolean isGrantsValid() {
		// Starts as false, so a refused lock, a null result or any failure reports the grants as
		// invalid.
		boolean check = false;
		Connection connect = UtAddin.getRepositoryManager().getConnection();
		if (connect == null) {
			return false;
		} else {
			if (Connections.getInstance().lock(connect)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(connect);
					dbUtil.setRaiseError(false);
					String grant = dbUtil.executeReturnOneCol(
							UtUtils.getQuery("checkGrants"), (List<?>) null);
					// The grant count must be above 69: a result of "70" gives true and "69" gives
					// false. Non-numeric text throws a NumberFormatException, which the catch
					// below absorbs.
					if ((grant != null) && (Integer.valueOf(grant) > 69)) {
						check = true;
					} else {
						check = false;
					}
				} catch (Exception e) {
					// Any failure leaves the grants reported as invalid
				} finally {
					Connections.getInstance().unlock(connect);
				}
			}

			return check;
		}
	}

	public static boolean isSynonymsValid() {
		// Starts as false. A non-null result other than "0" marks the synonyms valid, and any
		// exception leaves the answer false.
		boolean check = false;
		Connection connect = UtAddin.getRepositoryManager().getConnection();
		if (connect == null) {
			return false;
		} else {
			if (Connections.getInstance().lock(connect)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(connect);
					dbUtil.setRaiseError(false);
					String grant = dbUtil.executeReturnOneCol(
							UtUtils.getQuery("checkSynonyms"), (List<?>) null);
					if (grant != null && !grant.equals("0")) {
						check = true;
					} else {
						check = false;
					}
				} catch (Exception e) {
				} finally {
					Connections.getInstance().unlock(connect);
				}
			}

			return check;
		}
	}

	public static boolean isLocalRepos() {
		// The same shape as isSynonymsValid, run against the "isLocalRepos" query.
		boolean check = false;
		Connection connect = UtAddin.getRepositoryManager().getConnection();
		if (connect == null) {
			return false;
		} else {
			if (Connections.getInstance().lock(connect)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(connect);
					dbUtil.setRaiseError(false);
					String grant = dbUtil.executeReturnOneCol(
							UtUtils.getQuery("isLocalRepos"), (List<?>) null);
					if (grant != null && !grant.equals("0")) {
						check = true;
					} else {
						check = false;
					}
				} catch (Exception e) {
				} finally {
					Connections.getInstance().unlock(connect);
				}
			}

			return check;
		}
	}

	public static boolean isValidationUsed(String validationID) {
		// Starts as true, so a refused lock keeps the validation treated as in use; once the query
		// runs, a null or "0" result means it is not used.
		boolean isValidationUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "isValidationUsed";
				String query = getQuery(queryName);
				argMap.put("VAL_ID", validationID);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null && !cnt.equals("0")) {
					isValidationUsed = true;
				} else {
					isValidationUsed = false;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isValidationUsed;
	}

	/**
	 * Determine if implementation name is already used for the test.
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isImplNameUsed(final String name, final String testId) {
		// The name is checked only within one test, through the :NAME and :ID binds, and a null
		// count means the name is free.
		boolean isUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = "testImplExistCheck";
				String query = getQuery(queryName);
				argMap.put("NAME", name);
				argMap.put("ID", testId);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				if (cnt != null && !cnt.equals("0")) {
					isUsed = true;
				} else {
					isUsed = false;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isUsed;
	}

	/**
	 * Determine if return information is used in test
	 * 
	 * @param id
	 * @param type
	 *            -- test or suite
	 * @return
	 */
	public static boolean isReturnUsed(final String id, final String type) {
		// The type must be non-null, because type.equals would throw otherwise, and it is matched
		// case-sensitively against exactly "test" and "suite".
		boolean isUsed = true;

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String queryName = null;
				if (type.equals("test")) {
					queryName = "testReturnCheck";

				} else if (type.equals("suite")) {
					queryName = "suiteReturnCheck";
				} else {
					// Any other type returns false from inside the try, and the finally still
					// unlocks the repository connection.
					return false;
				}
				String query = getQuery(queryName);
				argMap.put("ID", id);

				String cnt = dbUtil.executeReturnOneCol(query, argMap);
				// A non-null count other than "0" means the return information is in use.
				if (cnt != null && !cnt.equals("0")) {
					isUsed = true;
				} else {
					isUsed = false;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return isUsed;
	}

	/**
	 * Return the number of Test Implementations for a test.
	 * 
	 * @param id
	 *            Test Id
	 * @return int Number of test implementations
	 */
	public static int getTestImplCount(final String id) {
		int cnt = 0;
		// Starts at 0 and stays 0 when the lock is refused.
		String resultCount = "";
		String queryName = "testImplCount";

		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);

				String query = getQuery(queryName);
				argMap.put("ID", id);

				resultCount = dbUtil.executeReturnOneCol(query, argMap);
				try {
					// Integer.parseInt throws a NumberFormatException for a null result as well as
					// for non-numeric text, so both cases fall back to a count of 0.
					cnt = Integer.parseInt(resultCount);
				} catch (NumberFormatException exception) {
					cnt = 0;
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return cnt;
	}

	/**
	 * Return a List of Inputs for a test.
	 * 
	 * @param type
	 *            -- Test or Suite
	 * @param id
	 *            Test Id
	 * @return List of Inputs
	 */

	public static ArrayList<String> getInputList(String type, String id, String qualName ) {
		// Binds :ID, :TYPE and :ARG (the qualified name) and appends each row's first column in
		// the order returned. The list stays empty on a refused lock or a SQLException, which is
		// logged.
		ResultSet rs = null;
		ArrayList<String> ioList = new ArrayList<String>();
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getInputs");
				argMap.put("ID", id);
				argMap.put("TYPE", type);
				argMap.put("ARG", qualName);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					while (rs.next()) {
						ioList.add(rs.getString(1));
					}
				}
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return ioList;
	}

	/**
	 * Return a List of Outputs for a test.
	 * 
	 * @param type
	 *            -- Test or Suite
	 * @param id
	 *            Test Id
	 * @return List of Outputs
	 */

	public static ArrayList<String> getOutputList(String type, String id,String qualName ) {
		// The output counterpart of getInputList, running the "getOutputs" query with the same
		// three binds.
		ResultSet rs = null;
		ArrayList<String> ioList = new ArrayList<String>();
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getOutputs");
				argMap.put("ID", id);
				argMap.put("TYPE", type);
				argMap.put("ARG", qualName);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					while (rs.next()) {
						ioList.add(rs.getString(1));
					}
				}
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return ioList;
	}

	/**
	 * Return a List of Lookup Categories
	 * 
	 * @param nullPair In case we need to add a null pair at the end of the list
	 * @return List of PairElements
	 */
	public static List<PairElement> getLookupCategories(final PairElement nullPair) {
		ResultSet rs = null;
		List<PairElement> catList = new ArrayList<PairElement>();
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		// A null repository connection skips the query entirely, so the result then holds only the
		// optional extra pair.
		if (conn != null) {
			if (Connections.getInstance().lock(conn)) {
				try {
					DBUtil dbUtil = DBUtil.getInstance(conn);
					String sql = getQuery("getLookupCategories");
					if (nullPair == null) {
						// Without an extra pair, :NAME is bound to null, so the query receives no
						// name to filter on.
						argMap.put("NAME", null);
					} else {
						argMap.put("NAME", nullPair.getName());
					}
					rs = dbUtil.executeOracleQuery(sql, argMap);
					if (rs != null) {
						while (rs.next()) {
							// Each row becomes a pair built from its first and second columns.
							catList.add(new PairElement(rs.getString(1), rs.getString(2)));
						}
					}
				} catch (SQLException sqlException) {
					Logger.getLogger(UtUtils.class.getClass().getName()).log(
							Level.WARNING, logString(sqlException), sqlException);
				} finally {
					DBUtil.closeResultSet(rs);
					Connections.getInstance().unlock(conn);
				}
			}
		}
		// The extra pair is appended last even when the connection was null or the query failed,
		// so the list is never empty when one is supplied.
		if (nullPair != null) {
			catList.add(nullPair);
		}
		return catList;
	}

	public static PairElement getLookupCategoryPair(final String catId) {
		// The last row read wins, so the result is null only when no row matches or the lock is
		// refused.
		ResultSet rs = null;
		PairElement lookup = null;
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getLookupCategoryPair");
				argMap.put("CAT_ID", catId);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					while (rs.next()) {
						lookup = new PairElement(rs.getString(1), rs.getString(2));
					}
				}
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return lookup;
	}

	public static String getDefaultImportExportDirectory() {
		String dir = UtAddin.getConfig().getString("EXPORTDIR");
		// The EXPORTDIR setting is used unless it is missing or empty, in which case the user's
		// home directory is used. getImpexpFile writes this setting back after every approved
		// pick.
		if (dir == null || dir.equals("")) {
			dir = System.getProperty("user.home");
		}
		return dir;
	}

	/**
	 * This is a class which represents export file info. The actual writer or
	 * the file name or the encoding may be used.
	 * 
	 */
	public static class ExportFileInfo {
		/**
		 * The writer is opened here but owned by the caller, who must close it; fileName and
		 * encoding record what was chosen.
		 */
		public Writer writer;
		public String fileName;
		public String encoding;
	}

	public static ExportFileInfo getExportFileWriter(final String filename) {
		// Null means the dialog was cancelled or the file could not be opened with the chosen
		// encoding, and the cause is logged.
		ExportFileInfo fileInfo = null;
		final UtUtils.ImpexpFile info = UtUtils.getImpexpFile(true,
				UtAddinArb.getString("SELECT_EXPORT_FILE"), filename);
		if (info != null) {
			try {
				// FileOutputStream truncates an existing file of the same name before anything is
				// written.
				Writer fileWriter = new OutputStreamWriter(
						new FileOutputStream(info.fileName), info.encoding);
				fileInfo = new ExportFileInfo();
				fileInfo.writer = fileWriter;
				fileInfo.fileName = info.fileName;
				fileInfo.encoding = info.encoding;
			} catch (Exception e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(e), e);
			}
		}
		return fileInfo;
	}

	/**
	 * This is a class which represents import file info. The actual reader or
	 * the file name or the encoding may be used.
	 * 
	 */
	public static class ImportFileInfo {
		/**
		 * The reader is opened here but owned by the caller, who must close it.
		 */
		public Reader reader;
		public String fileName;
		public String encoding;

	}

	public static ImportFileInfo getImportFileReader(final String filename) {
		// The import counterpart: null means the dialog was cancelled or the file or its encoding
		// could not be opened.
		ImportFileInfo fileInfo = null;
		final UtUtils.ImpexpFile info = UtUtils.getImpexpFile(false,
				UtAddinArb.getString("SELECT_IMPORT_FILE"), filename);
		if (info != null) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(
						info.fileName), info.encoding);
				fileInfo = new ImportFileInfo();
				fileInfo.reader = reader;
				fileInfo.fileName = info.fileName;
				fileInfo.encoding = info.encoding;
			} catch (Exception e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(e), e);
			}
		}
		return fileInfo;
	}

	/**
	 * Carries the full path and the encoding chosen in the file dialog from getImpexpFile to the
	 * two file openers.
	 */
	private static class ImpexpFile {
		private String fileName;
		private String encoding;
	}

	private static ImpexpFile getImpexpFile(final boolean exporting, // or
																		// importing
			final String saveDialogTitle, String defaultFileName) {
		ImpexpFile impexpFile = null;

		String suffix = ".xml";
		URLFileChooser urlFileChooser = new URLFileChooser();
		String ext = "xml";
		FileNameExtensionFilter ff = new FileNameExtensionFilter("XML Files",
				ext);
		urlFileChooser.setFileFilter(ff);
		if (defaultFileName == null || defaultFileName.equals("")) {
			defaultFileName = getDefaultImportExportDirectory()
					+ File.separator + "*" + suffix;
		}
		try {
			urlFileChooser.setSelectedFile(new File(defaultFileName));
		} catch (Exception e) {
			urlFileChooser.setSelectedFile(new File(defaultFileName));
		}
		// Encodings are shown so the user's choice can be read back later through getEncoding.
		urlFileChooser.showEncodings(true);
		int retVal = 0;
		// The exporting flag picks a save dialog for writing or an open dialog for reading, both
		// parented on the IDE main window.
		if (exporting) { // writing
			retVal = urlFileChooser.showSaveDialog(Ide.getMainWindow(),
					saveDialogTitle);
		} else {
			retVal = urlFileChooser.showOpenDialog(Ide.getMainWindow(),
					saveDialogTitle);
		}
		if (retVal == JFileChooser.APPROVE_OPTION) {
			impexpFile = new ImpexpFile();
			String currentDir;
			currentDir = urlFileChooser.getSelectedFile().toString();

			// The path is split at the last separator, and the leading separator stays with the
			// name: "/d/tests" gives the directory "/d" and the name "/tests".
			int i = currentDir.lastIndexOf(File.separator);
			String Name = currentDir.substring(i);
			currentDir = currentDir.substring(0, i);

			// The chosen directory is saved as EXPORTDIR, so the next dialog opens there by
			// default.
			UtAddin.getConfig().setString("EXPORTDIR", currentDir);
			// The dot is looked for only in the last path segment: "/d/tests" becomes
			// "/d/tests.xml", while "/d/tests.txt" keeps its own extension.
			int index = Name.lastIndexOf(".");
			if (index > -1) {
				impexpFile.fileName = urlFileChooser.getSelectedFile()
						.toString();
			} else {
				impexpFile.fileName = urlFileChooser.getSelectedFile()
						.toString() + suffix;
			}
			impexpFile.encoding = urlFileChooser.getEncoding();
		}
		return impexpFile;
	}

	/**
	 * Return a List of the supported data types as (type code, name) pairs.
	 * 
	 * @return List of PairElements
	 */
	public static ArrayList<PairElement> getDataTypePairs() {
		ArrayList<PairElement> dtList = new ArrayList<PairElement>();

		DataTypeFactory factory = UtAddin.getDataTypeFactory();
		// Copying into a TreeMap sorts the entries by their string keys, so the returned list
		// follows that order.
		TreeMap<String, TypeMetadata> TreeMap = new TreeMap<String, TypeMetadata>(
				factory.getSupportedTypeMetadata(OracleConnection.class));
		for (TypeMetadata md : TreeMap.values()) {
			String dataType = md.get_data_type();
			Integer typeCode = md.get_type_code();
			if (dataType != null) {
				// REF CURSOR metadata is replaced by a variant whose IMPL_DATA_TYPE is "PL/SQL
				// CURSOR_FOR" before the filter checks. The dataType string itself is not changed,
				// so the pair is still labelled "REF CURSOR".
				if (dataType.equals("REF CURSOR")) {
					Map<TypeMetadata.Attribute, Object> atts = new HashMap<TypeMetadata.Attribute, Object>();
					atts.put(TypeMetadata.Attribute.IMPL_DATA_TYPE,
							"PL/SQL CURSOR_FOR");
					md = DataTypeFactory.getTypeMetadata(md, atts);
				}
				// Types named "PL/SQL CURSOR_FOR", syntax synonyms and incomplete types are left
				// out, judged on the possibly replaced metadata.
				if (!dataType.equals("PL/SQL CURSOR_FOR") && !md.isSyntaxSynonym()
						&& !md.isIncomplete()) {
					// Each pair holds the type code as text and the type name; a null code becomes
					// the text "null" through String.valueOf.
					dtList.add(new PairElement(String.valueOf(typeCode),dataType));
				}
			}
		}
		return dtList;
	}

	/**
	 * Return a List of Lookup Datatypes
	 * 
	 * @param catPair Category of the datatypes
	 * @param datatypePair In case we need to add a pair at the end of the list
	 * @return List of PairElements
	 */
	public static ArrayList<PairElement> getLookupDataTypePairs(final PairElement catPair, final PairElement datatypePair) {
		ResultSet rs = null;
		ArrayList<PairElement> datatypeList = new ArrayList<PairElement>();
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getLookupDatatypes");
				// The category pair must be non-null, because its name is bound as :CAT_NAME;
				// :DATA_NAME gets the extra pair's name or null.
				argMap.put("CAT_NAME", catPair.getName());
				if (datatypePair != null) {
					argMap.put("DATA_NAME", datatypePair.getName());
				} else {
					argMap.put("DATA_NAME", null);
				}
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					while (rs.next()) {
						datatypeList.add(new PairElement(rs.getString(1), rs.getString(2)));
					}
				}
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		// As in getLookupCategories, the extra pair goes last whether or not the query ran.
		if (datatypePair != null) {
			datatypeList.add(datatypePair);
		}
		return datatypeList;
	}

	/**
	 * deleteLookupCatogory
	 * 
	 * @param id String
	 */
	public static void deleteLookupCatogory(final String id) {
		// The delete runs inside an anonymous PL/SQL block bound on :ID and is committed at once.
		// On a SQLException the commit is skipped and the error is only logged.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" DELETE FROM UT_LOOKUP_CATEGORIES WHERE ID = :ID; end;");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				conn.commit();
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * deleteLookupDatatype
	 * 
	 * @param id String
	 */
	public static void deleteLookupDatatype(final String id) {
		// The same delete-and-commit pattern applied to UT_LOOKUP_DATATYPES.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" DELETE FROM UT_LOOKUP_DATATYPES WHERE ID = :ID; end;");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				conn.commit();
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}
	
	/**
	 * deleteTestImpl
	 * 
	 * @param id String
	 */
	public static void deleteTestImpl(final String id) {
		// The same pattern for a single test implementation, keyed by uti_id.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" delete from ut_test_impl where uti_id = :ID; end;");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				conn.commit();
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}
	
	/**
	 * deleteTest
	 * 
	 * @param id String
	 */
	public static void deleteTest(final String id) {
		// Always commits; use the two-argument form to control the commit.
		deleteTest(id, true);
	}

	/**
	 * deleteTest
	 * 
	 * @param id String
	 */
	public static void deleteTest(final String id, boolean commitChange) {
		// Passing commitChange as false leaves the delete pending on the shared repository
		// connection, so a caller can group several deletes and commit once.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" delete from ut_test where ut_id = :ID; ");
				sql.append(" end; ");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				if (commitChange) {
					conn.commit();
				}
			} catch (Exception exception) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(exception), exception);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * deleteSuite
	 * 
	 * @param id String
	 */
	public static void deleteSuite(final String id) {
		// Always commits the suite delete.
		deleteSuite(id, true);
	}

	/**
	 * deleteSuite
	 * 
	 * @param id String
	 */
	public static void deleteSuite(final String id, final boolean commitChange) {
		// The same optional-commit pattern as deleteTest, keyed on UT_SID.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" delete from UT_SUITE where UT_SID  = :ID; ");
				sql.append(" end; ");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				if (commitChange) {
					conn.commit();
				}
			} catch (Exception exception) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(exception), exception);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * Purge the result of test
	 * 
	 * @param id String
	 */
	public static void purgeTestResult(String id) {
		// Deletes the result row whose UTR_ID matches and commits; any failure is logged.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" delete from UT_TEST_RESULTS where UTR_ID = :ID; ");
				sql.append(" end; ");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				conn.commit();
			} catch (Exception exception) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(exception), exception);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	public static void purgeSuiteResult(String id) {
		// The suite-result counterpart of purgeTestResult, keyed on UTSR_ID.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append(" begin ");
				sql.append(" delete from UT_SUITE_RESULTS where UTSR_ID = :ID; ");
				sql.append(" end; ");
				Map<String, String> argMap = new HashMap<String, String>();
				argMap.put("ID", id);
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.executeUpdate(sql.toString(), argMap);
				conn.commit();
			} catch (Exception exception) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(exception), exception);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * Return a String value based on an input xml String, node name and value
	 * name. The String value is the value of the node named by nodeName, and
	 * matches the criteria for value name in argument xmlInputs.
	 * 
	 * 
	 * @param xmlInputs
	 *            String object representing an XML document
	 * @param nodeName
	 *            String object representing the name of an XML node
	 * @param valueName
	 *            String object representing the name of the value
	 * @return String representing the value of the node.
	 */
	public static String getXmlValue(String xmlInputs, String nodeName,
			String valueName) {
		Node node;
		XMLDocument xmlDoc = null;
		DOMParser parser = new DOMParser();
		// Ignorable whitespace is not kept, so formatting text between elements does not appear in
		// the parsed document.
		parser.setPreserveWhitespace(false);
		try {
			// A null input returns "" before parsing. The caller cannot tell this case, a missing
			// node or a document that failed to parse apart, because all of them give "".
			if (xmlInputs == null) {
				return "";
			}
			// A parse failure is logged, and the method continues with whatever document the
			// parser holds.
			parser.parse(new InputSource(new StringReader(xmlInputs)));
		} catch (Exception e) {
			Logger.getLogger(UtUtils.class.getClass().getName()).log(
					Level.WARNING, logString(e), e);
		}
		xmlDoc = parser.getDocument();
		if (xmlDoc != null) {
			// The lookup finds the child node named nodeName under the document, then the value
			// named valueName inside that node.
			node = XMLHelper.getChildNode(xmlDoc, nodeName);
			if (node != null) {
				return XMLHelper.getNodeValue(node, valueName);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * This method allows the user to choose a Table
	 */
	@SuppressWarnings("deprecation")
	public static String selectTableName() {
		String name = null;
		try {
			UtDataTypeConnectionReference conRef = UtAddin
					.getDataTypeConnectionReference();
			// The data connection already stored in the add-in's connection reference is reused.
			// The user is asked only when none is stored, and the pick is stored for later calls;
			// a cancelled pick returns null.
			String con = conRef.peekConnectionQualName();
			if (null == con) {
				con = uiPickDataConnection(con);
				if (null == con) {
					return null;
				} else {
					conRef.setConnectionQualName(con);
				}
			}
			Connection conn = null;
			try {
				conn = Connections.getInstance().getConnection(con);

			} catch (oracle.javatools.db.DBException E) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(E), E);
				String errMsg = "";
				// The cause's message is preferred over the wrapper's message, because the cause
				// usually carries the underlying error text.
				Throwable tr = E.getCause();
				if (tr != null) {
					errMsg = tr.getLocalizedMessage();
				} else {
					errMsg = E.getLocalizedMessage();
				}
				MessageDialog.error(Ide.getMainWindow(), errMsg,
						UtAddinArb.get("ERROR"), null);
			}

			if (conn == null) {
				return null;
			}

			// The search panel is bound to the chosen connection and limited to TABLE objects,
			// with single selection so at most one URL comes back.
			final DBObjectSearch dbobjectSearch = new DBObjectSearch();
			dbobjectSearch.setConn(con);
			dbobjectSearch.setType("TABLE");
			JList list = dbobjectSearch.getList();

			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dbobjectSearch.init();
			// Change some more ids for qa
			UiUtils.nameForQA(dbobjectSearch.getJComboBox(), "Schema");

			String title = UtAddinArb.getString("SELECT_TABLE_TITLE");
			JEWTDialog rstDialog = OnePageWizardDialogFactory
					.createJEWTDialog(dbobjectSearch, null, title, 3);
			rstDialog.setOKButtonEnabled(true);

			// A cancelled dialog returns null without inspecting the list.
			if (!WizardLauncher.runDialog(rstDialog)) {
				return null;
			}
			Object O = list.getSelectedValue();
			if (O != null) {
				// Return name of selected object
				URL urlName = (URL) O;
				String userName = getUserName(Connections.getInstance()
						.getConnection(con));
				String schemaName = DBURLFormatHelper.getSchema(urlName);

				// The schema is left out when it matches the connection's user: with user HR,
				// table HR.EMP gives "\"EMP\"", while table SCOTT.EMP gives "\"SCOTT\".\"EMP\"".
				if (userName != null && schemaName != null
						&& userName.equals(schemaName)) {
					name = "\""
							+ DBURLFormatHelper.getName(urlName) + "\"";
				} else {
					name = "\"" + schemaName + "\"" + ".\""
							+ DBURLFormatHelper.getName(urlName) + "\"";
				}
			}
		} catch (Exception e) {
			// Any exception in the flow is logged and also shown to the user, and the name built
			// so far (usually null) is returned.
			Logger.getLogger(UtUtils.class.getClass().getName()).log(
					Level.WARNING, logString(e), e);
			MessageDialog.error(Ide.getMainWindow(), logString(e),
					UtAddinArb.get("ERROR"), null);
		}

		return name;
	}

	public static Vector<UtLookupItem> getLookupValues(
			final String catStr, final String typeStr) {

		String category = catStr;
		// An empty or null category falls back to the configured LOOKUP_CATEGORY setting.
		if (category == null || category.equals("")) {
			category = UtConfig.getInstance().getPairElement(
					"LOOKUP_CATEGORY").getName();
		}

		ResultSet rs = null;
		Vector<UtLookupItem> lvList = new Vector<UtLookupItem>();

		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getLookupValues");
				argMap.put("CATEGORY", category);
				argMap.put("DATATYPE", typeStr);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
				    while (rs.next()) {
				        String lid = rs.getString(1);
				        String name = rs.getString(2);
				        // Column 3 holds each value as an XML CLOB, which is unmarshalled into a
				        // DataValue of the type resolved from typeStr through the connection
				        // provider's factory.
				        Clob value = rs.getClob(3);
				        String isDefaultStgr = rs.getString(4);
				
				        // Create the data value from the stored XML
				        try {
				            final DataTypeConnectionProvider dtcp = UtAddin.getDataTypeConnectionProvider();
				            final DataTypeFactory dtf = dtcp.getDataTypeFactory();
				            TypeMetadata md = dtf.getTypeMetadata(dtcp, typeStr);
				            DataValue dv = XMLUtil.unmarshallDataValue(value, dtf.getDataType(dtcp, md));
				            lvList.add(new UtLookupItem(category, typeStr, isDefaultStgr, lid, name, dv));
				        } catch (Exception e) {
				            Logger.getLogger(UtUtils.class.getClass().getName()).log(
				                    Level.SEVERE, logString(e), e);
				        }
				    }
				}
			} catch (SQLException e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, logString(e), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return lvList;
	}

	/**
	 * Return the Count of Lookup Items Defined in a Category
	 * @return HashMap<String,String> (Datatype, Count)
	 */
	public static HashMap<String,String> getLookupCounts(final String cat) {
	    
		// The same category fallback as getLookupValues.
		String category = cat;
		if (category == null || category.equals("")) {
		    category = UtConfig.getInstance().getPairElement("LOOKUP_CATEGORY").getName();
		}
		ResultSet rs = null;
		HashMap<String,String> cntList = new HashMap<String,String>();
		Map<String, String> argMap = new HashMap<String, String>();

		// Get the repository connection
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("getLookupCounts");
				argMap.put("CATEGORY", category);
				rs = dbUtil.executeOracleQuery(sql, argMap);
				if (rs != null) {
					while (rs.next()) {
						// The map is keyed by the first column with the count text as value, so a
						// duplicate key keeps the last row's count.
						cntList.put(rs.getString(1),rs.getString(2));
					}
				}
			} catch (SQLException sqlException) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(
						Level.WARNING, logString(sqlException), sqlException);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}

		return cntList;
	}

	/**
	 * Popup a message on top of a component.
	 * 
	 * @param component
	 * @param title
	 * @param message
	 */
	public static void popupMessage(final Component component,
			final String title, final String message) {
		JTextArea msgTxt = new JTextArea();
		// A null message shows as empty text in a read-only, scrollable area rather than failing.
		msgTxt.setText(message == null ? "" : message);
		msgTxt.setEditable(false);
		JScrollPane msgPane = new JScrollPane(msgTxt);
		JPanel msgPanel = new JPanel(new BorderLayout());
		msgPanel.add(msgPane, BorderLayout.CENTER);
		JEWTDialog theDialog = OnePageWizardDialogFactory
				.createJEWTDialog(component, msgPanel, null, title, 16);
		theDialog.setDefaultButton(JEWTDialog.BUTTON_CLOSE);
		// The minimum size keeps the dialog at least 300 by 120 pixels, however short the message.
		theDialog.setMinimumSize(new Dimension(300, 120));
		WizardLauncher.runDialog(theDialog);
	}

	/**
	 * Return full stack trace of the given throwable as a string.
	 * 
	 * @param t
	 * @return Full stack, or null if throwable is null
	 */
	public static String asString(Throwable t) {
		// Full form: every stack frame is included.
		return asString(t, true);
	}

	/**
	 * Return condensed stack trace of the given throwable as a string. Only the
	 * first stack element is included.
	 * 
	 * @param t
	 * @return Condensed stack, or null if throwable is null
	 */
	public static String logString(Throwable t) {
		// The short form used throughout this class as a log message: only the first stack frame
		// is kept.
		return asString(t, false);
	}

	/**
	 * The text starts with "class name: message"; the empty-string concatenation turns a null
	 * message into the text "null". Each frame follows on a new tab-indented line, and the short
	 * form stops after the first frame. A null throwable gives null.
	 */
	private static String asString(Throwable t, boolean full) {
		String msg = null;
		if (null != t) {
			StringBuilder sb = new StringBuilder();
			sb.append(t.getClass().getName()).append(": ")
					.append("" + t.getLocalizedMessage());
			for (StackTraceElement ste : t.getStackTrace()) {
				sb.append('\n').append('\t').append(ste.toString());
				if (!full) {
					break;
				}
			}
			msg = sb.toString();
		}
		return msg;
	}

    public static Clob asClob(final Connection connection, final String value) throws SQLException {
        Clob clob = null;
        if(value != null){
	        // A null value returns null without creating anything; otherwise a session-duration
	        // temporary CLOB is created with caching off, and the text is written from position 1.
	        clob = CLOB.createTemporary(connection, false, CLOB.DURATION_SESSION);
	        clob.setString(1, value);
        }
        return clob;
    }

	/**
	 * @param parent
	 * @param connectionName
	 * @param test
	 * @return boolean
	 */
	public static boolean checkForUnsupportedParamTypes(final Component parent,
			final String connectionName, final UtTest test) {

		DataTypeFactory factory = UtAddin.getDataTypeFactory();

		// Three counters are kept separately: unsupported types or binding modes block the test,
		// while CHAR and REF CURSOR arguments only add warnings.
		int numUnsupportedOperations = 0;
		int numCharParams = 0;
		int numRefCursors = 0;
		StringBuffer warnings = new StringBuffer();
		StringBuffer charWarnings = new StringBuffer();
		warnings.append("\n");

		Connection conn = null;

		BindContext context = null;
		try {
			// A failure to open the connection or build the bind context is logged. With no
			// connection every argument is then treated as unsupported; with a connection but no
			// context, only the type is checked and binding is assumed supported.
			conn = Connections.getInstance().getConnection(connectionName);
			context = factory.getBindContext(OracleCallableStatement.class,
					conn);
		} catch (Exception exception) {
			Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING,
					exception.getStackTrace()[0].toString(), exception);
		}

		for (UtArguments argument : test.getCallableArgumentsSorted()) {

			boolean isSupportedType = false;
			boolean isSupportedBinding = true;
			if (conn != null) {
				if (context != null) {
					DataTypeConnectionProvider dtcp = context
							.getDataTypeConnectionProvider();
					isSupportedType = factory.isSupportedType(conn,
							argument.get_type_metadata(factory));
					// The binding check builds a data parameter from the argument's type and its
					// IN/OUT mode, and asks whether the factory can bind it in this context.
					isSupportedBinding = factory.isSupportedBinding(context,
							factory.getDataParameter(
									null,
									factory.getDataType(dtcp,
											argument.get_type_metadata(factory)),
											BindingMode.getBindingMode(argument.get_in_out())));
				} else {
					isSupportedType = factory.isSupportedType(conn,
							argument.get_type_metadata(factory));
				}
			}

			String typeName = argument.get_data_type();
			String argName = argument.get_argument_name();

			// An unsupported type takes precedence over an unsupported binding. The continue skips
			// the CHAR and REF CURSOR checks, so each argument is counted once at most.
			if (!isSupportedType) {
				numUnsupportedOperations++;

				// A null argument name means the entry is the function's return value, so the RET_
				// message keys are used instead of the ARG_ keys.
				if (argName != null)
					warnings.append(CreateWizArb.format(
							"ARG_TYPE_NOT_SUPPORTED", typeName, argName));
				else
					warnings.append(CreateWizArb.format("RET_TYPE_NOT_SUPPORTED",
							typeName));
				warnings.append("\n");
				continue;
			} else if (!isSupportedBinding) {
				numUnsupportedOperations++;
				if (argName != null) {
					String inout = argument.get_in_out();
					warnings.append(CreateWizArb.format("ARG_MODE_NOT_SUPPORTED",
							inout, argName, typeName));
				} else
					warnings.append(CreateWizArb.format("RET_MODE_NOT_SUPPORTED",
							typeName));
				warnings.append("\n");
				continue;
			}
			else if (typeName != null && typeName.toUpperCase().equals("CHAR")) {
				numCharParams++;
				if (argName != null)
					charWarnings.append(CreateWizArb.format(
							"ARG_CHAR_NOT_RELIABLE", typeName, argName));
				else
					charWarnings.append(CreateWizArb.format(
							"RET_CHAR_NOT_RELIABLE", typeName));
				charWarnings.append("\n");

			}

			// REF CURSOR is counted only for arguments whose type and binding passed, because the
			// two failure branches above skip this line.
			if (typeName != null && typeName.toUpperCase().equals("REF CURSOR"))
				numRefCursors++;
		}

		if ((numUnsupportedOperations + numCharParams + numRefCursors) > 0) {

			// Tell user about CHAR
			if (numCharParams > 0) {
				// A single CHAR argument gets its own specific message; two or more are replaced
				// by one general message.
				if (numCharParams == 1) {
					warnings.append(charWarnings);
				} else {
					warnings.append(CreateWizArb.format("CHAR_TEST_NOT_RELIABLE"));
					warnings.append("\n");
				}
			}

			// Tell user about REF CURSOR
			if (numRefCursors > 0) {
				warnings.append(CreateWizArb.format("REF_CURSOR_TEST_DYNAMIC"));
				warnings.append("\n");
			}

			String objectName = test.getObjectCall();
			if (objectName == null)
				objectName = test.getObjectName();
			// Any unsupported operation turns the report into an error dialog with the count. For
			// example, one unsupported argument plus two CHAR arguments gives the unsupported
			// line, the CHAR summary, then CANNOT_TEST_OPERATION with 1, and the method returns
			// false.
			if (numUnsupportedOperations > 0) {
				warnings.append(CreateWizArb.format("CANNOT_TEST_OPERATION",
						objectName, numUnsupportedOperations));

				MessageDialog.error(parent, warnings.toString(),
						UtAddinArb.getString("ERROR"), null);
			} else {
				MessageDialog.information(parent, warnings.toString(),
						UtAddinArb.getString("WARNING"), null);
			}
		}

		// Warnings alone still return true, so CHAR and REF CURSOR arguments never block the test.
		return numUnsupportedOperations == 0;
	}

	public static boolean checkForDynamicOnlyParamTypes(final UtTest test) {

		int numRefCursors = 0;

		// Unlike the check above, this consults only the declared type names, not the factory, and
		// it opens no connection.
		for (UtArguments argument : test.getCallableArgumentsSorted()) {
			String typeName = argument.get_data_type();
			if (typeName != null && typeName.toUpperCase().equals("REF CURSOR"))
				numRefCursors++;
		}

		// True only when no argument is a REF CURSOR, matched case-insensitively.
		return numRefCursors == 0;

	}

	public static String getSharedRepositoryOwner() {
		String owner = null;
		Map<String, String> argMap = new HashMap<String, String>();
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				String sql = getQuery("GetSharedRepoOwner");
				// The query takes no binds, and the method returns null when the lock is refused
				// or nothing comes back.
				owner = dbUtil.executeReturnOneCol(sql, argMap);
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return owner;
	}

	public static boolean isTestableOperation(final Connection conn, final String schema, final String operation, final String pckg) {
		boolean valid = false;
		String result = "";
		String queryName = null;
		Map<String, String> argMap = new HashMap<String, String>();
		argMap.put("SCHEMA", schema);
		argMap.put("OP", operation);
		// A null or empty package name selects the standalone query, and only then is :PACKAGE
		// left unbound.
		if (pckg != null && !pckg.equals("")) {
			queryName = "IsValidPackagedOp";
			argMap.put("PACKAGE", pckg);
		} else {
			queryName = "IsValidStandaloneOp";
		}

		// Locks the connection it is given rather than the repository connection, so the check
		// runs in the target schema's database.
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				result = dbUtil.executeReturnOneCol(getQuery(queryName), argMap);
				// Only the exact text "1" means the operation is testable; null, "0" or any other
				// value means it is not.
				valid = (result != null && result.equals("1")) ? true : false;
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return valid;
	}
}
