/*
 * Runs worksheet SQL as a background database task, one parsed statement at a time, through a GUI
 * script-runner context. The worksheet constructor attaches a context and loads preferences into
 * it: the editor's existing context, a clone of the connection's GLOGIN context, or a new one.
 * doWork opens the named connection and stores it as the context's current and base connection. It
 * then either limits the parser to the editor selection and runs the statement loop, or passes the
 * unselected case to a subclass. Each statement goes through runCommand, which highlights it, runs
 * it through a subclass hook and routes DBMS output to the output pane. The loop, doWork and
 * isInterupted share the context, the per-task command count and the cancel flag;
 * isExecutionHandedOver decides whether doWork's final cleanup runs.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.task;

import java.io.BufferedOutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.commands.dbmsoutput.AbstractOutputPane;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputPane;
import oracle.dbtools.worksheet.commands.scriptrunner.ConsumerManager;
import oracle.dbtools.worksheet.commands.scriptrunner.api.AStatementRunnerTask;
import oracle.dbtools.worksheet.commands.scriptrunner.api.IScriptConsumer;
import oracle.dbtools.worksheet.commands.scriptrunner.extension.ScriptRunnerHook;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandlePauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandleSetPauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedAcceptProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedConnectFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedPasswordFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;
import oracle.dbtools.worksheet.scriptparser.api.IScriptParser;
import oracle.dbtools.worksheet.sqlhistory.SqlEditorHistory;
import oracle.dbtools.worksheet.utils.CursorUI;
import oracle.dbtools.worksheet.utils.TextBufferReader;
import oracle.ide.Ide;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Subclasses supply the loop hooks, cleanup, the no-selection handler, the per-statement runner
 * and the initial consumer; this class owns the context, parser, connection and history handling.
 */
public abstract class DBCommandRunnerTask extends DatabaseQueryTask<Void> {
  /**
   * The constructors install the GUI prompt and pause providers on a new instance; in the
   * worksheet constructor init then swaps in another instance, which becomes the one every later
   * step uses.
   */
  private GuiScriptRunnerContext         m_scriptRunnerContext;
  /**
   * Set by init to a reader over the editor's text buffer; getParser binds the parser to whatever
   * this holds on its first call.
   */
  private Reader                         m_reader;
  protected String                       m_connectionName;
  final WorksheetContext                 m_worksheetContext;
  /**
   * Set when a CancellationException is seen; isInterupted treats it as a stop signal, and doWork
   * skips the completion message when it is set.
   */
  boolean                                m_isCanceled;
  /**
   * Filled by initConnection from the named connection; saveHistory uses it to look up the
   * connection's display name.
   */
  Connection                             m_connection;
  /**
   * Created at the start of doWork from the editor and cleared in doWork's finally unless
   * execution was handed over.
   */
  CommandRunnerScope                     m_commandRunnerScope;
  protected String                       m_id;
  protected ConsumerManager              m_consumerManager;
  IScriptParser                          m_scriptParser;
  IRaptorTaskRunMode                     m_runMode;
  Logger                                 m_logger;
  /**
   * When a subclass sets this to true, doWork's finally skips the cursor reset, cleanup,
   * completion message and context clearing, so whoever takes over must do that work.
   */
  protected boolean                      isExecutionHandedOver = false;

  /**
   * Leaves m_worksheetContext, the connection name and the reader null and does not call init;
   * doWork and getParser read those fields, so a task built here has no editor or connection to
   * work with.
   */
  public DBCommandRunnerTask(final String str, final IRaptorTaskRunMode runMode, final boolean isSwingTask,
                             final boolean canBeAsyncCallback) {
    super(str, runMode, isSwingTask, canBeAsyncCallback);
    m_scriptRunnerContext = new GuiScriptRunnerContext();
    m_scriptRunnerContext.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
    m_scriptRunnerContext.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
    m_scriptRunnerContext.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
    m_scriptRunnerContext.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
    m_scriptRunnerContext.setHandlePauseProvider(new GuiHandlePauseProvider());
    m_scriptRunnerContext.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
    m_reader = null;
    m_connectionName = null;
    m_isCanceled = false;
    m_connection = null;
    m_commandRunnerScope = null;
    m_id = null;
    m_consumerManager = null;
    m_scriptParser = null;
    m_runMode = null;
    m_logger = Logger.getLogger(this.getClass().getName());
    isExecutionHandedOver = false;

    m_worksheetContext = null;
  }

