/*
 * Serves as the base for a cancellable, non-pausable background task that works on the worksheet's
 * current SQL. extractSql records the caret and selection and picks the statement to analyse. init
 * opens the worksheet's named connection, and showResultPanel shows and opens the AutotracePanel.
 * resetCursor later restores the caret and selection recorded by extractSql, so extractSql must
 * run first for it to restore real positions.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.sql.Connection;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.SqlLocator;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.utils.CursorUI;
import oracle.ide.help.HelpSystem;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

abstract class AnalyzeAction extends RaptorTask<Void> {
	protected WorksheetContext ctx;
	/**
	 * Set by extractSql and read back by resetCursor.
	 */
	int cursorPosition = 0;
	/**
	 * If <code>selectionStart</code> and <code>selectionEnd</code> is
	 * different, there is a selection.
	 */
	int selectionStart = 0, selectionEnd = 0;

	public AnalyzeAction(String id, String displayName, WorksheetContext _ctx) {
		super(id, true, IRaptorTaskRunMode.TASKVIEWER);
		ctx = _ctx;
		this.setPausable(false);
		this.setCancellable(true);
	}

	protected Connection conn;

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	protected AutotracePanel autoTracePanel = null;

	public AutotracePanel getAutoTracePanel() {
		return this.autoTracePanel;
	}

	/**
	 * Also hands the worksheet context to the panel, so the panel must be set before
	 * showResultPanel runs.
	 */
	public void setAutoTracePanel(AutotracePanel m_explainPlanPanel) {
		this.autoTracePanel = m_explainPlanPanel;
		this.autoTracePanel.setContext(ctx);
	};

	public String extractSql(String command) {
		cursorPosition = ctx.getEditor().getCaretPosition();
		selectionStart = ctx.getEditor().getSelectionStart();
		selectionEnd = ctx.getEditor().getSelectionEnd();
		// if there is a selection, we will get the plan of the
		// statements in the selection. If we don't have a selection,
		// we will get the plan of the statement surrounding the
		// caret position.
		if (selectionStart + 10 < selectionEnd) {
			// choose part of statement on location
			try {
				return SqlLocator.extractStmt(-1, ctx.getEditor().getText(
						selectionStart, selectionEnd - selectionStart), command);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		// This path is also taken when reading the selection throws BadLocationException.
		String sql = ctx.getParser().text;
		return SqlLocator.extractStmt(cursorPosition, sql, command);
	}

	/**
	 * Returns the 1-based line and column of the selection start.
	 */
	public int[] getSelectionLineColumn() {
		int location = ctx.getEditor().getSelectionStart();
		LineMap m = ((BasicDocument) ctx.getEditor().getDocument())
				.getLineMap();
		int line = m.getLineFromOffset(location) + 1;
		int column = location - m.getLineStartOffset(line - 1) + 1;

		return (new int[]{
					line, column
				});
	}

	protected boolean init() {
		try {
			// Replaces any connection passed to setConnection with the worksheet's named
			// connection; the method returns false if that lookup throws DBException.
			conn = Connections.getInstance().getConnection(
					ctx.getConnectionName());
		} catch (DBException e1) {
    		return false;
		}
		return true;
	}

	protected void showResultPanel() {
		// Does nothing when there is no context.
		if (ctx != null) {
			HelpSystem.getHelpSystem().registerTopic(autoTracePanel,
					"f1_explainplan_html"); //$NON-NLS-1$

			ctx.getCallback().showResultPanel(autoTracePanel);
			autoTracePanel.open();
		}
	}

	void resetCursor() {
		BasicEditorPane ed = ctx.getEditor();
		// Passes true for the selection flag only when extractSql recorded a start and end that
		// differ.
		SwingUtilities.invokeLater(new CursorUI(
				 cursorPosition, selectionStart != selectionEnd, selectionStart, selectionEnd, ed));
	}

}
