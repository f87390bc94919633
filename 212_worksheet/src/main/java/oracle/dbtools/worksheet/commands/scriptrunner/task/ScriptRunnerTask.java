package oracle.dbtools.worksheet.commands.scriptrunner.task;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.logging.Level;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.WorksheetTaskResultPanel;
import oracle.dbtools.worksheet.commands.scriptrunner.ConsumerManager;
import oracle.dbtools.worksheet.commands.scriptrunner.api.IScriptConsumer;

/**
 * Runs a worksheet's script (or only the statement at the caret, for a statement runner) through
 * the script runner; what the script writes goes through a pipe to the worksheet's script output
 * panel. The run is kept in the SQL history.
 */
public class ScriptRunnerTask extends DBCommandRunnerTask {
  private IScriptConsumer m_consumer;
  private BufferedOutputStream m_out;
  private ConsumerManagerTask m_reader;
  private ScriptRunner m_runner;

  public ScriptRunnerTask(WorksheetContext context, ConsumerManager consumerManager, String id,
                          IRaptorTaskRunMode runMode, String name) {
    super(context, consumerManager, id, runMode, name);
  }

  @Override
  protected IScriptConsumer getInitialConsumer() {
    if (m_consumer == null) {
      m_consumer = getConsumerManager().createConsumer(WorksheetResources.getString(WorksheetResources.SCRIPT_OUTPUT));
    }
    return m_consumer;
  }

  /** The panel the run's output shows in. */
  public WorksheetTaskResultPanel getOutputPanel() {
    return getInitialConsumer().getPanel();
  }

  /** Shows the output panel, and starts the reader that hands the output to it. */
  @Override
  protected void beforeLoopProcessing() {
    IScriptConsumer consumer = getInitialConsumer();
    if (getWorksheetContext().getCallback() != null) {
      getWorksheetContext().getCallback().showResultPanel(consumer.getPanel());
    }
    try {
      PipedInputStream in = new PipedInputStream(64 * 1024);
      m_out = new BufferedOutputStream(new PipedOutputStream(in));
      m_reader = new ConsumerManagerTask(in, consumer, getScriptRunnerContext());
      m_reader.start();
    } catch (IOException e) {
      m_logger.log(Level.SEVERE, e.getMessage(), e);
    }
    // the script output shows every row a query gives, as the command line does
    ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
    ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
    m_runner = new ScriptRunner(getCurrentConnection(), m_out, getScriptRunnerContext());
    // the script's start, for the listeners of the whole script (the DBMS output window's turns the output's watch on)
    CommandRegistry.fireBeginScriptListeners(getCurrentConnection(), getScriptRunnerContext());
  }

  @Override
  protected void tailoredRunCommand(ISQLCommand cmd, boolean firstConsumer, boolean more, int cmdCount) {
    try {
      m_runner.setConn(getCurrentConnection());
      m_runner.run(cmd);
      m_out.flush();
    } catch (IOException e) {
      m_logger.log(Level.SEVERE, e.getMessage(), e);
    }
    rememberHistory(cmd);
  }

  /** Ends the script and its output (the reader then tells the panel) and keeps the run in the history. */
  @Override
  protected void afterLoopProcessing() {
    CommandRegistry.fireEndScriptListeners(getCurrentConnection(), getScriptRunnerContext());
    closeThePipeStream(m_out);
    if (m_reader != null) {
      try {
        m_reader.join(10000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    saveHistory();
  }

  /**
   * With no selection a script run runs every statement; a statement run runs the statement it
   * was started on.
   */
  @Override
  protected void handleNoSelection(CommandRunnerScope scope) {
    if (getWorksheetContext().isStatementRunner() && getWorksheetContext().getStartCommand() != null) {
      beforeLoopProcessing();
      runCommand(getWorksheetContext().getStartCommand(), true, false, 1);
      afterLoopProcessing();
    } else {
      loopThroughAllStatements();
    }
  }

  @Override
  protected void cleanup() {
  }
}