  /**
   * Same setup as the constructor above, with the extra possiblyUsesDB flag passed to the
   * superclass.
   */
  public DBCommandRunnerTask(final String str, final IRaptorTaskRunMode runMode, final boolean isSwingTask,
                             final boolean canBeAsyncCallback, final boolean possiblyUsesDB) {
    super(str, runMode, isSwingTask, canBeAsyncCallback, possiblyUsesDB);
    m_scriptRunnerContext = new GuiScriptRunnerContext();
    m_scriptRunnerContext.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
    m_scriptRunnerContext.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
    m_scriptRunnerContext.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
    m_scriptRunnerContext.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
    m_scriptRunnerContext.setHandlePauseProvider(new GuiHandlePauseProvider());
    m_scriptRunnerContext.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
    m_reader = null;
    m_connectionName = null;
    m_isCanceled = false;
    m_connection = null;
    m_commandRunnerScope = null;
    m_id = null;
    m_consumerManager = null;
    m_scriptParser = null;
    m_runMode = null;
    m_logger = Logger.getLogger(this.getClass().getName());
    isExecutionHandedOver = false;

    m_worksheetContext = null;
  }

  /**
   * Set only by the worksheet constructor; the other two constructors leave it null.
   */
  public IRaptorTaskRunMode getRunMode() {
    return m_runMode;
  }

  /**
   * Pulls commands from the parser until it is exhausted or isInterupted reports a stop. A
   * statement-runner task skips commands until one equals the worksheet's start command and runs
   * from there on. A script task runs every command. After each command, the loop stops and
   * requests cancel unless the registered connection is still the same object as the context's
   * base connection. afterLoopProcessing runs after a normal end, that break, or a caught
   * exception. An Error thrown inside the loop is not caught, so it skips afterLoopProcessing.
   */
  protected void loopThroughAllStatements() {
    final IScriptParser scriptParser = getParser();
    beforeLoopProcessing();
    ISQLCommand command = null;
    // Post-increment compares the old value, so the first collection happens on the 2001st pass,
    // and the counter then restarts from 0.
    int exceptionCheck = 0;
    boolean startedExecution = false;
    try {
      while (scriptParser.hasNext() && !isInterupted()) {
        // Increment the count for this execution
        incrementCMDCount();
        // we gc every 2000 statements
        if (exceptionCheck++ == 2000) {
          System.gc();
          exceptionCheck = 0;
        }
        // Any exception it throws leaves the loop through the catch blocks below, where a
        // cancellation sets m_isCanceled instead of being logged.
        checkCanProceed();
        if (!isInterupted()) {
          checkCanProceed();
          // Advances the parser; hasNext is checked again afterwards, so the value passed to
          // runCommand says whether more statements follow this one.
          command = scriptParser.next();
          if (!startedExecution) {
            if (getWorksheetContext().isStatementRunner()) {
              // If no parsed command ever equals the start command, the loop reads the whole
              // script and runs nothing.
              if (getWorksheetContext().getStartCommand().equals(command)) {
                // start executing from the statement the runner was asked to run
                startedExecution = true;
              }
            } else {
              // a script run executes every statement
              startedExecution = true;
            }
          }
          if (startedExecution) {
            // The count was already incremented for this pass and init set it to 0, so the first
            // statement of a task runs with cmdCount 1, the second with 2, and so on.
            runCommand(command, true, scriptParser.hasNext(), getCMDCount());
            // the command may have closed or replaced the base connection
            Connection currentConnection = null;
            try {
              // A DBException here is only logged; currentConnection stays null, which makes the
              // check below cancel the run.
              currentConnection = Connections.getInstance().getConnection(m_worksheetContext.getConnectionName());
            } catch (DBException e) {
              m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
            }
            // Identity comparison: an equal but different connection object still counts as
            // replaced and ends the loop.
            if (currentConnection != null && currentConnection == m_scriptRunnerContext.getBaseConnection()) {
              continue;
            }
            // assume request has been made to close this connection
            requestCancel();
            break;
          }
        }
      }
    } catch (final ExecutionException e) {
      // Only the direct cause is inspected here; the general catch below walks the whole cause
      // chain.
      if (!(e.getCause() instanceof CancellationException)) {
        m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
      } else {
        m_isCanceled = true;
      }
    } catch (final Exception e) {
      // Walks the cause chain, so a CancellationException wrapped at any depth marks the task
      // canceled instead of logging an error.
      boolean isCancel = false;
      Throwable cause = e;
      while (cause != null) {
        if (cause instanceof CancellationException) {
          isCancel = true;
          break;
        }
        cause = cause.getCause();
      }
      if (!isCancel) {
        m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
      } else {
        m_isCanceled = true;
      }
    }
    afterLoopProcessing();
  }

