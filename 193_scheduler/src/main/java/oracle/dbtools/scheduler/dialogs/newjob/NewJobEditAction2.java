/*
 * Concrete job dialog whose argument string chooses between creating a job modelled on an existing
 * one and editing that job in place. setArgs stores the string, getArgs returns it to the base
 * class to pick the operation, and getTitle and getScript switch on it.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.scheduler.SchedulerArb;

public class NewJobEditAction2 extends NewJobCreateBase2 {

  private static boolean DEBUG = false;

  private String objectName = null;
  private String schema = null;

  @Override public void setArgs(String classArgs1) {
    classArgs = classArgs1;
  }

  protected String getEditPaneTitle() {
    return SchedulerArb.getString("JOB_CREATE_TAB_JOB_DETAILS");
  }

  protected String getTitle() {
    // Only the exact value "CREATE_LIKE" selects the create-like title; any other value gets the
    // edit title.
    if (classArgs.equals("CREATE_LIKE")) {
      return SchedulerArb.getString("JOBCREATELIKEDIALOG_TITLE");
    } else {
      return SchedulerArb.getString("JOBCREATEEDIRDIALOG_TITLE");
    }
  }

  /**
   * "CREATE_LIKE" produces a full creation script from the loaded model, while any other value
   * produces an edit script that changes the attributes of the existing job.
   */
  protected String getScript(ActionDialog.Values values) {
    if (classArgs.equals("CREATE_LIKE")) {
      // Create a new job from an existing one: 
      NewJobScriptGenerator newJobScriptGenerator = new NewJobScriptGenerator(getJobModel());
      return newJobScriptGenerator.getScript((ActionValues) values);
    } else { //Edit the existing job: change the attributes of a job: 
      NewJobScriptGenerator newJobScriptGenerator = new NewJobScriptGenerator(getJobModel());
      return newJobScriptGenerator.getEditScript((ActionValues) values);
    }
  }

  @Override public String getArgs() {
    return classArgs;
  }

}
