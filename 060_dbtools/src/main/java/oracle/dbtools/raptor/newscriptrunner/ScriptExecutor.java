/*
 * Runs a SQL script on its own thread. A constructor or setStmt supplies a Reader, with any
 * byte-order mark skipped, and setConn a connection; run() then parses the reader into commands
 * and hands each to a ScriptRunner created on first use. State is shared through the
 * ScriptRunnerContext: properties such as "sqldev.error" are reset before each command and read
 * after it to print the failing statement. interrupt() sets a flag checked before each command and
 * cancels the runner. At the end a top-level run may close the current connection, then flushes
 * output and reinitialises the context.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.util.BOMSkipper;

public class ScriptExecutor extends Thread {

	private final static Logger LOGGER = Logger.getLogger(ScriptExecutor.class
			.getName());
	/**
	 * Set true after each command is handled, and also when an incomplete last statement of a
	 * nested command-line file is held back.
	 */
	public boolean m_finished;

	private Reader m_rdrForParser;
	private Iterator<ISQLCommand> m_parser;
	private Connection m_conn;
	private ISQLCommand m_cmd;
	private ScriptRunner m_runner;
	/**
	 * Set by interrupt() and checked before each command; cleared when a final flush fails after
	 * an interrupt.
	 */
	private boolean m_interrupted;
	private ScriptRunnerContext m_scriptRunnerContext;
	private BufferedOutputStream m_out;
	private URL m_baseURL;
	private String m_directory;


	
	/**
	 * If the named encoding is not supported, the already opened script is read as UTF-8;
	 * if the script cannot be opened, an IllegalArgumentException is thrown.
	 */
	public ScriptExecutor(URL url, Connection conn, String encoding) {
		// Declared outside the try so the UTF-8 fallback can rewrap the stream that was already
		// opened.
		InputStream in = null;
		try {
            setConn(conn);
            in = url.openStream();
            setStmt(new BufferedReader(new InputStreamReader(in, encoding)));
        } catch (UnsupportedEncodingException e) {
            LOGGER.severe(MessageFormat.format(Messages.getString("ScriptExecutor.1"),encoding, url + "\n"));
            try {
                LOGGER.severe(Messages.getString("ScriptExecutor.3") + "\n");
                setStmt(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (Exception e1) {
                LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
            }
        } catch (IOException e) {
            LOGGER.severe(String.valueOf(url));
            throw new IllegalArgumentException(String.valueOf(url), e);
        }
        m_baseURL = url;
	}
	
    /**
     * Reads the script with the platform default encoding.
     */
    public ScriptExecutor(URL url, Connection conn) {
         // If opening the stream throws, an IllegalArgumentException is thrown.
         try {
             setConn(conn);
             setStmt(url.openStream());
             m_baseURL = url;
         } catch (IOException e) {
             LOGGER.severe(String.valueOf(url));
             throw new IllegalArgumentException(String.valueOf(url), e);
         }
     }

	/**
	 * No base URL is recorded, so run() leaves the context's last URL unchanged.
	 */
	public ScriptExecutor(InputStream in, Connection conn) {
		setConn(conn);
		setStmt(in);
	}

	public ScriptExecutor(String s, Connection conn) {
		setConn(conn);
		setStmt(s);
	}

	public ScriptExecutor(Reader rdr, Connection conn) {

		setConn(conn);
		setStmt(rdr);
	}

	/**
	 * Only the connection is set; run() needs a source from setStmt first, since it parses
	 * m_rdrForParser.
	 */
	public ScriptExecutor(Connection conn) {
		setConn(conn);
	}

	/**
	 * Enables the server output buffer on the given connection, e.g. bufferSize 20000 gives "BEGIN
	 * DBMS_OUTPUT.ENABLE(20000); END;". A null or closed connection is a silent no-op; failures
	 * are logged as warnings and the statement is closed in every case.
	 */
	public static void enableDbmsOutput(Connection conn, int bufferSize){
		String plsqlString = "BEGIN DBMS_OUTPUT.ENABLE("+bufferSize+"); END;";
        
    	PreparedStatement stmt = null;    	
    	try {
    		if(null==conn) return;
    		if(conn.isClosed()) return;
			stmt = conn.prepareCall(plsqlString);
			stmt.execute();    				
		} catch (Exception e) {			
			Logger.getLogger("ScriptExecutor").log(Level.WARNING, e.getStackTrace()[0].toString(), e);    			
		} finally {
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception e) {
					Logger.getLogger("ScriptExecutor").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
	}
	
	public Connection getConn() {
		return m_conn;
	}

	/**
	 * Passes the connection on to a runner that already exists; before the first command there is
	 * no runner, and it takes m_conn when created.
	 */
	public void setConn(Connection conn) {	
		this.m_conn = conn;
		if (null != m_runner)
			m_runner.setConn(m_conn);
	}

	public void setStmt(String s){
		m_rdrForParser= new StringReader(s);
		BOMSkipper.skip(m_rdrForParser);		
	}
		
	/**
	 * Decodes with the platform default charset.
	 */
	public void setStmt(InputStream in){
		setStmt(new InputStreamReader(in));
	}

	private void setStmt(Reader rdr) {
		m_rdrForParser = rdr;
		BOMSkipper.skip(m_rdrForParser);
	}

	/**
	 * Thread.interrupt is not called, so the thread's interrupt status is untouched; stopping
	 * relies on m_interrupted and the runner's cancel.
	 */
	@Override
	public void interrupt() {
		m_interrupted = true;
		if (null != m_runner)
			m_runner.cancel();
	}

	public boolean getInterrupted() {
		return m_interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		m_interrupted = interrupted;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return m_scriptRunnerContext;
	}

	public void setScriptRunnerContext(ScriptRunnerContext context) {
		m_scriptRunnerContext = context;
	}

	public void setOut(BufferedOutputStream out) {
		m_out = out;
	}
	
	public void setBaseURL(URL url) {
		m_baseURL = url;
	}

	@Override
	public void run() {
		if (null == m_scriptRunnerContext)
			m_scriptRunnerContext = new ScriptRunnerContext();

		m_scriptRunnerContext.setInterrupted(false);

		// Only a top-level run binds the base and current connection; a nested run keeps what its
		// caller set.
		if (m_scriptRunnerContext.getTopLevel()) {
			m_scriptRunnerContext.setBaseConnection(m_conn);
			m_scriptRunnerContext.setCurrentConnection(m_conn);
		}

		if (null != m_baseURL)
			m_scriptRunnerContext.setLastUrl(m_baseURL);
		m_scriptRunnerContext.putProperty("script.runner.base.url", m_baseURL);

		// With no stream given, output borrows the context's main stream or System.out, and the
		// flag set below stops the error path from closing it.
		if (null == m_out) {
			if (null != m_scriptRunnerContext.getOutputStream())
				m_out = m_scriptRunnerContext.getOutputStream().getMainStream();
			else
				m_out = new BufferedOutputStream(System.out);

			m_scriptRunnerContext.putProperty(
					"script.runner.using.systemout", Boolean.TRUE);
		}
		try {
		// Parsing sits inside the try so the finally closes the reader even if parsing or a
		// listener fails.
		m_parser = SqlParserProvider.getScriptParserIterator(m_scriptRunnerContext,m_rdrForParser);
		int i = 0;
		// initialize with something
		m_scriptRunnerContext.putProperty("sqldev.error.any.in",
				Boolean.FALSE);
		m_scriptRunnerContext.putProperty("sqldev.error", Boolean.FALSE);
		m_scriptRunnerContext.putProperty("script.runner.results", null);
		// Read once before the loop; it decides below whether commands are saved to history.
		Boolean amICommandLineConnect = (Boolean) m_scriptRunnerContext.getProperty("script.runner.commandlineconnect");
		CommandRegistry.fireBeginScriptListeners(m_conn, m_scriptRunnerContext);
		while (m_parser.hasNext()) {
			m_cmd = m_parser.next();
			Boolean commandLineConnect = (Boolean) m_scriptRunnerContext.getProperty("script.runner.commandlineconnect");
			// The first-line skip applies once: the flag is cleared, and if no command follows,
			// continue ends the loop because hasNext is false.
			if ((null == commandLineConnect || commandLineConnect == false) 
					&& null == m_scriptRunnerContext.getProperty("sqlplus.login.file") 
					&& null != m_scriptRunnerContext.getProperty("SQLCLI_IGNORE_FIRST_LINE") 
					&& m_scriptRunnerContext.getProperty("SQLCLI_IGNORE_FIRST_LINE").equals(true)) {
				// skip the first line once when requested
				m_scriptRunnerContext.putProperty("SQLCLI_IGNORE_FIRST_LINE", false);
				if (m_parser.hasNext()) {
					m_cmd = m_parser.next();
				} else
					continue;
			}
			// incomplete last statement of a nested command line file
			if (m_scriptRunnerContext.isCommandLine()
					&& isFile(m_scriptRunnerContext) 
					&& !m_cmd.isComplete()
					&& !m_parser.hasNext() && !m_scriptRunnerContext.getTopLevel()) {
				//try running line ignoring complete
				if (null == m_scriptRunnerContext
						.getProperty("script.runner.isslashstatement")
						|| false == Boolean.parseBoolean(m_scriptRunnerContext
								.getProperty(
										"script.runner.isslashstatement")
								.toString())) {
					// decide to not run statement
					// could be multi line
					m_finished = true;
					// A non-slash incomplete statement at the end of a nested command-line file is
					// stored under "incomplete" and not run; a slash statement is instead marked
					// executable and runnable so it runs again.
					m_scriptRunnerContext.putProperty("incomplete", m_cmd);
					break;
				} else if (null != m_scriptRunnerContext
						.getProperty("script.runner.isslashstatement")
						&& Boolean.parseBoolean(m_scriptRunnerContext
								.getProperty(
										"script.runner.isslashstatement")
								.toString())) {
					// if last command needs to be ran again do it
					m_cmd.setExecutable(true);
					m_cmd.setRunnable(true);
				}

			}

			// One-based count of commands that reach execution, stored as "current_cmd_count".
			i++;
			try {
				// Carries the previous command's error into "sqldev.error.any.in" before the
				// per-command flag is reset, so it stays true once any command has failed; the
				// FALSE set before the loop keeps this cast from meeting null on the first pass.
				if ((Boolean) m_scriptRunnerContext
						.getProperty("sqldev.error"))
					m_scriptRunnerContext.putProperty(
							"sqldev.error.any.in", Boolean.TRUE);

				m_scriptRunnerContext.putProperty("sqldev.error",
						Boolean.FALSE);
				m_scriptRunnerContext.putProperty(
						"sqldev.last.err.message", null);

				// stop when interrupted
				if (m_interrupted)
					break;

				m_scriptRunnerContext.setOutputStreamWrapper(m_out);

				// store off the current command count
				m_scriptRunnerContext.putProperty("current_cmd_count", i);

				// an empty statement terminated by ';' lists the buffer
				if ("".equals(m_cmd.getSQLOrig().trim()) && null != m_cmd.getStatementTerminator()
						&& ";".equals(m_cmd.getStatementTerminator())) {
					// A lone ";" thus becomes the SQL*Plus list command, changed in place.
					m_cmd = changeToListCmd(m_cmd);
				}

				// SQL and PL/SQL statements are skipped only when "sqlcli.login.sql" is true and
				// "LOGIN_FILE_ON_CWD" is set; every other command runs.
				if (null == getScriptRunnerContext().getProperty(
						"sqlcli.login.sql")
						|| !m_scriptRunnerContext.getProperty(
								"sqlcli.login.sql").equals(true)
						|| null == getScriptRunnerContext().getProperty(
								"LOGIN_FILE_ON_CWD")
						|| (m_cmd.getStmtType() != SQLCommand.StmtType.G_C_PLSQL && m_cmd
								.getStmtType() != SQLCommand.StmtType.G_C_SQL)

				) {
					run(m_cmd);
				}

				// Display statement in error followed by error
				// message

				if (null != m_scriptRunnerContext
						&& (Boolean) m_scriptRunnerContext
								.getProperty("sqldev.error")) {
					PrintWriter pw = m_scriptRunnerContext.getErrWriter();
					if (null != pw) {
						pw.println(m_cmd);
						pw.println();
						String err = (String) m_scriptRunnerContext
								.getProperty("sqldev.last.err.message");
						// show the message after the wrapped SQL
						err = err.replaceAll("\n", "\nREM ");
						pw.println(err);
						pw.println('\n');
					}
				}


				// we are exiting sqlcl
				if (m_scriptRunnerContext.getExited()) {
					break;
				}

			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(
						Level.SEVERE, e.getStackTrace()[0].toString(), e);
				// A failing command is logged and output flushed; the loop goes on only when the
				// stream is borrowed.
				Boolean systemOut = (Boolean) m_scriptRunnerContext
						.getProperty("script.runner.using.systemout");
				try {
					m_out.flush();
				} catch (Exception ex) {
					Logger.getLogger(getClass().getName()).log(
							Level.SEVERE,
							ex.getStackTrace()[0].toString(), ex);
				}
				// Only streams not borrowed from System.out or the context are closed; the
				// script then stops, as later commands could not write their output.
				if (null == systemOut || systemOut == false) {
					try {
						m_out.close();
					} catch (Exception ex) {
						Logger.getLogger(getClass().getName())
								.log(Level.SEVERE,
										ex.getStackTrace()[0].toString(), ex);						
					}
					break;
				}
			} 

			// History is kept only at top level, outside a command-line connect and outside login
			// SQL.
			if (m_scriptRunnerContext.getTopLevel() && (null == amICommandLineConnect || !amICommandLineConnect)) {
				if (!m_scriptRunnerContext.isLoginSQL()) {
					saveHistoryItem(m_cmd);
				}
			}

			m_finished = true;
		}
		// End listeners fire only when the loop finishes without an exception escaping it.
		CommandRegistry.fireEndScriptListeners(m_conn, m_scriptRunnerContext);
		}finally {
			if (null != m_rdrForParser) {
				try {
					m_rdrForParser.close();
				} catch (IOException e) {
				}
			}
		}

		// The disconnect warning is written before the connection is closed; both happen only at
		// top level when the context asks for a close.
		if (m_scriptRunnerContext.getTopLevel()) {
			if (m_scriptRunnerContext.getCloseConnection()) {
				m_scriptRunnerContext.writeDisconnectWarning();
			}
		}
		if (m_scriptRunnerContext.getTopLevel()) {
			if (m_scriptRunnerContext.getCloseConnection()) {
				m_scriptRunnerContext.closeCurrentConnection();
			}
		}
		

		// force write of streams if possible
		try {
			// A flush failure after an interrupt is expected, so it is not logged and the flag is
			// cleared for the next run.
			m_out.flush();
		} catch (IOException e) {
			// only care about this if we havent been interrupted
			if (!m_interrupted)
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			else
				m_interrupted = false;
		}
		// Only a top-level run resets the context, one way after exit and another otherwise.
		if(m_scriptRunnerContext.getTopLevel()){ //top level only
			if(m_scriptRunnerContext.getExited()){ //user typed exit
				m_scriptRunnerContext.reInitOnExit();
			}else{ //normal scenario
				m_scriptRunnerContext.reInitNoExit();
			}
		}
	}

	private ISQLCommand changeToListCmd(ISQLCommand cmd) {
		cmd.setSql("list");
		cmd.setSQLOrig("list");
		cmd.setModifiedSQL("list");
		cmd.setStmtId(SQLCommand.StmtSubType.G_S_LIST);
		cmd.setResultsType(SQLCommand.StmtResultType.G_R_NONE);
		cmd.setStmtClass(SQLCommand.StmtType.G_C_SQLPLUS);
		cmd.setExecutable(false);
		cmd.setRunnable(true);
		return cmd;
	}

	/**
	 * True when the context holds a non-empty app info list.
	 */
	private boolean isFile(ScriptRunnerContext scriptRunnerContext) {
		return null != scriptRunnerContext
				.getProperty("script.runner.appinfo.arraylist")
				&& 0 < ((ArrayList) scriptRunnerContext
						.getProperty("script.runner.appinfo.arraylist"))
						.size();
	}

	/**
	 * The runner is built on the first command with the connection, stream, context and directory
	 * current then; later setDirectory calls do not reach it.
	 */
	private void run(ISQLCommand cmd) throws IOException {
		if (null == m_runner) {
			m_runner = new ScriptRunner(m_conn, m_out, m_scriptRunnerContext);
			m_runner.setDirectory(m_directory);
		}

		m_runner.run(cmd);
		// The buffer is at least 20000: a last server output size of 50000 gives 50000, one of
		// 10000 gives 20000. It uses the context's current connection, which can differ from
		// m_conn.
		if (m_scriptRunnerContext.isDbmsEnabled()) {
			int defaultEnable = 20000; 
			Integer i=(Integer)m_scriptRunnerContext.getProperty("script.runner.lastsetserveroutput");
			if(null!=i && i>defaultEnable) defaultEnable=i;
			enableDbmsOutput(m_scriptRunnerContext.getCurrentConnection(),defaultEnable);
			m_scriptRunnerContext.clearDbmsFlags();
		}
	}

	public String getDirectory() {
		return m_directory;
	}

	public void setDirectory(String dir) {
		m_directory = dir;
	}

	/**
	 * Saves only when a history object is present, "sqlcl.batch.nohistory" is not true and the run
	 * is top level.
	 */
	private void saveHistoryItem(ISQLCommand cmd) {
		ICommandHistory history = (ICommandHistory) m_scriptRunnerContext
				.getProperty("sqlcl.ihistorycommand");
		if (null != history
				&& (false == Boolean.parseBoolean(m_scriptRunnerContext
						.getProperty("sqlcl.batch.nohistory").toString()))
				&& m_scriptRunnerContext.getTopLevel()) {
			history.saveCommand(cmd);
		}
	}
}