  /**
   * Reads the count, treating a missing value as 0, and stores the value plus one back into the
   * context's properties, where runCommand callers and the runner can read it.
   */
  private void incrementCMDCount() {
    int cnt = getNotNullCMDCount();
    m_scriptRunnerContext.putProperty("current_cmd_count", cnt + 1);
  }

  private int getNotNullCMDCount() {
    // The cast assumes the property holds an Integer; any other type stored under this key throws
    // ClassCastException.
    Integer cmdCount = (Integer)m_scriptRunnerContext.getProperty("current_cmd_count");
    if (cmdCount == null) {
      cmdCount = 0;
    }
    return cmdCount;
  }

  /**
   * Returns the same value as getNotNullCMDCount: the stored count, or 0 when absent.
   */
  private int getCMDCount() {
    int retval = 0;
    retval = getNotNullCMDCount();
    return retval;
  }

  /**
   * Called once after the loop ends, whether it ended normally, by break or through a caught
   * exception.
   */
  protected abstract void afterLoopProcessing();

  /**
   * Called before the first parser fetch and before any command count is incremented.
   */
  protected abstract void beforeLoopProcessing();

  /**
   * Lazily creates the parser from the script-runner hook; the context and reader at the first
   * call are the ones it keeps, so later changes to m_reader are not seen.
   */
  protected IScriptParser getParser() {
    if (m_scriptParser == null) {
      m_scriptParser = ScriptRunnerHook.getScriptParser(getScriptRunnerContext(), m_reader);
    }
    return m_scriptParser;
  }

  /**
   * Initializes the connection, then runs the selected statements or hands the
   * unselected case to handleNoSelection. Unless execution was handed over, the
   * cursor is reset and the task cleans up afterwards.
   */
  @Override
  protected Void doWork() {
    // A connection failure is logged and shown in a dialog but does not stop doWork; m_connection
    // may then be null, and isInterupted will stop the loop.
    initConnection();
    // The scope captures the editor's selection and cursor now, so resetCursor can restore them
    // after the run.
    m_commandRunnerScope = new CommandRunnerScope(m_worksheetContext.getEditor());
    // Hook for subclasses, run after the scope exists and before the parser is created.
    startup();
    try {
      // The returned connection is discarded; the call is here for the DBException it can throw,
      // which skips the run and goes to the catch below.
      Connections.getInstance().getConnection(m_worksheetContext.getConnectionName());
      m_scriptParser = getParser();
      // With a selection, the script text and the parser's range are both limited to the selected
      // offsets, with the start line passed so that statement lines match the editor.
      if (m_commandRunnerScope.isSelection()) {
        getScriptRunnerContext().setScriptText(m_worksheetContext.getEditor().getSelectionStart(),
                                               m_worksheetContext.getEditor().getSelectionEnd());
        m_scriptParser.setSelectedPos(m_commandRunnerScope.getSelectionStart(),
                                      m_commandRunnerScope.getSelectionEnd(),
                                      m_commandRunnerScope.getSelectionStartLine());
        loopThroughAllStatements();
      } else {
        // Marks the script text as unselected before the subclass handles the rest.
        getScriptRunnerContext().setScriptText(-1, -1);
        handleNoSelection(m_commandRunnerScope);
      }
    } catch (final DBException e) {
      m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
    } finally {
      // Runs even after a DBException, unless a subclass took over execution and owns the cleanup
      // itself.
      if (!isExecutionHandedOver) {
        resetCursor(m_commandRunnerScope);
        // cleanup runs before the executed-command list is cleared below, so history saved during
        // cleanup still sees the commands of this run.
        cleanup();
        if (!m_isCanceled) {
          setMessage(Messages.getString("ScriptRunnerTask.3"));
        }
        m_commandRunnerScope = null;
        getScriptRunnerContext().setScriptText(0, 0);
        getScriptRunnerContext().getExecutedCommandList().clear();
        System.gc();
      }
    }
    return null;
  }

