package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to execute a full script, this is a java thread so it can be run in the
 * background. You can it as follows:
 * 
 * <code>
 * <pre>
 *     String CREATE_QUERY_HISTORY_TABLE = 
 *            "create table query_history(sql VARCHAR2(4000), connection_name VARCHAR2(4000), " +
 *               "log_date TIMESTAMP, error VARCHAR2(4000), executed_as VARCHAR2(4000))";
 *     
 *
 *    String INSERT_QUERY_HISTORY =
 *          "insert into query_history (sql, connection_name, log_date, error, executed_as)" +
 *          " values (?,?,?,?,?)";
 *
 *   ScriptExecutor exec = new ScriptExecutor(CREATE_QUERY_HISTORY_TABLE, conn);
 *   
 *   exec.start();
 * </pre>
 * </code> 
 */
public class ScriptExecutor extends Thread {

	/**
	 * Shared by every executor in the process; when null, statements are run but not recorded.
	 */
	private static ICommandHistory history = null;

	
	/**
	 * Closed in the finally block of run(), so a given executor can parse its script only once.
	 */
	private Reader m_rdrForParser = null;
	
	// The parser
	private Iterator<ISQLCommand> m_parser = null;

	// The connction
	private Connection m_conn = null;

	// The current command
	private ISQLCommand m_cmd = null;

	// The runner
	private ScriptRunner m_runner = null;

	/**
	 * Set by interrupt() and only checked between statements, so the statement already running
	 * goes on unless the runner's cancel stops it.
	 */
	private boolean m_interrupted = false;

	private ScriptRunnerContext m_scriptRunnerContext = null;

	private BufferedOutputStream m_out = null;

	private static final Logger LOGGER = Logger.getLogger(ScriptExecutor.class
			.getName());

	// The base url for input issued from the command line
	private URL m_baseURL = null;

	// An instance of SQLCommandRunner
	private SQLCommandRunner m_sqlCommandRunner = null;

	// Used to indivate when we are finished
	public boolean m_finished = false;

        private String m_directory = null;
        
	/**
	 * Init the executor, you must call start to begin work
	 * 
	 * @param stmt
	 *            The sql as a 'file URL'
	 * @param conn
	 *            The connection
	 * @param encoding
	 *            The encoding to use when opening the file
	 * 
	 */
	public ScriptExecutor(URL stmt, Connection conn, String encoding) {
		super();

		// On IOException the failure is logged and rethrown unchecked, so no instance is built
		// without a reader.
		try {
			setConn(conn);
			BufferedReader in = new BufferedReader(new InputStreamReader(stmt
					.openStream(), encoding));
			setStmt(in);
			m_baseURL = stmt;
		} catch (IOException e) {
			LOGGER.severe(Messages.getString("ScriptExecutor.0") //$NON-NLS-1$
					+ stmt.toString());
			throw new IllegalArgumentException(stmt.toString(), e);
		}
	}

	/**
	 * Construct a runner for a file based statement
	 * 
	 * @param stmt
	 *            The sql as a 'file URL'
	 * @param conn
	 *            The connection
	 * 
	 */
	public ScriptExecutor(URL stmt, Connection conn) {
		super();

		InputStream is = null;

		try {
			setConn(conn);
			is = stmt.openStream();
			setStmt(is);
			m_baseURL = stmt;
		} catch (IOException e) {
			LOGGER.severe(Messages.getString("ScriptExecutor.0") //$NON-NLS-1$
					+ stmt.toString());
			throw new IllegalArgumentException(stmt.toString(), e);
		}
	}

	/**
	 * Create a runner that runs the statements from an input stream
	 * 
	 * @param stmt
	 *            The input stream to read from
	 * @param conn
	 *            The connection
	 */
	public ScriptExecutor(InputStream stmt, Connection conn) {
		super();
		setConn(conn);
		setStmt(stmt);
	}

	/**
	 * Construct a runner for a simple string
	 * 
	 * @param stmt
	 *            The sql
	 * @param conn
	 *            The connection
	 * 
	 */
	public ScriptExecutor(String stmt, Connection conn) {
		super();
		setConn(conn);
		setStmt(stmt);
	}

	/**
	 * Construct a runner for a reader
	 * 
	 * @param stmt
	 *            The sql as a reader
	 * @param conn
	 *            The connection
	 * 
	 */
	public ScriptExecutor(Reader stmt, Connection conn) {
		super();
		setConn(conn);
		setStmt(stmt);
	}

	/**
	 * Construct a runner
	 * 
	 * @param conn
	 *            The connection
	 * 
	 */
	public ScriptExecutor(Connection conn) {
		super();
		setConn(conn);
	}

	/**
	 * Tells the runner which connection to use
	 * 
	 * @param conn
	 *            The connection to use
	 */
	public void setConn(Connection conn) {
		m_conn = conn;
	}

	public Connection getConn() {

		return m_conn;

	}

	/**
	 * Tells the runner which sql to execute
	 * 
	 * @param stmt
	 *            The sql
	 */
	public void setStmt(String stmt) {
		this.m_rdrForParser = new StringReader(stmt);

	}

