/*
 * Supplies the worksheet's Autotrace and Explain Plan actions and decides when they are enabled.
 * checkActionEnabled requires a connection whose driver has an autotrace model, which for
 * Autotrace must also be the Oracle JDBC driver, plus a non-empty editor. For the DBMS_XPLAN entry
 * it also computes the SQL ID of the valid statement at the caret and relabels the three V$SQL
 * child menu actions with it. doAction either inserts a DBMS_XPLAN.DISPLAY_CURSOR query for that
 * SQL ID or wraps a new AutotraceAction or ExplainPlanAction, with its AutotracePanel and
 * listener, in a WorksheetTaskWrapper. The sqlId field carries the computed id from
 * updateChildMenuEntries to doAction.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.SqlId;
import oracle.dbtools.util.SqlLocator;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetFeatures;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

public class AutotraceActionProvider implements ActionProvider<java.lang.Void> {

	/**
	 * Compared with the connection's "driver" property in isOracle.
	 */
	static final String oracleDriver = "oracle.jdbc.OracleDriver";
	public static final String AUTOTRACE_CMD_ID = "Worksheet.Autotrace";
	public static final String EXPLAINPLAN_CMD_ID = "Worksheet.Explainplan";
	private WorksheetAction autotraceAction = WorksheetAction.createWorksheetAction(
			AUTOTRACE_CMD_ID, WorksheetAction.ActionType.BOTH, 0, -10.0);
	/**
	 * Appending 0, 1 or 2 gives the child ids listed in IDs; doAction treats any id starting with
	 * this prefix as an explain request.
	 */
	static final String actionPrefix = "Worksheet.VSQL_Child";
	private static final String xPlanAction = "Worksheet.DBMS_XPLAN";

	/**
	 * All these ids are grouped under the single explain action created below.
	 */
	private static final String[] IDs = { 
		EXPLAINPLAN_CMD_ID
		,
		"Worksheet.VSQL_Child0"
		,
		"Worksheet.VSQL_Child1"
		,
		"Worksheet.VSQL_Child2"
		,
		xPlanAction
	};

	private WorksheetAction explainAction = WorksheetAction.createWorksheetAction(IDs, EXPLAINPLAN_CMD_ID,
			WorksheetAction.ActionType.BOTH, 0, -10.0);

	/**
	 * Autotrace additionally needs the Oracle JDBC driver, while explain ids only need a driver
	 * with an autotrace model.
	 */
	public static boolean canExplainAutotrace(String id, String connectionName) throws DBException, SQLException{
		if (AUTOTRACE_CMD_ID.equals(id) && !isOracle(connectionName)) {
			return false;
		}
		return isRegistered(connectionName);
	}
	
	/**
	 * A connection counts as registered only when its driver's worksheet features provide an
	 * autotrace model constructor; unknown connections or a missing driver property give false.
	 */
	private static boolean isRegistered(String connectionName) {
		Properties properties = Connections.getInstance().getConnectionInfo(connectionName);
		if (properties == null) {
			return false;
		}
		
		String driverName = properties.getProperty("driver"); //$NON-NLS-1$
		if (driverName != null) {
			WorksheetFeatures features = WorksheetFeatures.getFeatures(driverName);
			if (features.getAutotraceModelConstructor() != null) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isOracle(String connectionName) {
		Properties properties = Connections.getInstance().getConnectionInfo(connectionName);
		if (properties == null) {
			return false;
		}
		return oracleDriver.equals(properties.getProperty("driver")); //$NON-NLS-1$
	}

	@Override
	public boolean checkActionEnabled(String id, WorksheetContext context) {
		boolean canExplainAutotrace = false;
		// Any failure while checking the connection leaves the action disabled.
		try {
			canExplainAutotrace = canExplainAutotrace(id, context.getConnectionName());
		}
		catch(Exception e) {}
		
		if (!canExplainAutotrace) {
			return false;
		}

		/* If the editor is empty
		 * Then disable actions
		 * else enable
		 */
		if (0== ((BasicDocument)context.getEditor().getDocument()).getLength()){
			return false;
		}

		// The child menu labels are refreshed each time the DBMS_XPLAN entry's enabled state is
		// checked.
		if (xPlanAction.equals(id)) {
			updateChildMenuEntries(context);
		}

		return true;
	}

	/**
	 * Any failure is ignored, leaving sqlId and the labels as they were.
	 */
	private void updateChildMenuEntries(WorksheetContext context)  {
		try {			
			String stmt = getValidSqlStatementAtCursor(context);
			if (stmt != null) {
				Connection connection = Connections.getInstance().getConnection(context.getConnectionName(), false);
				if (connection != null) {
					calculateSqlId(stmt, connection);
				}
			}
		}
		catch (Throwable e) {
			Logger.ignore(getClass(),e);
		}
	}

	
	/**
	 * Returns null for non-Oracle connections, when no statement is found at the caret, or when
	 * the statement fails the query syntax check.
	 */
	private String getValidSqlStatementAtCursor(WorksheetContext context) {
		String stmt = null;
		String connectionName = context.getConnectionName();
		if (connectionName != null && Connections.getInstance().isOracle(connectionName)) {
			String text = context.getParser().text;
			stmt = SqlLocator.extractStmt(context.getEditor().getCaretPosition(), text, null);
			if (stmt != null) {
				if (SyntaxError.checkSQLQuerySyntax(stmt) != null) { //Invalid sql => ignore it
					stmt = null;
				}
			}
		}
		
		return stmt;
	}

	/**
	 * Sets the shared sqlId field and relabels the menu entries for child numbers 0 to 2.
	 */
	private void calculateSqlId(String stmt, Connection connection) throws Exception {
		sqlId = SqlId.stmt2sqlid(stmt, ((OracleNLSProvider)NLSProvider.getProvider(connection)).getDBCharset());
		for (int child=0; child<3; child++) {
			vSQLmenus(child, sqlId);		
		}
	}
	
	private String sqlId;
	
	private void vSQLmenus(int child, String sqlId) {
		IdeAction action = IdeAction.find(actionPrefix+child);
		action.putValue("Name", menuLabel(child, sqlId, true));
	}

	/**
	 * For example, sqlId "abc" and child 1 without HTML give "V$SQL_PLAN.SQL_ID=abc,
	 * V$SQL_PLAN.CHILD_NUMBER=1"; a null sqlId gives only the child number part.
	 */
	private String menuLabel(int child, String sqlId, boolean doHTML) {
		String labelText = null;
		if (sqlId != null) {
			if (doHTML) {
				labelText = "<html>V$SQL_PLAN.SQL_ID=<font color=blue>" + sqlId + "</font>, V$SQL_PLAN.CHILD_NUMBER=<font color=blue>" + child + "</font>";
			}
			else {
				labelText = "V$SQL_PLAN.SQL_ID=" + sqlId + ", V$SQL_PLAN.CHILD_NUMBER="+ child;
			}
		}
		else {
			labelText = "V$SQL_PLAN.CHILD_NUMBER="+child;
		}
		return labelText;
	}
	
	@Override
	public WorksheetTaskWrapper<java.lang.Void> doAction(String id, WorksheetContext context) {
	// Inserts a DBMS_XPLAN.DISPLAY_CURSOR query after the current statement, using the SQL ID
	// computed for the statement at the caret; nothing is inserted if none can be computed.
	if (xPlanAction.equals(id)) { //no afinity, bad hack
		// Cleared first so that an id left from an earlier enable check is never inserted.
		sqlId = null;
		updateChildMenuEntries(context);
		if (sqlId == null) {
			return null;
		}
		BasicEditorPane ds = context.getEditor();
		String currentSqlInEditor = context.getParser().text;
		long range = SqlLocator.locate(ds.getCaretPosition(), currentSqlInEditor, true);
		int index = Service.lY(range);
		try {
			ds.insertString(index, "\n\nselect * from table(dbms_xplan.display_cursor(sql_id=>'"+sqlId+"', format=>'ALLSTATS LAST'));\n" , null);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return null;
	}
		
		AutotracePanel autoTracePanel = null;
		AnalyzeAction worker = null;
		// Autotrace is checked first; the explain ids and every child id use ExplainPlanAction,
		// and any other id gets no task.
		boolean isExplain = EXPLAINPLAN_CMD_ID.equals(id) || id.startsWith(actionPrefix);
		if (AUTOTRACE_CMD_ID.equals(id)) {
			worker = new AutotraceAction(id, context);
		} else if (isExplain) {
			worker = new ExplainPlanAction(id, context);
		} else {
			return null;
		}
		// The panel is created in explain mode for explain ids. Its listener is registered on the
		// task descriptor and is also handed to the wrapper.
		autoTracePanel = new AutotracePanel(id, isExplain, context);
		worker.setAutoTracePanel(autoTracePanel);
		List<IRaptorTaskListener> listeners = new ArrayList<IRaptorTaskListener>();
		listeners.add(autoTracePanel.new ResultsPanelTaskListener());
		for (IRaptorTaskListener listener : listeners) {
			worker.getDescriptor().addListener(listener);
        }
		return worker != null ? new WorksheetTaskWrapper<Void>(worker, listeners, Collections.emptyList(), context) : null;
	}

	@Override
	public WorksheetAction getActionAt(int index) {
		// Index 0 is the explain action and any other index the autotrace action, matching the
		// count of 2.
		switch (index) {
		case 0: return explainAction;
		default: return autotraceAction;
		}
	}

	@Override
	public int getActionsCount() {
		return 2;
	}
	
	@Override
	public WorksheetResultPanel getPanelAt(int index) {
		return null;
	}

	@Override
	public int getPanelCount() {
		return 0;
	}

	
}