  /**
   * Called from doWork's finally when execution was not handed over, after the cursor reset.
   */
  protected abstract void cleanup();

  /**
   * No-op by default; subclasses override it for setup that needs the command scope.
   */
  protected void startup() {

  }

  /**
   * Handles the case where no text is selected.
   *
   * @param commandRunnerScope
   */
  protected abstract void handleNoSelection(CommandRunnerScope commandRunnerScope);

  /**
   * @param thread
   */
  void runTaskInNewThread(final Thread thread) {
    // Starts the given thread only if the task may proceed and the calling thread is not
    // interrupted; a cancellation marks the task canceled, and other failures are logged without
    // starting the thread.
    try {
      checkCanProceed();
      final boolean threadIsInterupted = Thread.currentThread().isInterrupted();
      if (!threadIsInterupted) {
        thread.start();
      }
    } catch (final ExecutionException e) {
      if (e.getCause() instanceof CancellationException) {
        m_isCanceled = true;
      } else {
        m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
      }
    }
  }

  /**
   * True when the thread is interrupted, the task is canceled, the context has exited, or the
   * current connection is missing or closed. A missing or closed connection counts only while the
   * nolog property is absent or equals Boolean.FALSE, so with the property set to TRUE a closed
   * connection does not stop the loop. Exceptions raised by the connection check are printed, and
   * the connection part then counts as false.
   */
  boolean isInterupted() {
    // a missing or closed connection counts as interrupted unless sqlplus nolog is set
    boolean connClosed = false;
    try {
      connClosed =
        (getCurrentConnection() == null || getCurrentConnection().isClosed()) &&
          (getScriptRunnerContext().getProperty("script.runner.sqlplus.nolog") == null ||
           Boolean.valueOf(getScriptRunnerContext().getProperty("script.runner.sqlplus.nolog").equals(false)) ==
             true);
    } catch (SQLException e) {

      e.printStackTrace();
    } catch (Exception e) {

      e.printStackTrace();
    }
    final boolean threadIsInterupted = Thread.currentThread().isInterrupted();
    return threadIsInterupted || m_isCanceled || getScriptRunnerContext().getExited() || connClosed;
  }

  /**
   * @param task
   */
  protected void runTaskInThisThread(final AStatementRunnerTask task) {
    // Runs the task synchronously on the caller's thread, in contrast to runTaskInNewThread.
    task.runMe();
  }

  /**
   * Returns the connection info's "subtype" property, or an empty string when the connection has
   * no info; init stores the result in the context.
   */
  private String getDatabaseProductName() {
    final Properties connectionInfo = Connections.getInstance().getConnectionInfo(m_connectionName);
    return connectionInfo != null ? connectionInfo.getProperty("subtype") : "";
  }

  void reinitializeTheScriptRunnerContext() {
    // Only a top-level context is reset: an exited one through reInitOnExit, otherwise through
    // reInitNoExit.
    if (m_scriptRunnerContext.getTopLevel()) {
      if (m_scriptRunnerContext.getExited()) {
        m_scriptRunnerContext.reInitOnExit();
      } else {
        m_scriptRunnerContext.reInitNoExit();
      }
      // Keep the GUI editor width as the line size after the reinit above
      m_scriptRunnerContext.putProperty("script.runner.setlinesize",
                                        m_scriptRunnerContext.getEditorComponenet().getWidth());
    }
  }

  /**
   * Closes the context's current connection only when the context has flagged it for closing.
   */
  void closeAnyIntermediateConnection() {
    if (getScriptRunnerContext().getCloseConnection()) {
      getScriptRunnerContext().closeCurrentConnection();
    }
  }

