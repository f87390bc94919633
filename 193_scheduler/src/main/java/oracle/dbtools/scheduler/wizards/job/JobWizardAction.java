/*
 * Job-creation wizard built on AbstractWizardAction, whose model wraps a NewJobModel filled with
 * new-job defaults and whose steps depend on database features the model reports. On finish it
 * runs the model's script processing in a RaptorTask and reads the outcome, keeping the wizard
 * open on failure. ListTask supplies the OWNER.JOB_NAME snapshots that the base `launch` compares
 * to find jobs added or dropped.
 */
package oracle.dbtools.scheduler.wizards.job;

import java.awt.Dimension;
import java.awt.Image;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobModel;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.wizards.AbstractWizardAction;
import oracle.dbtools.rdfgraph.wizards.TaskResult;
import oracle.ide.Ide;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;

public class JobWizardAction extends AbstractWizardAction<JobWizardModel> {

    @Override
    public boolean useBigSize() {
        return true;
    }

    /**
     * Preferred dialog size, applied because `useBigSize` returns true.
     */
    private Dimension _bigSize = new Dimension(900, 600);
    @Override
    protected Dimension getBigSize() {
        return _bigSize;
    }

    @Override
    protected boolean runDialog(JDialog dlg) {
        getModel().setDialog(dlg);
        return super.runDialog(dlg);
    }

    @Override
    public String getTitle() {
        return SchedulerArb.getString("JOB_WIZ_TITLE");
    }

    @Override
    protected Image getImage() {
        return SchedulerArb.getImage("JOB_WIZ_IMAGE");
    }

    @Override
    protected Image getLogoImage() {
        return SchedulerArb.getImage("JOB_WIZ_LOGO");
    }

    @Override
    protected FSMBuilder createFSMBuilder() {
        FSMBuilder ret = new FSMBuilder();
        List<Step> steps = new ArrayList<Step>();
        List<Object> states = new ArrayList<Object>();

        states.add("DETAILS");
        steps.add(new Step(SchedulerArb.getString("JOB_WIZ_DETAILS_PAGE_TITLE"), JobDetailsWizardPanel.class,
                           "f1_job_details_html"));

        // use only for full featured 11g or higher (not on XE or pre 11)
        if (getModel().getJobModel().FeatureMin111() && !getModel().getJobModel().FeatureisXE()) {
            states.add("DESTINATION");
            steps.add(new Step(SchedulerArb.getString("JOB_WIZ_DESTINATION_PAGE_TITLE"), JobDestinationWizardPanel.class,
                               "f1_job_destination_html"));
        }
        
        states.add("ARGUMENTS");
        steps.add(new Step(SchedulerArb.getString("JOB_WIZ_ARGUMENTS_PAGE_TITLE"), JobArgumentsWizardPanel.class,
                           "f1_job_arguments_html"));

        if (getModel().getJobModel().FeatureMin112()) {
            states.add("NOTIFICATION");
            steps.add(new Step(SchedulerArb.getString("JOB_WIZ_NOTIFICATION_PAGE_TITLE"), JobNotificationWizardPanel.class,
                               "f1_job_notification_html"));
        }
        
        states.add("PROPERTIES");
        steps.add(new Step(SchedulerArb.getString("JOB_WIZ_PROPERTIES_PAGE_TITLE"), JobPropertiesWizardPanel.class,
                           "f1_job_properties_html"));
        states.add("SUMMARY");
        steps.add(new Step(SchedulerArb.getString("JOB_WIZ_SUMMARY_PAGE_TITLE"), JobSummaryWizardPanel.class,
                           "f1_job_summary_html"));

        // Chains the states in list order: the start state shows `steps[0]` and leads to
        // `states[1]`, each state i leads to state i+1, and the last state is final. When neither
        // feature check passes, the four states DETAILS, ARGUMENTS, PROPERTIES and SUMMARY chain
        // DETAILS to ARGUMENTS to PROPERTIES to SUMMARY, with SUMMARY final. The lists always hold
        // at least four entries, so i+1 stays in range.
        int i = 0;
        ret.newStartState(steps.get(i), states.get(i + 1));
        for (; i < steps.size() - 1; i++) {
            ret.newState(states.get(i), steps.get(i), states.get(i + 1));
        }
        ret.newFinalState(states.get(i), steps.get(i));
        return ret;
    }

