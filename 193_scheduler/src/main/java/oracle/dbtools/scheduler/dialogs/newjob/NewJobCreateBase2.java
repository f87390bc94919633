/*
 * Provides the shared behaviour for dialogs that create or edit a scheduler job. launch builds a
 * NewJobModel from the selected database object and from an operation parsed out of the subclass's
 * argument string. createEditPaneTab then loads either existing-job data or new-job defaults into
 * that model and builds the edit tab. createAdditionalTabs adds the feature-dependent tabs and
 * wires each one as a listener of the edit tab, so it must run after createEditPaneTab. ListTask
 * fetches the existing job names as OWNER.JOB_NAME strings, and checkAllowApplyScript rejects an
 * empty job name or an event job with no queue.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

abstract public class NewJobCreateBase2 extends ActionDialogBase {
  
  public NewJobCreateBase2() {
  }
  
  /** the model */
  protected NewJobModel model;
  /**
   * Returns the model assigned in launch; the field stays null until launch has run.
   */
  protected NewJobModel getJobModel() {
    return model;
  }
  
  /** the classArgs */
  protected String classArgs = null;
  
  /** the panels */
  protected NewJobCreateActionDialogTab_EditProperties editTab = null;
  protected NewJobCreateActionDialogTab_Destination destinationTab = null;
  protected NewJobCreateActionDialogTab_JobArguments jobArgumentsTab = null;
  protected NewJobCreateActionDialogTab_Notification notificationTab = null;
  protected NewJobCreateActionDialogTab_AdvancedProperties advancedPropertiesTab = null;
  protected List<ActionDialogTab> additionalTabsList = null;
  
  List<String> deleted;
  List<String> added;
  
  //
  // Pattern implementation
  //
  @Override protected DatabaseQueryTask<List<String>> getListTask() {
    return new ListTask();
  }

  @Override protected String getObjectType() {
    return "SCHNEWJOB";
  }

  protected void onCommandComplete() {
  }

  /**
   * The version check runs first and short-circuits, so super.isEnabled is consulted only when the
   * connection's database passes the minimum version "10".
   */
  @Override public boolean isEnabled(Context context) {
    Version mininum_version = new Version("10");
    return
      RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null,mininum_version) &&
      super.isEnabled(context);
  }

  /**
   * The model is built before delegating to the base launch, because createEditPaneTab and
   * createAdditionalTabs dereference model and would fail on null.
   */
  @Override public void launch() {
    model = new NewJobModel(getDBObject(), getOperation());
    super.launch();
  }

  List<ActionControl> controls = null;
  
  JEWTDialog dialog;
  
  /**
   * Runs without GUI and produces every job as "OWNER.JOB_NAME", for example owner HR and job
   * NIGHTLY give "HR.NIGHTLY".
   */
  private class ListTask extends DatabaseQueryTask<List<String>> {
    
    public ListTask() {
      super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
    }
    
    public String getConnectionName() {
      return NewJobCreateBase2.this.getDBObject().getConnectionName();
    }
    
    /**
     * The query text comes from the "JOB_LIST" template for the object's database version, and is
     * then passed through QueryUtils.promoteToDba for the same connection.
     */
    public String getQuery() {
      String query = DBMSSchedulerCodeGenerator.getInstance().generate(NewJobCreateBase2.this.getDBObject().getDBVersion(), "JOB_LIST", null);
      query = QueryUtils.promoteToDba(query, NewJobCreateBase2.this.getDBObject().getConnection());
      return query;
    }
    
    /**
     * Holds the connection lock across both the query and the row loop. The result set is closed
     * in the inner finally before the outer finally unlocks, and any failure along the way
     * surfaces as a TaskException.
     */
    @Override protected List<String> doWork() throws TaskException {
      
      // get the list
      List<String> result = new Vector<String>();
      Connection conn = getDBObject().getConnection();
      LockManager.lock(conn);
      try {
        ResultSet rset = null;
        try {
          DBUtil dBUtil = DBUtil.getInstance(conn);
          // Makes DBUtil raise query errors so that the catch below can wrap them rather than
          // returning no rows.
          dBUtil.setRaiseError(true);
          rset = dBUtil.executeOracleQuery(getQuery(),null);
          try {
            while ( rset.next() ) {
              String s = rset.getString("OWNER") +"."+ rset.getString("JOB_NAME");
              result.add(s);
            }
          } finally {
            DBUtil.closeResultSet(rset);
          }
        } catch (Exception e) {
          throw new TaskException(e);
        }
        
      } finally {
        LockManager.unlock(conn);
      }
      return result;
    }
    
  }
  
  /**
   * Any operation other than CREATE_NEW loads five groups of the existing job's data (main,
   * parallel instance, arguments, notification, destination) into the model before the tab reads
   * it. CREATE_NEW only sets new-job defaults. The tab is kept in editTab for
   * createAdditionalTabs.
   */
  protected ActionDialogTab createEditPaneTab() {

    if (model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
      
      model.setPreviousJobInformation();
      model.setPreviousJobParallelInstanceData();
      model.setPreviousJobJobArgsData();
      model.setPreviousJobNotificationInformation();
      model.setPreviousJobDestinationInformation();
    } else {
      model.setNewJobInformation();
    }
    
    editTab = new NewJobCreateActionDialogTab_EditProperties(null, defaultEditPaneTabTitle(), model);
    return editTab;
  }
  
  /**
   * Always adds the job-arguments and advanced-properties tabs. The destination tab is added only
   * when FeatureMin111 holds and FeatureisXE does not, and the notification tab only when
   * FeatureMin112 holds.
   */
  protected List<ActionDialogTab> createAdditionalTabs() {
    additionalTabsList = new ArrayList<ActionDialogTab>();
    if (model.FeatureMin111() && ! model.FeatureisXE()) {
      destinationTab = new NewJobCreateActionDialogTab_Destination("job_destination_panel",SchedulerArb.getString("JOB_CREATE_TAB_DESTINATION"),model);
      additionalTabsList.add(destinationTab);
    }
    jobArgumentsTab = new NewJobCreateActionDialogTab_JobArguments("job_arguments_panel",SchedulerArb.getString("JOB_CREATE_TAB_JOB_ARGUMENTS"),model);
    additionalTabsList.add(jobArgumentsTab);
    
    if (model.FeatureMin112()) {
      notificationTab = new NewJobCreateActionDialogTab_Notification("job_email_notification_panel",SchedulerArb.getString("JOB_CREATE_TAB_EMAIL_NOTIFICATION"),model); 
      additionalTabsList.add(notificationTab);
    }
    advancedPropertiesTab = new NewJobCreateActionDialogTab_AdvancedProperties("job_advanced_properties_panel", SchedulerArb.getString("JOB_CREATE_TAB_ADVANCED_PROPERTIES"), model);
    additionalTabsList.add(advancedPropertiesTab);
    
    // editTab must already exist here, so createEditPaneTab has to be called first; each added tab
    // is registered to listen to it.
    for (ActionDialogTab actionDialogTab : additionalTabsList) {
      editTab.addListener(actionDialogTab);  
    }
     
    return additionalTabsList;
  }

  /**
   * Returns the controls field unchanged; nothing in this class assigns it.
   */
  protected List<ActionControl> createControls(Connection conn) {
    return controls;
  }

  /**
   * The argument string must match a constant name exactly, such as "CREATE_NEW"; Enum.valueOf
   * throws on any other value, including null.
   */
  protected NewJobModel.Operation getOperation() {
    return NewJobModel.Operation.valueOf(getArgs());
  }

  @Override abstract public String getArgs();
  
  /**
   * Keeps the dialog in a field, lets the edit tab apply its edit options, and attaches the
   * job-details help topic to the dialog content.
   */
  protected void initializeValues(final JEWTDialog dialog) {
    this.dialog = dialog;
    editTab.setEditOptions();
    // ORs bit 4 into the existing mask, so buttons already present stay set.
    dialog.setButtonMask(dialog.getButtonMask() | 4);
    HelpSystem.getHelpSystem().registerTopic((JComponent)dialog.getContent(),"f1_job_details_html");
    
  }
  

  /*
   * Checks that the job name is not zero length, and that the queue spec is not zero length
   * for event based jobs.
   */
  protected void checkAllowApplyScript() throws IllegalStateException {
    // The event-queue check runs before the name check, so when both fields are empty the queue
    // message is the one reported.
    ActionDialog.Values values = getValues();
    
    String job_name = values.get("JOB_NAME");
    String schedule_type = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME/schedule_type");
    String queue_spec = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME/queue_spec");
    if (schedule_type.equals("EVENT") && (queue_spec == null || queue_spec.trim().length()== 0)) {
      throw new IllegalStateException(SchedulerArb.get("JOB_CREATE_EVENT_QUEUE_NAME_LENGTH_ZERO"));
    }
    if (job_name == null || job_name.trim().length()== 0) {
      throw new IllegalStateException(SchedulerArb.get("JOB_CREATE_NAME_LENGTH_ZERO"));
    } else {
     return;
    }
  }
  
  protected boolean isCloseOnError() {
    return false;
  }
  
  //
  // End Pattern implementation
  //

}
