/*
 * Holds the shared steps of a cancellable, non-pausable tuning task shown in the task viewer.
 * Subclasses call init to get the worksheet's connection by name, extractSql to pick the
 * statements to tune, showResultPanel to show the advisor panel, and resetCursor to give the
 * editor back its caret and selection. extractSql and checkForSingleOrMultipleSqlStatements both
 * record the editor's selection in fields that selectedStatements then reads, so one of them must
 * run before it.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.SqlLocator;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.utils.CursorUI;
import oracle.ide.help.HelpSystem;
import oracle.javatools.db.DBException;

/**
 * Base task of the SQL tuning advisor run from the worksheet: the statements to tune (those of
 * the selection, or the one at the caret), the connection, and the result panel.
 */
public abstract class SqlTuningAnalyzeAction extends RaptorTask<Boolean> {
	protected WorksheetContext ctx;
	protected Connection conn;
	protected SqlTuningAdvisorPanel sqlTuningAdvisorPanel;
	/**
	 * Caret and selection offsets recorded from the editor, later used by resetCursor to restore
	 * the editor's state.
	 */
	int cursorPosition = 0;
	int selectionStart = 0, selectionEnd = 0;

	public SqlTuningAnalyzeAction(String id, String displayName, WorksheetContext context) {
		super(id, true, IRaptorTaskRunMode.TASKVIEWER);
		ctx = context;
		setPausable(false);
		setCancellable(true);
	}

	public void setSqlTuningAdvisorPanel(SqlTuningAdvisorPanel panel) {
		sqlTuningAdvisorPanel = panel;
		sqlTuningAdvisorPanel.setContext(ctx);
	}

	/** The SQL statements of the selection, if there is one, else the statement at the caret. */
	public String[] extractSql(String command) {
		cursorPosition = ctx.getEditor().getCaretPosition();
		selectionStart = ctx.getEditor().getSelectionStart();
		selectionEnd = ctx.getEditor().getSelectionEnd();
		// A selection counts only if it spans more than 10 characters: a selection from 5 to 15 is
		// exactly ten, so it falls back to the statement at the caret. An empty parse result also
		// falls back.
		if (selectionStart + 10 < selectionEnd) {
			List<String> sqls = selectedStatements();
			if (!sqls.isEmpty()) {
				return sqls.toArray(new String[sqls.size()]);
			}
		}
		return new String[] { SqlLocator.extractStmt(cursorPosition, ctx.getEditor().getText(), command) };
	}

	/** Whether the selection holds more than one statement (they are tuned as a SQL tuning set). */
	public boolean checkForSingleOrMultipleSqlStatements() {
		selectionStart = ctx.getEditor().getSelectionStart();
		selectionEnd = ctx.getEditor().getSelectionEnd();
		// The length test short-circuits, so a tiny selection is never parsed. A selection holding
		// one statement returns false.
		return selectionStart + 10 < selectionEnd && selectedStatements().size() > 1;
	}

	private List<String> selectedStatements() {
		List<String> sqls = new ArrayList<String>();
		try {
			ScriptParser parser = new ScriptParser(ctx.getEditor().getText(selectionStart, selectionEnd - selectionStart));
			parser.parse();
			for (ISQLCommand cmd : parser.getSqlStatements()) {
				// Only G_C_SQL commands with non-blank text are kept, trimmed; every other kind of
				// command in the selection is dropped.
				if (cmd.getStmtClass() == SQLCommand.StmtType.G_C_SQL && cmd.getSql().trim().length() > 0) {
					sqls.add(cmd.getSql().trim());
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return sqls;
	}

	/**
	 * Returns false if the named connection cannot be obtained, leaving conn as it was.
	 */
	protected boolean init() {
		try {
			conn = Connections.getInstance().getConnection(ctx.getConnectionName());
		} catch (DBException e) {
			return false;
		}
		return true;
	}

	protected void showResultPanel() {
		if (ctx != null) {
			// setSqlTuningAdvisorPanel must have run first; the panel's help topic is registered
			// before the panel is shown.
			HelpSystem.getHelpSystem().registerTopic(sqlTuningAdvisorPanel, "f1_sqltuningadvisor_html"); //$NON-NLS-1$
			ctx.getCallback().showResultPanel(sqlTuningAdvisorPanel);
		}
	}

	void resetCursor() {
		// Posted to the event thread. The selection is restored only when its start and end
		// differ. The check method updates the selection fields but not cursorPosition.
		SwingUtilities.invokeLater(new CursorUI(cursorPosition, selectionStart != selectionEnd, selectionStart, selectionEnd, ctx.getEditor()));
	}
}
