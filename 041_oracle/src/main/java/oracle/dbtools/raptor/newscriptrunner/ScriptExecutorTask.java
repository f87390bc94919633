/*
 * Runs a SQL script as a background task. doWork calls startup, which prepares the context, output
 * stream and parser iterator. It then calls loopThroughAllStatements, which pulls commands one at
 * a time and hands each to a ScriptRunner built on first use, and cleanup runs afterwards in every
 * case. Per-statement error state travels through string-keyed context properties, and protected
 * hooks let subclasses act around each statement and around the whole loop. A statement source
 * must be set before the task runs, because startup passes it to the parser.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public class ScriptExecutorTask extends RaptorTask<Void> {

  // The main connecton
  private Connection m_connection = null;

  /**
   * Every setStmt overload ends up here; the loop closes this reader when it finishes, whether
   * normally or after an error.
   */
  private Reader m_rdrForParser = null;

  // The current command
  private ISQLCommand m_cmd = null;

  // The runner
  private ScriptRunner m_runner = null;
  private boolean m_interrupted = false;
  // index of SQLCommand in the script (zero-base); -1 while it's NOT running
  private int m_currentCommand = -1;

  private ScriptRunnerContext m_scriptRunnerContext = null;
  /**
   * If this is still null at startup, it takes the context's main stream or else wraps System.out.
   */
  private BufferedOutputStream m_out = null;

  // The base url for input issued from the command line
  private URL m_baseURL = null;

  // The parser
  private Iterator<ISQLCommand> m_parser = null;

  // Used to indicate when we are finished
  public boolean m_finished = false;

  private String m_directory = null;

  IRaptorTaskRunMode m_runMode = null;

  Logger m_logger = Logger.getLogger(getClass().getName());

  public ScriptExecutorTask(String name, IRaptorTaskRunMode runMode, boolean pausable, boolean cancellable) {
    // Delegates with manageable set to true.
    this(name, runMode, pausable, cancellable, true);

  }
  
  public ScriptExecutorTask(String name, IRaptorTaskRunMode runMode, boolean pausable, boolean cancellable, boolean manageable) {
    super(name, manageable, runMode);
    setMessage(name);
    setPausable(pausable);
    setCancellable(cancellable);
  }

  /**
   * Fills the context's current and base connections only where they are null, so a connection
   * already chosen there is kept; with no context yet, only the field changes.
   */
  public void setConnection(Connection conn) {
    this.m_connection = conn;

    // if no current connection set it
    if (m_scriptRunnerContext != null && m_scriptRunnerContext.getCurrentConnection() == null) {
      m_scriptRunnerContext.setCurrentConnection(conn);
    }

    // if no base connection set it
    if (m_scriptRunnerContext != null && m_scriptRunnerContext.getBaseConnection() == null) {
      m_scriptRunnerContext.setBaseConnection(conn);
    }
  }

  public Connection getConnection() {
    return m_connection;
  }

  public String getQuery() {
    return "";
  }

  public void setStmt(String stmt) {
    this.m_rdrForParser = new StringReader(stmt);

  }

  public void setStmt(InputStream stmt) {

    InputStreamReader rdrForParser;

    rdrForParser = new InputStreamReader(stmt);
    setStmt(rdrForParser);

  }

  /**
   * An unknown encoding name throws before the previous reader is replaced.
   */
  public void setStmt(InputStream stmt, String encoding) throws UnsupportedEncodingException {

    InputStreamReader rdrForParser;

    rdrForParser = new InputStreamReader(stmt, encoding);
    setStmt(rdrForParser);

  }

  public void setStmt(Reader rdr) {

    m_rdrForParser = rdr;
  }

  public ScriptRunner getScriptRunner() {
    return m_runner;
  }

  public ScriptRunnerContext getScriptRunnerContext() {
    return m_scriptRunnerContext;
  }

  public void setScriptRunnerContext(ScriptRunnerContext context) {
    m_scriptRunnerContext = context;

  }

  /**
   * returns the BufferedOutputStream.
   * 
   * @return
   */
  public BufferedOutputStream getOut() {
    return m_out;
  }

  /**
   * Set a stream to send output to
   * 
   */
  public void setOut(BufferedOutputStream stream) {
    m_out = stream;
  }

  /**
   * flush the output stream
   * 
   * @param b
   */
  public void flushOut(boolean b) {
    // Needs m_out set, either by setOut or by startup; with b true the stream is also closed, and
    // IOExceptions are ignored either way.
    try {
      if (b) {
        m_out.flush();
        m_out.close();
      } else {
        m_out.flush();
      }

    } catch (IOException e) {
      ;
    }
  }

  @Override
  protected Void doWork() {

    // cleanup runs whatever the loop does, and the final status message is set after it; any
    // ExecutionException is absorbed here, so doWork always returns null.
    try {
      startup();
      try {
        checkCanProceed();
        loopThroughAllStatements();
      } finally {
        cleanup();
        setMessage(oracle.dbtools.raptor.backgroundTask.Messages.getString("IRaptorTaskStatus.4"));
      }
    } catch (ExecutionException e1) {
      int i = 0;
    }

    return null;

  }

  // Run each statement of the script
  protected void loopThroughAllStatements() throws ExecutionException {
    // Run each command
    
    beforeLoopProcessing();
    // Starting at -1 makes the first command index 0, so the third command gets index 2.
    m_currentCommand = -1;
    boolean completed = false;
    try {
      while (m_parser.hasNext()) {

        m_cmd = m_parser.next();
        m_currentCommand++;
        
        incrementCMDCount();
        checkCanProceed();

        // While the thread is interrupted, commands are still drawn from the parser but none of
        // them runs.
        if (!isInterupted()) {
          checkCanProceed();
          beforeRunStatementProcessing();
          run(m_cmd);
          afterRunStatementProcessing();
          // An exit recorded by the runner stops the loop, and the remaining commands are never
          // parsed.
          if (m_scriptRunnerContext.getExited()) {
            break;
          }
        }

      }
      // Reached only on a normal end or an exit break, so the end listeners fire only in those
      // cases.
      completed = true;
    } catch (ExecutionException e) {
      // Rethrown so that doWork handles it; the finally block still closes the reader.
      throw e;
    } catch (Exception e) {

      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

      try {
        // The output is closed only when it is not the context's main stream, so a shared stream
        // stays open.
        if (m_scriptRunnerContext.getOutputStream() == null || m_out != m_scriptRunnerContext.getOutputStream().getMainStream()) {
          m_out.close();
        }
      } catch (Exception e1) {
      }

    } finally {
      // Reset so that getCurrentStatement returns null once the loop is over.
      m_currentCommand = -1;
      if (m_rdrForParser != null) {
        try {
          m_rdrForParser.close();
        } catch (IOException e) {
          // swallow
        }
      }
    }

    if (completed) {
      afterLoopProcessing();
    }
  }

  // Hook called before each statement runs
  protected void beforeRunStatementProcessing() throws ExecutionException {
    // Add these statement properties to ScriptRunnerContext.
    m_scriptRunnerContext.putProperty("sqldev.error", false); // in case something fails to reset
    m_scriptRunnerContext.putProperty("sqldev.last.err.message", null); // in case something fails to reset
    m_scriptRunnerContext.setOutputStreamWrapper(m_out);
    m_scriptRunnerContext.putProperty("current_cmd_count", m_currentCommand);
  }

  protected void afterRunStatementProcessing() throws ExecutionException {
    // hook for subclasses
  }

  // current statement, or null while not running
  protected ISQLCommand getCurrentStatement() {
    // The index check is needed because m_cmd keeps the last command after the loop ends.
    if (m_cmd != null && m_currentCommand >= 0) {
      return m_cmd;
    }
    return null;
  }

  // check if an error was encountered
  protected boolean wasErrorEncountered() {
    // Reads the flag that beforeRunStatementProcessing resets to false before each command, so it
    // reflects only the current statement.
    if (m_scriptRunnerContext != null && (Boolean) m_scriptRunnerContext.getProperty("sqldev.error")) {
      return true;
    }
    return false;
  }

  // get error message of the current statement
  protected String getStatementErrorMessage() {
    // Returns an empty string, not null, when no statement is running or it succeeded.
    if (getCurrentStatement() != null && wasErrorEncountered()) {
      return (String) m_scriptRunnerContext.getProperty("sqldev.last.err.message");
    }
    return "";
  }

  protected void startup() throws ExecutionException {
    // init the script runner context
    if (m_scriptRunnerContext == null) {
      m_scriptRunnerContext = new ScriptRunnerContext();
    }

    // Only a top-level context has its base and current connections replaced by this task's
    // connection.
    if (m_scriptRunnerContext.getTopLevel()) {
      m_scriptRunnerContext.setBaseConnection(m_connection);
      m_scriptRunnerContext.setCurrentConnection(m_connection);
    }

    if (m_baseURL != null) {
      m_scriptRunnerContext.setLastUrl(m_baseURL);
    }

    m_scriptRunnerContext.putProperty("script.runner.base.url", m_baseURL); //$NON-NLS-1$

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
    m_parser = SqlParserProvider.getScriptParserIterator(getScriptRunnerContext(), m_rdrForParser);
  }

  // Release connection and output after the script has run
  protected void cleanup() throws ExecutionException {
    if (m_scriptRunnerContext.getTopLevel() && m_scriptRunnerContext.getCloseConnection()) {
      m_scriptRunnerContext.writeDisconnectWarning();
    }

    if (m_scriptRunnerContext.getTopLevel() && m_scriptRunnerContext.getCloseConnection()) {

      try {
        // The commit comes before the close, and each is logged separately, so a failed commit
        // still lets the close be attempted.
        m_connection.commit();
      } catch (SQLException throwables) {

        Logger.getLogger(ScriptExecutorTask.class.getName()).log(Level.WARNING, throwables.getStackTrace()[0].toString(), throwables);
      }

      try {
        m_connection.close();
      } catch (SQLException throwables) {
        Logger.getLogger(ScriptExecutorTask.class.getName()).log(Level.WARNING, throwables.getStackTrace()[0].toString(), throwables);
      }
    }

    try {
      m_out.flush();
    } catch (IOException e) {
      if (!m_interrupted) {
        Logger.getLogger(ScriptExecutorTask.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }

    // Resets the top-level context, choosing the exit or non-exit variant by whether an exit was
    // recorded.
    if (m_scriptRunnerContext.getTopLevel()) {
      if (m_scriptRunnerContext.getExited()) {
        m_scriptRunnerContext.reInitOnExit();
      } else {
        m_scriptRunnerContext.reInitNoExit();
      }
    }
  }

  protected void run(ISQLCommand cmd) throws IOException {

    // The runner is created on the first command and then reused, so a directory set after that
    // point does not reach it.
    if (m_runner == null) {
      m_runner = new ScriptRunner(m_connection, m_out, m_scriptRunnerContext);

      m_runner.setDirectory(getDirectory());
    }

    m_runner.run(cmd);

  }

  public String getConnectionName() {
    return "";
  }

  public void setDirectory(String dir) {
    m_directory = dir;
  }

  public String getDirectory() {
    return m_directory;
  }
  
  boolean isInterupted () {
    // Reads the interrupt flag of whichever thread calls it, which is the thread running doWork.
    return Thread.currentThread().isInterrupted();
  }
  
  @Override
  protected void checkCanProceed() throws ExecutionException {
    super.checkCanProceed();
  }

  private void incrementCMDCount() {
    // A missing count counts as 0, so the first call stores 1; a stored 4 becomes 5.
    int notnullCMDCount = getNotNullCMDCount();
    m_scriptRunnerContext.putProperty("current_cmd_count", notnullCMDCount + 1);
  }

  private int getNotNullCMDCount() {
    Integer ncnt = (Integer) m_scriptRunnerContext.getProperty("current_cmd_count");
    if (ncnt == null) {
      ncnt = 0;
    }
    return ncnt;
  }

  public void beforeLoopProcessing() throws ExecutionException {
    // fire the begin script listeners
    CommandRegistry.fireBeginScriptListeners(m_connection, getScriptRunnerContext());
  }

  public void afterLoopProcessing() throws ExecutionException {
    // fire the end script listeners
    CommandRegistry.fireEndScriptListeners(m_connection, getScriptRunnerContext());
  }

}
