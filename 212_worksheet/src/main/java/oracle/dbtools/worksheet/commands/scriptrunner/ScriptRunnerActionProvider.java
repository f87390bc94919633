/*
 * Runs the worksheet's two run actions, both shown on the tool bar and in the context menu. With
 * no selection, Run Statement parses the script to find the command on the caret's line. A grid
 * query opens in a results panel of its own, and no background task is started. Any other command
 * is stored on the shared context as the start of a statement run. Run Script, or any run with a
 * selection, clears those context settings. Both of those paths build a ScriptRunnerTask and
 * return it wrapped, with its output panel's task listener when there is one.
 */
package oracle.dbtools.worksheet.commands.scriptrunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.worksheet.AbstractWorksheetTaskResultPanel;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.StatementRunnerResultsPanel;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.commands.scriptrunner.extension.ScriptRunnerHook;
import oracle.dbtools.worksheet.commands.scriptrunner.task.ScriptRunnerTask;
import oracle.dbtools.worksheet.scriptparser.api.IScriptParser;
import oracle.dbtools.worksheet.utils.TextBufferReader;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The worksheet's Run Statement and Run Script. Run Statement runs the statement at the caret: a
 * query fills a grid in its own result tab, any other statement writes to the script output.
 * Run Script runs the whole script (or the selection) and shows what it writes in the script
 * output.
 */
public class ScriptRunnerActionProvider implements ActionProvider<Void> {
  public static final String RUN_STATEMENT = "Worksheet.RunStatement"; //$NON-NLS-1$
  public static final String RUN_SCRIPT = "Worksheet.RunScript"; //$NON-NLS-1$

  /**
   * Both actions sit in tool bar section 0. Their priorities, 1 and 2, put Run Statement before
   * Run Script, because the worksheet sorts by section and then by priority.
   */
  private final WorksheetAction[] m_actions = {
    WorksheetAction.createWorksheetAction(RUN_STATEMENT, WorksheetAction.ActionType.BOTH, 0, 1),
    WorksheetAction.createWorksheetAction(RUN_SCRIPT, WorksheetAction.ActionType.BOTH, 0, 2) };

  public int getActionsCount() {
    return m_actions.length;
  }

  public WorksheetAction getActionAt(int index) {
    return m_actions[index];
  }

  public int getPanelCount() {
    return 0;
  }

  public WorksheetResultPanel getPanelAt(int index) {
    return null;
  }

  /**
   * Both actions follow the same rule: there must be an editor, its text must not be empty, and no
   * other task may be running. The wrapper marks the context busy while its task runs.
   */
  public boolean checkActionEnabled(String actionName, WorksheetContext context) {
    return context.getEditor() != null && context.getEditor().getDocument().getLength() > 0 && !context.isBusy();
  }

  public WorksheetTaskWrapper<Void> doAction(String actionName, WorksheetContext context) {
    BasicEditorPane editor = context.getEditor();
    // A selection is a non-empty range. When there is one, Run Statement falls through to the same
    // script path as Run Script.
    boolean selection = editor.getSelectionEnd() > editor.getSelectionStart();
    if (RUN_STATEMENT.equals(actionName) && !selection) {
      ISQLCommand cmd = statementAtCaret(context);
      // There is no command on the caret's line, so there is nothing to run and no task is made.
      if (cmd == null) {
        return null;
      }
      // A query gets its grid panel shown and opened at once. Null is returned because no wrapped
      // task is started here.
      if (cmd.getResultsType() == SQLCommand.StmtResultType.G_R_QUERY) {
        StatementRunnerResultsPanel panel;
        try {
          panel = new StatementRunnerResultsPanel(RUN_STATEMENT, context, cmd);
        } catch (CancellationException e) {
          return null; // the user cancelled the bind values
        }
        context.getCallback().showResultPanel(panel);
        panel.open();
        return null;
      }
      // Any other statement goes to the script runner, marked on the context as a statement run
      // that starts at cmd.
      context.setStatementRunner(true);
      context.setStartCommand(cmd);
    } else {
      // These settings live on the shared context, so every run sets them. This branch sets them
      // to the script defaults.
      context.setStatementRunner(false);
      context.setStartCommand(null);
    }
    // The task id and label follow the action. Run Script gets RUN_SCRIPT and its own label.
    // Anything else, including Run Statement with a selection, gets RUN_STATEMENT and the run
    // label. A new ConsumerManager with no tab listener gives the run its own output panel.
    ScriptRunnerTask task = new ScriptRunnerTask(context, new ConsumerManager(context, null), RUN_SCRIPT.equals(actionName)
        ? RUN_SCRIPT : RUN_STATEMENT, IRaptorTaskRunMode.TASKVIEWER, WorksheetResources.getString(
        RUN_SCRIPT.equals(actionName) ? WorksheetResources.RUN_SCRIPT : WorksheetResources.RUN_LABEL));
    List<IRaptorTaskListener> listeners = new ArrayList<IRaptorTaskListener>();
    // Only an AbstractWorksheetTaskResultPanel offers a task listener for following the task's
    // progress. With any other panel the listener list stays empty.
    WorksheetResultPanel panel = task.getOutputPanel();
    if (panel instanceof AbstractWorksheetTaskResultPanel) {
      listeners.add(((AbstractWorksheetTaskResultPanel) panel).getTaskListener());
    }
    // No UI listeners and no viewers are given here, so the wrapper shows the task's progress in
    // the context's task viewer.
    return new WorksheetTaskWrapper<Void>(task, listeners, null, context);
  }

  /** The command at the caret's line, or null. */
  private static ISQLCommand statementAtCaret(WorksheetContext context) {
    BasicEditorPane editor = context.getEditor();
    // The parser reads the editor's text buffer directly, which needs the document to be a
    // BasicDocument. The caret offset is turned into a line number, and the parser maps that line
    // to a command.
    IScriptParser parser = ScriptRunnerHook.getScriptParser(context.getScriptRunnerContext(), new TextBufferReader(
        ((BasicDocument) editor.getDocument()).getTextBuffer()));
    return parser.getCommandAtCursorPos(editor.getLineFromOffset(editor.getCaretPosition()));
  }
}
