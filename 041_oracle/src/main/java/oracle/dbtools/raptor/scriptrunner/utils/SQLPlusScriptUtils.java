/*
 * Runs SQL*Plus-style scripts through ScriptExecutor against a JDBC connection. The runAsScript
 * overloads wrap their input in a Reader and funnel into the four-argument form. That form
 * resolves a connection by name, sets it as the current and base connection of a context, and runs
 * the script with its output either kept or discarded. runSqlReturnResult captures output into a
 * string instead. main builds a thin-driver connection from a user/password@tns argument and runs
 * a file with positional defines.
 */
package oracle.dbtools.raptor.scriptrunner.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionResolver;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

public class SQLPlusScriptUtils {
	public static String runAsScript(String scriptName, String connectionName) {
		// The string is handed over as the script text itself, and output is discarded.
		return runAsScript(new StringReader(scriptName), connectionName,
				false);
	}

	/**
	 * Run a SQL File and dump out to Java output.
	 * 
	 * @param scriptStream
	 * @param connectionName
	 * @param scriptRunnerContext
	 */
	public static void runAsScript(FileInputStream scriptStream,
			String connectionName, ScriptRunnerContext scriptRunnerContext) {
		runAsScript(new InputStreamReader(scriptStream), connectionName, false,
				scriptRunnerContext);
	}

	public static String runAsScript(InputStream scriptStream,
			String connectionName) {
		return runAsScript(new InputStreamReader(scriptStream), connectionName,
				false);
	}

	public static String runAsScript(Reader scriptReader, String connectionName,
			Boolean profilePrint) {
		return runAsScript(scriptReader, connectionName, profilePrint,
				null);
	}

	/**
	 * Hide implementation of running SQL Script
	 * 
	 * @param scriptReader
	 * @param connectionName
	 * @param profilePrint
	 * @param scriptRunnerContext
	 * @return the connection name, or null if no connection could be resolved
	 */
	public static String runAsScript(Reader scriptReader, String connectionName,
			Boolean profilePrint, ScriptRunnerContext scriptRunnerContext) {
		if (connectionName != null) {
			Connection connection1 = null;
			try {
				try {
					connection1 = resolveConnectionName(connectionName);
				} catch (Exception e) { // only SQL errors are passed on; others leave the connection unresolved
					// Only SQLExceptions leave this block, to be logged below; any other failure
					// leaves connection1 null, so the method returns null.
					if(e instanceof SQLException) {
						throw (SQLException)e;
					}
				}

				if (connection1 != null) {
					ScriptExecutor executor = new ScriptExecutor(
							scriptReader, connection1);

					ScriptRunnerContext cl;

					if (scriptRunnerContext != null) {
						cl = scriptRunnerContext;
					} else {
						cl = new ScriptRunnerContext();
					}

					// A caller-supplied context is changed in place: its current and base
					// connection become the resolved one, and it is marked top level.
					cl.setCurrentConnection(connection1);
					cl.setBaseConnection(connection1);
					cl.setTopLevel(true);
					executor.setScriptRunnerContext(cl);
					if (!profilePrint) {
							// Without profile printing, output is discarded, so
							// it is not shown.
							PipedInputStream pis = new PipedInputStream();
							executor.setOut(new BufferedOutputStream(
									new PipedOutputStream(pis) {
										@Override
										public void write(int b) {
										}

										@Override
										public void write(byte[] b, int off, int len) {
										}
									}));
							executor.run();

						} else {
							executor.run();

						}
				} else {
					return null;
				}
			} catch (SQLException e) {
				Logger.getLogger(SQLPlusScriptUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
				e);
			} catch (IOException e) {
				Logger.getLogger(SQLPlusScriptUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
				e);
			}
		}
		// Reached on success and after a logged SQLException or IOException alike, so a non-null
		// result does not mean the script ran without error; a null connectionName skips
		// everything and is returned as is.
		return connectionName;
	}

	/**
	 * Runs the given SQL and returns the script output as text.
	 * 
	 * @param sql
	 * @param con
	 * @return the output, or the error message if running failed
	 */
	public static String runSqlReturnResult(String sql, Connection con) {
		String ret = "";
		try {
			String se = ScriptRunnerContext.getOutputEncoding();
			StringReader scriptReader = new StringReader(sql);
			ScriptExecutor scriptExecutor = new ScriptExecutor(scriptReader,
					con);
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			ctx.putProperty("script.runner.using.systemout", true);
			scriptExecutor.setScriptRunnerContext(ctx);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedOutputStream br = new BufferedOutputStream(bos);
			scriptExecutor.setOut(br);
			scriptExecutor.run();
			// Flushing moves buffered bytes into bos before they are decoded with the runner's
			// output encoding.
			br.flush();
			return bos.toString(se);
		} catch (Exception e) {
			// On failure the exception message replaces the output, and that message may be null.
			ret = e.getMessage();

		}

		return ret;
	}

	private static Connection resolveConnectionName(String connectionName)
			throws Exception {
		if (DBUtil.getConnectionResolver() == null) {
			DBUtil.setConnectionResolver(new DefaultConnectionResolver());
		}
		return DBUtil.getConnectionResolver().getConnection(connectionName);
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		if (args.length < 2) {
			System.err.println("");
			System.err.println("");
			System.err
					.println("Usage: java oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils username/password@tns @demo.sql define1 define2 define3 ...");
			System.err.println("");
			System.err.println("");
			System.exit(1);
		}

		// For "u/p@host:1521/svc" this yields user "u", password "p" and URL
		// "jdbc:oracle:thin:@host:1521/svc"; everything after the first "@" is taken as the TNS
		// part.
		String user = args[0].substring(0, args[0].indexOf("/"));
		String password = args[0].substring(args[0].indexOf("/") + 1, args[0]
				.indexOf("@"));
		String tns = args[0].substring(args[0].indexOf("@") + 1);
		String connectionName = "jdbc:oracle:thin:@" + tns;

		Connection conn = null;
		String fileToRunTemp = null;
		// A leading "@", as in SQL*Plus, is stripped from the script name.
		if (args[1].indexOf("@") == 0) {
			fileToRunTemp = args[1].substring(1);
		} else {
			fileToRunTemp = args[1];

		}
		File sqlFileCheck = new File(fileToRunTemp);
		// A name that is not an existing file and has no dot gets ".sql" appended, so "demo"
		// becomes "demo.sql".
		if (sqlFileCheck.exists() == false
				&& fileToRunTemp.indexOf(".") == -1) {
			fileToRunTemp = fileToRunTemp + ".sql";
		}
		if (sqlFileCheck.exists() == false
				&& fileToRunTemp.indexOf(".") == -1) {
			fileToRunTemp = fileToRunTemp + ".sql";
		}
		final String fileToRun = fileToRunTemp;
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		for (int i = 2; i < args.length; i++) {
			// Extra arguments become defines numbered from 1: args[2] is stored as "1", args[3] as
			// "2".
			ctx.getMap().put("" + (i - 1), args[i]);
		}

		DriverManager.registerDriver(new OracleDriver());

		conn = DriverManager.getConnection(connectionName, user, password);
		conn.setAutoCommit(false);

		final ScriptExecutor se = new ScriptExecutor(new FileInputStream(
				fileToRun), conn);
		se.setScriptRunnerContext(ctx);

		se.run();
	}

}
