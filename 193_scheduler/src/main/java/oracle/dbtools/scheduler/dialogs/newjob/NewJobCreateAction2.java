/*
 * Top-level dialog for creating a scheduler job: it supplies the titles, keeps the argument string
 * in the inherited classArgs field through setArgs and getArgs, and builds the script from the job
 * model.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.scheduler.SchedulerArb;

public class NewJobCreateAction2 extends NewJobCreateBase2 {

    private static boolean DEBUG = false;

    public NewJobCreateAction2() {
        super();
    }

    @Override
    public void setArgs(String sArgs) {
        classArgs = sArgs;
    }

    protected String getEditPaneTitle() {
        return SchedulerArb.getString("JOB_CREATE_TAB_JOB_DETAILS");
    }

    protected String getTitle() {
        return SchedulerArb.getString("JOBCREATEDIALOG_TITLE"); //$NON-NLS-1$
    }


    protected String getScript(ActionDialog.Values values) {
        // A fresh generator is built from the current job model on every call.
        return new NewJobScriptGenerator(getJobModel()).getScript((ActionValues)values);
    }

    @Override
    public String getArgs() {

        return classArgs;
    }

}