    @Override
    protected JobWizardModel createModel() {
        // Defaults come from a NewJobModel in CREATE_NEW mode for the context object;
        // `setNewJobInformation` runs before the wizard model wraps it.
        NewJobModel defaults = new NewJobModel(getDBObject(), NewJobModel.Operation.CREATE_NEW);
        defaults.setNewJobInformation();
        JobWizardModel ret = new JobWizardModel(defaults);
        ret.setConnection(getConnection());
        return ret;
    }

    @Override
    protected void queueActionTask() throws TraversalException {
        // build the modal task here
        RaptorTask<TaskResult> task =
            new RaptorTask<TaskResult>(UiResources.getString("PERFORM_ACTION"), true,
                                                               IRaptorTaskRunMode.MODAL_OPTIONAL) {
            protected TaskResult doWork() throws TaskException {
                TaskResult result = new TaskResult();
                commitActionTask(getModel(), result);
                this.setMessage(result.getMessage());
                return result;
            }
        };
        task.setCancellable(isActionTaskCancellable());

        // process action task
        RaptorTaskManager.getInstance().addTask(task);
        TaskResult tmpResult = null;
        try {
            tmpResult = task.getResult();
        } catch (Exception e1) {
            tmpResult = new TaskResult();
            tmpResult.setStatus(false);
            tmpResult.setException(e1);
            tmpResult.setMessage(e1.getLocalizedMessage());
        }
        final TaskResult result = tmpResult;
        if (result.getStatus() == false) {
            // throwing here keeps the wizard open and reports the problem
            throw new TraversalException(result.getMessage() +
                                         (result.getException() == null ? "" : "\n" + result.getException().getMessage()),
                                         UiResources.getString("ERROR_TITLE"));
        }
        // Success is reported later on the event thread, and only when the result carries a
        // message.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String msg = result.getMessage();
                if (msg != null) {
                    MessageDialog.information(Ide.getMainWindow(), msg,
                                              UiResources.getString("SUCCESS_TITLE"), null);
                }
            }
        });
    }

    @Override
    protected void commitActionTask(JobWizardModel model, TaskResult result) {
        model.processScript(getTitle(), result);
    }

    @Override
    protected void cancelActionTask(JobWizardModel model) {
        model.cancelProcessScript();
    }

    @Override
    protected boolean isActionTaskBackgroundable() {
        return true;
    }

    @Override
    protected boolean isActionTaskCancellable() {
        return true;
    }

    @Override
    protected String getObjectType() {
        return "SCHNEWJOB";
    }

    @Override
    protected DatabaseQueryTask<List<String>> getListTask() {
        return new ListTask();
    }

    /**
     * Produces OWNER.JOB_NAME strings from the generated JOB_LIST query for `launch`'s
     * before-and-after comparison, running with no GUI.
     */
    public class ListTask extends DatabaseQueryTask<List<String>> {

        public ListTask() {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        public String getConnectionName() {
            return getDBObject().getConnectionName();
        }

        /**
         * The JOB_LIST text is generated for the context object's database version, then passed
         * through `promoteToDba` for that connection.
         */
        public String getQuery() {
            DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
            String query = gen.generate(getDBObject().getDBVersion(), "JOB_LIST", null);
            return QueryUtils.promoteToDba(query, getDBObject().getConnection());
        }

        @Override
        protected List<String> doWork() throws TaskException {
            List<String> ret = new Vector<String>();
            Connection conn = getDBObject().getConnection();
            LockManager.lock(conn);
            ResultSet rs = null;
            try {
                final DBUtil dbutil = DBUtil.getInstance(conn);
                dbutil.setRaiseError(true);
                rs = dbutil.executeOracleQuery(getQuery(), null);
                try {
                    while (rs.next()) {
                        ret.add(rs.getString("OWNER") + "." + rs.getString("JOB_NAME"));
                    }
                } finally {
                    DBUtil.closeResultSet(rs);
                }
            } catch (Exception e) {
                throw new TaskException(e);
            } finally {
                LockManager.unlock(conn);
            }
            return ret;
        }
    }
}
