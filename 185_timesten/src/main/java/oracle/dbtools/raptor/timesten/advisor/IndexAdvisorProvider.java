/*
 * Puts the TimesTen index advisor into the worksheet as an action. checkActionEnabled gates the
 * action, and getActionAt chooses between the TimesTen action and an Oracle context-menu action.
 * doAction first shows a table-statistics warning, then runs IndexAdvisorConfiguration, which
 * calls this class's setters to fill the capture mode, level, hints flag and hints. It then builds
 * an IndexAdvisorTask from those fields and wraps it, together with a listener on a new
 * WorksheetIndexAdvisorPanel, in a WorksheetTaskWrapper. The fields must be written by the dialog
 * before doAction reads them.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.connection.TimesTenConnectionCreator;
import oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;

public class IndexAdvisorProvider implements ActionProvider<Boolean> {
	private int theCaptureMode;
	private int theCaptureLevel;
	private boolean theIncludeOlapOptimizerHintsFlag;
	private String hints;
	private static Logger LOGGER = Logger.getLogger(IndexAdvisorProvider.class.getPackage().getName());

	public boolean isTheIncludeOlapOptimizerHintsFlag() {
		return this.theIncludeOlapOptimizerHintsFlag;
	}

	public void setTheIncludeOlapOptimizerHintsFlag(boolean theIncludeOlapOptimizerHintsFlag) {
		this.theIncludeOlapOptimizerHintsFlag = theIncludeOlapOptimizerHintsFlag;
	}

	public void setHints(String hints) {
		this.hints = hints;
	}

	public String getHins() {
		return this.hints;
	}

	private final Connections _connections = Connections.getInstance();

	public static final String SQLTUNINGADVISOR_CMD_ID = "Worksheet.TimesTenIndexAdvisor";
	public static final String SQLTUNINGRDBMS_CMD_ID = "Worksheet.Oracle";
	private WorksheetAction sqlTuningAdvisorAction = WorksheetAction.createWorksheetAction("Worksheet.TimesTenIndexAdvisor",
			WorksheetAction.ActionType.BOTH, 3, -10.0D);
	private WorksheetAction sqlTuningRDBMSaction = WorksheetAction.createWorksheetAction("Worksheet.Oracle",
			WorksheetAction.ActionType.CONTEXT_MENU_ONLY, 3, -10.0D);

	public int getActionsCount() {
		return 1;
	}

	/**
	 * The index is ignored. The TimesTen action is returned when the active connection is TimesTen
	 * or the static IS_TIMESTEN flag is set.
	 */
	public WorksheetAction getActionAt(int index) {

		boolean isTimesTen = (Connections.getInstance().isTimesTen(Connections.getActiveConnectionName()))
				|| TimesTenConnectionCreator.IS_TIMESTEN;

		if (!(isTimesTen)) {
			return this.sqlTuningRDBMSaction;
		}
		// The static flag is cleared after it has been used, so it forces the TimesTen action for
		// a single call only.
		TimesTenConnectionCreator.IS_TIMESTEN = false;

		return this.sqlTuningAdvisorAction;
	}

	public int getPanelCount() {
		return 0;
	}

	public WorksheetResultPanel getPanelAt(int index) {
		return null;
	}

	/**
	 * Returns null for any other command ID, when the statistics warning answer is not 1, or when
	 * the configuration dialog is cancelled.
	 */
	public WorksheetTaskWrapper<Boolean> doAction(String commandID, WorksheetContext context) {
		if (!("Worksheet.TimesTenIndexAdvisor".equals(commandID))) {
			return null;
		}
		try {
			Connection connection = Connections.getInstance().getConnection(context.getConnectionName());
			TableStatistics tableStatistics = new TableStatistics(connection, Ide.getMainWindow());
			int selected = tableStatistics.displayWarning();
			if (selected != 1)
				return null;
		} catch (DBException e) {
			LOGGER.log(Level.SEVERE, "Error on database", e);
		}

		// launch writes the user's choices back into this provider through its setters, so the
		// fields passed to the task below come from the dialog.
		IndexAdvisorConfiguration dialog = new IndexAdvisorConfiguration(this);
		boolean launch = dialog.launch();
		if (!(launch)) {
			return null;
		}
		WorksheetIndexAdvisorPanel panel2 = new WorksheetIndexAdvisorPanel(commandID, context);
		IndexAdvisorTask myTask = new IndexAdvisorTask(commandID, context, this.theCaptureLevel, this.theCaptureMode,
				this.theIncludeOlapOptimizerHintsFlag, this.hints);
		myTask.setIndexAdvisorPanel(panel2);
		List taskListeners = new ArrayList();
		// The listener is an inner class instance bound to panel2, so the task's events update
		// that specific result panel.
		taskListeners.add(panel2.new IndexAdvisorTaskListner());
		WorksheetTaskWrapper<Boolean> taskWrapper = new WorksheetTaskWrapper(myTask, taskListeners,
				Collections.emptyList(), context);

		return taskWrapper;
	}

	public void setCaptureMode(int theCaptureMode) {
		this.theCaptureMode = theCaptureMode;
	}

	public void setCaptureLevel(int theCaptureLevel) {
		this.theCaptureLevel = theCaptureLevel;
	}

	/**
	 * The action is enabled only when the worksheet is idle, its document is not empty, and it has
	 * a named connection that is both TimesTen and open. Any exception disables it.
	 */
	public boolean checkActionEnabled(String commandID, WorksheetContext context) {
		if (context.isBusy()) {
			return false;
		}
		BasicDocument document = (BasicDocument) context.getEditor().getDocument();

		try {
			if (document.getLength() <= 0)
				return false;
			String connectionName = context.getConnectionName();
			if (connectionName == null)
				return false;
			if (!(this._connections.isTimesTen(connectionName))) {
				return false;
			}
			return (this._connections.isConnectionOpen(connectionName));
		} catch (Exception e) {
			// any failure leaves the action disabled
		}
		return false;
	}
}