  /**
   * @param bufferedOutputStream
   */
  void closeThePipeStream(final BufferedOutputStream bufferedOutputStream) {
    // Flushes before closing so buffered output is written; any failure is only logged and the
    // caller continues.
    try {
      bufferedOutputStream.flush();
      bufferedOutputStream.close();
    } catch (final Exception e) {
      m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
    }
  }

  /**
   * @param commandRunnerScope
   */
  void resetCursor(final CommandRunnerScope commandRunnerScope) {
    // invokeAndWait blocks this worker thread until CursorUI has run on the event thread, and
    // calling it from the event thread itself throws an Error. Interruption and exceptions from
    // CursorUI are ignored.
    final BasicEditorPane bep = m_scriptRunnerContext.getEditorComponenet();
    try {
      SwingUtilities.invokeAndWait(new CursorUI(commandRunnerScope.getCursorPosition(), commandRunnerScope.isSelection(),
                                                commandRunnerScope.getSelectionStart(),
                                                commandRunnerScope.getSelectionEnd(), bep));
    } catch (InterruptedException e) {

    } catch (InvocationTargetException e) {

    }
  }

  protected void runCommand(final ISQLCommand cmd, final boolean firstConsumer, final boolean del, final int cmdCount) {
    // Highlighting is queued with invokeLater, so it can appear after the statement has started
    // running.
    highLightThisStatement(cmd);
    // Show the running statement in the status
    setMessage(Messages.getString("WorksheetTaskFactory.1") + cmd.getSql());
    tailoredRunCommand(cmd, firstConsumer, del, cmdCount);
    // The context flags a request to enable DBMS output; enabling it on the pane and then clearing
    // the flags means the next statement does not enable it again.
    if (getScriptRunnerContext().isDbmsEnabled()) {
      enableDbmsOutput();
      getScriptRunnerContext().clearDbmsFlags();
    }
    // A null result means this statement produced no DBMS output, and the pane is left unchanged.
    final String dbmsOutputText = getScriptRunnerContext().popDbmsOutput();
    // Handle Dbms_output
    if (dbmsOutputText != null) {
      setDbmsOutputDockable(dbmsOutputText);
    }
  }

  /**
   * @param c
   */
  protected void rememberHistory(ISQLCommand c) {
    // Only temporary worksheets record history
    if (m_worksheetContext.isTemporaryFile()) {
      // Collected commands are read later by saveHistory and cleared at the end of doWork.
      getScriptRunnerContext().getExecutedCommandList().add(c);
    }
  }

  protected void saveHistory() {
    try {
      // Nothing is saved for an empty run or a worksheet that is not temporary.
      if (getScriptRunnerContext().getExecutedCommandList().size() < 1) {
        return;
      }
      if (m_worksheetContext.isTemporaryFile() == false) {
        return;
      }
      // A single command is skipped if it failed (EXECUTEFAILED set) or is a comment. @ and @@
      // calls are saved as script history; any other command is saved as SQL history, with its
      // terminator appended. The elapsed time is divided by 1000, so a value of 2500 is saved as
      // 2.5.
      if (getScriptRunnerContext().getExecutedCommandList().size() == 1) {
        ISQLCommand c = getScriptRunnerContext().getExecutedCommandList().get(0);
        if ((String)c.getProperty("EXECUTEFAILED") != null || SQLCommand.StmtSubType.G_S_COMMENT_PLUS == c.getStmtSubType()) {
          return;
        }
        if (SQLCommand.StmtSubType.G_S_ATNESTED == c.getStmtSubType() ||
            SQLCommand.StmtSubType.G_S_AT == c.getStmtSubType()) {
          SqlEditorHistory.getInstance()
              .saveSql(c.getSQLOrig() + c.getStatementTerminator(),
                       Connections.getDisplayName(Connections.getInstance().getConnectionName(m_connection)),
                       SqlEditorHistory.TYPE_SCRIPT_HISTORY, getDescriptor().getElapsedTime() / 1000.00f);
        } else {
          SqlEditorHistory.getInstance()
              .saveSql(c.getSQLOrig() + c.getStatementTerminator(),
                       Connections.getDisplayName(Connections.getInstance().getConnectionName(m_connection)),
                       SqlEditorHistory.TYPE_SQL_HISTORY, getDescriptor().getElapsedTime() / 1000.00f);
        }
      } else {
        // With several commands, the whole trimmed script text is saved once as script history,
        // provided at least one command succeeded and was not a comment.
        if (isScriptViable()) {
          String sql = ((GuiScriptRunnerContext)getScriptRunnerContext()).getScriptText().trim();
          SqlEditorHistory.getInstance()
              .saveSql(sql, Connections.getDisplayName(Connections.getInstance().getConnectionName(m_connection)),
                       SqlEditorHistory.TYPE_SCRIPT_HISTORY, getDescriptor().getElapsedTime() / 1000.00f);
        }
      }
    } catch (Exception e) {
      // History is a convenience for the user; failures are only logged.
      m_logger.log(Level.INFO, e.getStackTrace()[0].toString(), e);;
    }
  }

