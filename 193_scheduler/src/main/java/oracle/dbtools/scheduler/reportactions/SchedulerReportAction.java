/*
 * Offers a single shared grid context-menu item that runs a scheduler job. canShow and handleEvent
 * each rebuild the job from the currently selected row through getJob, so the item only appears,
 * and the run dialog only opens, when the grid knows its connection and the row has non-null OWNER
 * and JOB_NAME values. The job found is handed to a new NewJobRunAction, which opens the run
 * dialog.
 */
package oracle.dbtools.scheduler.reportactions;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobRunAction;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 * The scheduler's item of a grid's context menu: on a row that names a job (the grid's columns
 * OWNER and JOB_NAME, as the scheduler's reports list jobs), Run Job opens the job's run dialog.
 */
public final class SchedulerReportAction extends GridContextMenuItem {
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static SchedulerReportAction s_instance;

    private final IdeAction m_run = createAction(oracle.ide.Ide.findOrCreateCmdID("SchedulerReportAction.RUN_JOB"),
            SchedulerArb.getString("SCHEDULER_REPORT_RUN_JOB"), null);

    private SchedulerReportAction() {
    }

    /**
     * Synchronized so that two concurrent first calls still create only one instance.
     */
    public static synchronized SchedulerReportAction getInstance() {
        if (s_instance == null) {
            s_instance = new SchedulerReportAction();
        }
        return s_instance;
    }

    /** The job of the grid's selected row, or null when the row names none. */
    private DBObject getJob() {
        // Only a ResultSetTable can give a connection name, and a selected row of -1 means nothing
        // is selected.
        if (!(_table instanceof ResultSetTable) || _table.getSelectedRow() < 0) {
            return null;
        }
        String conn = ((ResultSetTable) _table).getConnectionName();
        String owner = null;
        String name = null;
        // Columns are matched by name, ignoring case; if a name occurs twice, the later column's
        // value wins. A null cell leaves its part null, which makes the result null.
        for (int c = 0; c < _table.getColumnCount(); c++) {
            Object v = _table.getValueAt(_table.getSelectedRow(), c);
            if ("OWNER".equalsIgnoreCase(_table.getColumnName(c))) {
                owner = v == null ? null : v.toString();
            } else if ("JOB_NAME".equalsIgnoreCase(_table.getColumnName(c))) {
                name = v == null ? null : v.toString();
            }
        }
        // The inner getURL addresses the owner's node of type SCHNewJob.TYPE on the named
        // connection, and the outer one appends the job name to it.
        return conn == null || owner == null || name == null ? null
                : new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, owner, SCHNewJob.TYPE), name));
    }

    @Override
    protected boolean canShow(ContextMenu menu) {
        return getJob() != null;
    }

    @Override
    protected void createAndShowMenu(ContextMenu menu) {
        menu.add(menu.createMenuItem(m_run));
    }

    public boolean handleEvent(IdeAction action, Context context) {
        // Any action other than the run action, or a row naming no job, returns false and leaves
        // the event unhandled.
        DBObject job = action == m_run ? getJob() : null;
        if (job == null) {
            return false;
        }
        NewJobRunAction run = new NewJobRunAction();
        run.setDBObject(job);
        run.launch();
        return true;
    }

    /**
     * Claims only the run action and does not change whether it is enabled.
     */
    public boolean update(IdeAction action, Context context) {
        return action == m_run;
    }
}