	public void setStmt(InputStream stmt) {

		InputStreamReader rdrForParser;

		rdrForParser = new InputStreamReader(stmt);
		setStmt(rdrForParser);

	}

	private void setStmt(Reader rdr) {

		m_rdrForParser = rdr;
	}

	/**
	 * Overrides Thread.interrupt without calling super, so the thread's own interrupt flag is
	 * never set and blocking calls are not woken; only the field and the runner's cancel are used.
	 */
	public void interrupt() {
		m_interrupted = true;
		if (m_runner != null) {
			m_runner.cancel();
		}
	}

	public void setInterrupted(boolean interrupted) {
		m_interrupted = interrupted;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return m_scriptRunnerContext;
	}

	/**
	 * Set the runner context
	 * 
	 * @param context
	 */
	public void setScriptRunnerContext(ScriptRunnerContext context) {
		m_scriptRunnerContext = context;
	}

	/**
	 * Set a stream to send output to
	 * 
	 * @param stream
	 *            The stream to write to
	 */
	public void setOut(BufferedOutputStream stream) {
		m_out = stream;
	}

	/**
	 * Set the URL of the start file for use in resolving relative file names
	 * 
	 * @param baseURL
	 *            The URL
	 */
	public void setBaseURL(URL baseURL) {
		m_baseURL = baseURL;
	}