  /**
   * Returns true if any executed command succeeded and is not a comment.
   *
   * @return
   */
  private boolean isScriptViable() {
    // Raw cast of the executed list to read it as commands. For example, a failed insert followed
    // by a comment gives false, while a comment followed by a successful select gives true.
    for (ISQLCommand c : (ArrayList<ISQLCommand>)(ArrayList)getScriptRunnerContext().getExecutedCommandList()) {
      if ((String)c.getProperty("EXECUTEFAILED") != null || SQLCommand.StmtSubType.G_S_COMMENT_PLUS == c.getStmtSubType()) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * Receives runCommand's arguments unchanged: the command, the first-consumer flag, whether more
   * statements follow, and the current command count.
   */
  protected abstract void tailoredRunCommand(ISQLCommand cmd, boolean b, boolean c, int cmdCount);

  public ConsumerManager getConsumerManager() {
    return m_consumerManager;
  }

  /**
   * The only constructor that sets the worksheet context, id, connection name, consumer manager
   * and run mode. init must come after those assignments because it reads the worksheet context
   * and the connection name.
   */
  public DBCommandRunnerTask(final WorksheetContext worksheetContext, final ConsumerManager consumerManager,
                             final String id, final IRaptorTaskRunMode runMode, final String str) {
    super(str, runMode, true, true);
    m_scriptRunnerContext = new GuiScriptRunnerContext();
    m_scriptRunnerContext.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
    m_scriptRunnerContext.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
    m_scriptRunnerContext.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
    m_scriptRunnerContext.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
    m_scriptRunnerContext.setHandlePauseProvider(new GuiHandlePauseProvider());
    m_scriptRunnerContext.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
    m_reader = null;
    m_connectionName = null;
    m_isCanceled = false;
    m_connection = null;
    m_commandRunnerScope = null;
    m_id = null;
    m_consumerManager = null;
    m_scriptParser = null;
    m_runMode = null;
    m_logger = Logger.getLogger(this.getClass().getName());
    isExecutionHandedOver = false;

    m_id = id;
    m_connectionName = worksheetContext.getConnectionName();
    m_worksheetContext = worksheetContext;
    m_consumerManager = consumerManager;
    m_runMode = runMode;
    init();
  }

  private void init() {
    // The editor's "ScriptRunnerContext" property holds a context from an earlier run on the same
    // editor.
    GuiScriptRunnerContext h =
      (GuiScriptRunnerContext)m_worksheetContext.getEditor().getProperty("ScriptRunnerContext");
    // Reuse the context already attached to the editor
    if (h != null) {
      m_scriptRunnerContext = h;
      // Reusing the editor's context keeps its session state; reInitNoExit resets it for the new
      // run.
      m_scriptRunnerContext.reInitNoExit();
    } else {
      final ScriptRunnerContext localContext =
        (ScriptRunnerContext)Connections.getInstance().getConnectionInfo(m_connectionName).get("GLOGIN");
      if (localContext != null) {
        m_scriptRunnerContext = (GuiScriptRunnerContext)localContext.clone();
        m_worksheetContext.setScriptRunnerContext(m_scriptRunnerContext);
      } else {
        m_scriptRunnerContext = new GuiScriptRunnerContext();
        m_worksheetContext.setScriptRunnerContext(m_scriptRunnerContext);
      }
    }
    // Stores the connection's subtype, or an empty string, from getDatabaseProductName.
    m_scriptRunnerContext.putProperty("sqldev.script.runner.connection.properties", getDatabaseProductName());
    final BasicEditorPane editor = m_worksheetContext.getEditor();
    final TextBuffer buffer = ((BasicDocument)editor.getDocument()).getTextBuffer();
    // The reader reads the editor's text buffer, which getParser later turns into statements.
    m_reader = new TextBufferReader(buffer);
    final DBConfig dbPrefs = DBConfig.getInstance();
    // Copies the current preferences into context properties, so the runner reads them from the
    // context and not from DBConfig.
    m_scriptRunnerContext.putProperty("DBConfig.DEFAULT_PATH", dbPrefs.getString("DEFAULTPATH"));
    m_scriptRunnerContext.putProperty("DBConfig.GLOGIN", dbPrefs.getBoolean("GLOGIN").booleanValue());
    m_scriptRunnerContext.putProperty("DBConfig.USE_THICK_DRIVER",
                                      dbPrefs.getBoolean("USE_THICK_DRIVER").booleanValue());
    m_scriptRunnerContext.putProperty("DBConfig.GLOGIN_FILE", dbPrefs.getString(""));
    m_scriptRunnerContext.putProperty("script.runner.autocommit.checkbox",
                                      dbPrefs.getBoolean("AUTOCOMMIT"));
    m_scriptRunnerContext.putProperty("script.runner.node.url",
                                      m_worksheetContext.getFileURL());
    m_scriptRunnerContext.setEditorComponenet(editor);
    // Marks the context as running a script only when the action id is "Worksheet.RunScript".
    m_scriptRunnerContext.setIsRunScript("Worksheet.RunScript".equals(m_id));
    m_scriptRunnerContext.setNLSMap(DBConfig.getInstance().getNLSMap());
    // initialise the command count
    m_scriptRunnerContext.putProperty("current_cmd_count", 0);
    // property that affects scriptrunner if reinitOnExit should be done
    Boolean f = dbPrefs.getBoolean("REINIT_ON_EXIT");
    // The reinit property is set only when the preference exists; otherwise any value already in a
    // reused context is kept.
    if (f != null) {
      m_scriptRunnerContext.putProperty("script.runner.reinitOnExit", f);
    }
    // The Oracle home and the SQLPATH setting are captured here, when the task is constructed, and
    // stored in the context.
    m_scriptRunnerContext.putProperty("script.runner.oraclehomemainthread",
                                      oracle.dbtools.raptor.utils.TNSHelper.getOracleHome());
    m_scriptRunnerContext.putProperty("script.runner.sqlpathprovidermainthread",
                                      oracle.dbtools.raptor.utils.SQLPLUSUtil.getSqlpathProvider().getSQLPATHsetting());
    // Falls back to the IDE encoding only when the context has none, so a reused context keeps its
    // own encoding.
    if (m_scriptRunnerContext.getEncoding() == null) {
      m_scriptRunnerContext.setEncoding(oracle.ide.util.IdeUtil.getIdeEncoding());
    }

  }

  private void initConnection() {
    try {
      // On a DBException the error is logged and the loop below walks to the root cause. That
      // cause's message is shown in an error dialog on the event thread. Execution continues with
      // whatever m_connection held, null for a new task.
      m_connection = Connections.getInstance().getConnection(m_connectionName);
    } catch (final DBException e) {
      m_logger.log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
      Throwable th = e;
      while (true) {
        if (th.getCause() == null) {
          final Throwable thFinal = th;
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                MessageDialog.error(Ide.getMainWindow(), thFinal.getLocalizedMessage(), null, null);
              }
            });
          break;
        } else {
          th = th.getCause();
        }
      }
    }
    m_scriptRunnerContext.setCurrentConnection(m_connection);
    // The base connection is what the statement loop compares against after each command to detect
    // a closed or replaced connection.
    m_scriptRunnerContext.setBaseConnection(m_connection);
    // what the command line's CONNECT hands on: a command that works on a clone of the session's
    // connection (lb, which closes it) clones the worksheet's named connection
    final Properties info = Connections.getInstance().getConnectionInfo(m_connectionName);
    // Only keys present in the connection info are copied, so a connection without a saved
    // password yields properties holding just the user.
    if (info != null) {
      final Properties props = new Properties();
      for (String key : new String[] { "user", "password" }) {
        if (info.getProperty(key) != null) {
          props.setProperty(key, info.getProperty(key));
        }
      }
      m_scriptRunnerContext.putProperty(ScriptRunnerContext.CLI_CONN_URL, oracle.jdeveloper.db.DatabaseConnections.getURL(info));
      m_scriptRunnerContext.putProperty(ScriptRunnerContext.CLI_CONN_PROPS, props);
    }
    final ScriptRunnerContext rContext = getScriptRunnerContext();
    // Records whether the DBMS output pane is enabled for this connection as a Boolean context
    // property.
    if (DbmsOutputPane.getInstance(oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputDockableFactory.getDbmsDockable())
                      .isEnabled(m_connection))
      rContext.putProperty("script.runner.dbmsouputpane", Boolean.TRUE);
    else
      rContext.putProperty("script.runner.dbmsouputpane", Boolean.FALSE);

  }

  /**
   * Subclasses supply the first consumer of script output.
   */
  protected abstract IScriptConsumer getInitialConsumer();

  /**
   * Set the dbmsOutput dockable with the dbms output text...
   *
   * @param dbmsOutputText
   */
  protected void setDbmsOutputDockable(final String dbmsOutputText) {
    // Passes the context together with the text, so the pane can relate the output to this run.
    DbmsOutputPane.getInstance(oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputDockableFactory.getDbmsDockable()).setOutputResult(getScriptRunnerContext(),
                                                                                                                                         dbmsOutputText);
  }

  /**
   * Enables dbms output on the output pane if the pane has a current connection.
   */
  protected void enableDbmsOutput() {
    // Does nothing when the pane has no current connection, even if the context requested DBMS
    // output.
    final AbstractOutputPane pane =
      DbmsOutputPane.getInstance(oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputDockableFactory.getDbmsDockable());
    Connection currConn = pane.getCurrentConnection();
    if (currConn != null) {
      pane.enableOutput(getScriptRunnerContext());
    }
  }

  /**
   * Reads the context's current connection, which commands can change during the run, unlike
   * m_connection.
   */
  protected Connection getCurrentConnection() {
    return m_scriptRunnerContext.getCurrentConnection();
  }

  protected ScriptRunnerContext getScriptRunnerContext() {
    return m_scriptRunnerContext;
  }

  private void highLightThisStatement(final ISQLCommand cmd) {
    // The command's start and end lines are copied now and applied later on the event thread.
    SwingUtilities.invokeLater(new HighlightRunningStatement(cmd.getStartLine(), cmd.getEndLine()));
  }

  /**
   * Displays next statement that's processing - default caret position
   * to the start of the current statement, and highlight the statement.
   */
  private class HighlightRunningStatement implements Runnable {
    /**
     * A field initializer, so the editor component is read when the runnable is created, not when
     * it runs.
     */
    final BasicEditorPane bep = m_scriptRunnerContext.getEditorComponenet();
    int                   m_startLine;
    int                   m_endLine;

    public HighlightRunningStatement(final int startline, int endLine) {
      super();
      // The zero assignments are overwritten at once by the constructor arguments.
      m_startLine = 0;
      m_endLine = 0;
      m_startLine = startline;
      m_endLine = endLine;
    }

    public void run() {
      try {
        // The caret is set to the start line's offset; a negative value throws and the whole
        // update is skipped silently.
        bep.setCaretPosition(bep.getLineStartOffset(m_startLine));
        // only select when both lines are valid
        if (m_startLine >= 0 && m_endLine >= 0) {
          bep.select(bep.getLineStartOffset(m_startLine), bep.getLineEndOffset(m_endLine));
        }
        // Scrolls the editor so the caret at the statement start is visible; any exception in this
        // method is swallowed.
        bep.ensureCaretVisible();
      } catch (Exception ex) {
        //
      }
    }
  }


  /**
   * Captured by the worksheet constructor; null for tasks built by the other constructors.
   */
  public String getConnectionName() {
    return m_connectionName;
  }

  /**
   * Reports no query text for this task.
   */
  public String getQuery() {
    return "";
  }

  /**
   * Null unless the worksheet constructor was used.
   */
  protected WorksheetContext getWorksheetContext() {
    return m_worksheetContext;
  }
}