	/**
	 * Called in order to do the work
	 */
	public void run() {

		PrintWriter listener = null;

		// init the script runner context
		if (m_scriptRunnerContext == null) {
			m_scriptRunnerContext = new ScriptRunnerContext();
		}

		// Cleared on every run so a cancel from a previous script sharing this context does not
		// stop this one.
		m_scriptRunnerContext.setInterrupted(false);

		// if top level read-only stuff
		if (m_scriptRunnerContext.getTopLevel()) {
			m_scriptRunnerContext.setBaseConnection(m_conn);
			m_scriptRunnerContext.setCurrentConnection(m_conn);
		}

		if (m_baseURL != null) {
			m_scriptRunnerContext.setLastUrl(m_baseURL);
		}

		// Stored even when null, so a nested script does not inherit the base URL of an earlier
		// script.
		m_scriptRunnerContext.putProperty("script.runner.base.url", m_baseURL); //$NON-NLS-1$

		// if no output stream set a default
		if (m_out == null) {
			if (m_scriptRunnerContext.getOutputStream() != null) {
				m_out = m_scriptRunnerContext.getOutputStream().getMainStream();
			} else {
				m_out = new BufferedOutputStream(System.out);
			}

			m_scriptRunnerContext.putProperty("script.runner.using.systemout", //$NON-NLS-1$
					Boolean.TRUE);
		}

		// Parse the script into commands

		try {
		m_parser = SqlParserProvider.getScriptParserIterator(getScriptRunnerContext(), m_rdrForParser);
		
		CommandRegistry.fireBeginScriptListeners(m_conn, getScriptRunnerContext());

		int cmdCount = 0;
		
		// "sqldev.error" holds the failure of the latest statement only; "sqldev.error.any.in"
		// holds whether any earlier statement in this script failed.
		m_scriptRunnerContext.putProperty("sqldev.error.any.in", false); //$NON-NLS-1$
		m_scriptRunnerContext.putProperty("sqldev.error", false); //$NON-NLS-1$
		
		// Run each command
		while (m_parser.hasNext()) {
			m_cmd = (ISQLCommand) m_parser.next();
			
			cmdCount++;
			
			try {
				// do processing commands between statements....
				if ((Boolean) m_scriptRunnerContext.getProperty("sqldev.error")) //$NON-NLS-1$
				{
					m_scriptRunnerContext.putProperty("sqldev.error.any.in", true); //$NON-NLS-1$
				} 
				m_scriptRunnerContext.putProperty("sqldev.error", false); //$NON-NLS-1$
				m_scriptRunnerContext.putProperty("sqldev.last.err.message", null); //$NON-NLS-1$
				// Checked after the flags are reset, so an interrupted script leaves no stale
				// error from the previous statement.
				if (m_interrupted) {
					break;
				}
						
				// run the command
				m_scriptRunnerContext
						.setOutputStreamWrapper(m_out);
				// Numbering starts at 1 here; ScriptExecutorTask counts from 0.
				m_scriptRunnerContext.putProperty("current_cmd_count", cmdCount); //$NON-NLS-1$
				run(m_cmd);
				
				// write the failed command and its error message to the error writer
        if (m_scriptRunnerContext != null && (Boolean) m_scriptRunnerContext.getProperty("sqldev.error")) { //$NON-NLS-1$
          listener = m_scriptRunnerContext.getErrWriter();
          if (listener != null) {
            listener.println(m_cmd);
            listener.println();
            String msg =(String) m_scriptRunnerContext.getProperty("sqldev.last.err.message"); //$NON-NLS-1$
            // Prefixes every continuation line of the message with "REM ", so the error log can be
            // replayed as a script without the message lines running as SQL. Example:
            // "ORA-1\nline2" is written as "ORA-1\nREM line2".
            listener.println(msg.replaceAll("\n", "\nREM "));
            // A char passed to println prints the newline plus the line separator, leaving a blank
            // line between entries.
            listener.println('\n');
          }
        }				
				
				if (m_scriptRunnerContext.getExited()) {
					break;
				}
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING,
						e.getStackTrace()[0].toString(), e);
				if (m_scriptRunnerContext.isCommandLine()) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE,
							e.getStackTrace()[0].toString(), e);
				}
			}
			// Keep a history of every statement executed
			if (m_scriptRunnerContext.getTopLevel()) {
				saveHistoryItem(m_cmd);
			}
			// Set after the first statement, not when the loop ends, so it only tells that at
			// least one statement has been processed.
			m_finished = true;
		}
		} finally {
			if ( m_rdrForParser != null ) {
				try {
					m_rdrForParser.close();
				} catch ( IOException e ) {
					//swallow
				}
			}
		}
		

		if (m_scriptRunnerContext.getTopLevel()
				&& m_scriptRunnerContext.getCloseConnection()) {

			// The warning is written before the end listeners fire, and the connection is only
			// closed after they have run, so the listeners still see it open.
			m_scriptRunnerContext.writeDisconnectWarning();

		}
	
		CommandRegistry.fireEndScriptListeners(m_conn, getScriptRunnerContext());

		if (m_scriptRunnerContext.getTopLevel()
				&& m_scriptRunnerContext.getCloseConnection()) {
			m_scriptRunnerContext.closeCurrentConnection();
		}

		try {
			m_out.flush();
			try {
				// Command-line and nested runs keep the stream open, since it may be System.out or
				// the caller's shared stream; only a top-level run from the tool closes it.
				if (getScriptRunnerContext().getTopLevel()
						&& !m_scriptRunnerContext.isCommandLine()) {
					m_out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (!m_interrupted) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING,
						e.getStackTrace()[0].toString(), e);
			} else {
				// A flush failure after an interrupt is expected, so it is not logged; the flag is
				// cleared so the executor can be run again.
				m_interrupted = false;
			}
		}
		if (m_scriptRunnerContext.getTopLevel()) {
			if (m_scriptRunnerContext.getExited()) {
				m_scriptRunnerContext.reInitOnExit();
			} else {
				m_scriptRunnerContext.reInitNoExit();
			}
		}
	}

	private void run(ISQLCommand cmd) throws IOException {

		// Acts as a floor: a larger size taken from the last SET SERVEROUTPUT wins, a smaller one
		// is raised to 20000.
		int setServerOutputSize = 20000;
		// Created lazily, on the first statement, so it picks up the output stream and context
		// chosen in run().
		if (m_runner == null) {
			m_runner = new ScriptRunner(m_conn, m_out, m_scriptRunnerContext);
			
                        m_runner.setDirectory(getDirectory());
		}
		

		m_runner.run(cmd);

		// Output is enabled on the base connection, not on the current one, after the statement
		// that asked for it; the flags are cleared so this only happens once per request.
		if ( getScriptRunnerContext().isDbmsEnabled() ) {
			Integer nsize = (Integer) getScriptRunnerContext().getProperty(
					"script.runner.lastsetserveroutput"); //$NON-NLS-1$
			if (nsize != null && nsize > setServerOutputSize) {
				setServerOutputSize = nsize;
			}
			enableDbmsOutput(getScriptRunnerContext().getBaseConnection(),
					setServerOutputSize);
			getScriptRunnerContext().clearDbmsFlags();
		}
		
	}

	/**
         * script directory
	 * @param dir
	 */
	public void setDirectory(String dir) {
            m_directory = dir;
        }
	
        public String getDirectory(){
            return m_directory;
        }
        
	/**
	 * Enables DBMS_OUTPUT on the given connection with the given buffer size.
	 * 
	 * @param c
	 * @param setServerOutputSize
	 */
	public static void enableDbmsOutput(Connection c, int setServerOutputSize) {
		// The size is written into the PL/SQL text rather than bound; being an int, it can only
		// carry digits and a sign.
		String stmep = "BEGIN DBMS_OUTPUT.ENABLE(" + setServerOutputSize + ");" //$NON-NLS-1$ //$NON-NLS-2$
				+ " END;"; //$NON-NLS-1$
		CallableStatement statement = null;
		try {
			// A null or closed connection returns silently; any other failure is only logged.
			if (c == null) {
				return;
			}
			if (c.isClosed()) {
				return;
			}
			statement = c.prepareCall(stmep);
			statement.execute();
		} catch (Exception e) {
			Logger.getLogger("ScriptExecutor").log(Level.WARNING, //$NON-NLS-1$
					e.getStackTrace()[0].toString(), e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}

	}
	
	/**
	 * Inject a history implementation into the executor
	 * 
	 * @param history The implementation
	 */
	public static void setHistory( ICommandHistory history ) {
		ScriptExecutor.history = history;
	}
	
	/**
	 * Save a statement to history
	 * 
	 * @param stmt The statement
	 */
	private void saveHistoryItem( ISQLCommand stmt ) {
		if ( history != null ) {
			history.saveCommand(stmt);
		}
		
	}
}
