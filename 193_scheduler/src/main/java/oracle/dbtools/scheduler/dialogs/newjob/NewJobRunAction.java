/*
 * Shows a confirmation dialog for running a scheduler job. createControls stores the quoted,
 * schema-qualified job name in the jobName field, which getScript later reads, so the two must be
 * called in that order. The script comes from the "JOB_RUN" template for the object's database
 * version.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class NewJobRunAction extends ActionDialog {
  
  private static final String JOB_NAME = "name";
  private static final String RUN_MSG = "msg";
  
  private String jobName;
  
  public NewJobRunAction() {
    setScriptEditingEnabled(false);
  }
  
  protected String getTitle() {
    
    return SchedulerArb.getString("JOB_RUN_ACTION_TITLE"); //$NON-NLS-1$
  }
  
  /**
   * Returns null when the object name cannot be read, and keeps the unqualified name when the
   * schema lookup fails. Schema HR with job NIGHTLY gives "HR"."NIGHTLY" with both parts quoted,
   * and an empty schema adds no prefix.
   */
  protected List<ActionControl> createControls(Connection conn) {
    
    //Get job name.
    try {
      jobName = "\"" + getObjectName() + "\"";
    } catch (Exception e) {
      return null;
    }
    //Try to attach the schema
    try {
      String schema = getDBObjectSchemaName();
      if (schema == null) {
        schema = getDBObject().getSchemaName();
      }
      schema = checkNull(schema);
      if (schema != null) {
        jobName = "\"" + schema + "\"" + "." + jobName;
      }
    } catch (Exception e) {

    }

   TextBoxActionControl jobNameControl = new TextBoxActionControl(JOB_NAME, SchedulerArb.getString("JOB_RUN_NAME_LABEL"), jobName);
    
    LabelActionControl msgControl = new LabelActionControl(RUN_MSG,SchedulerArb.getString("JOB_RUN_LABEL"));
    
    List<ActionControl> controls = new Vector<ActionControl>();
    
    // The name is shown read-only because getScript uses the jobName field, not the control's
    // value.
    jobNameControl.setEditable(false); //Lock the jobname control
    
    controls.add(jobNameControl);
    controls.add(msgControl);
    return controls;

  }

  /**
   * Only the job name is passed, nested under the key "model".
   */
  protected String getScript(Values values) {

    String version = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    
    Map<String, Object> variables_model = new TreeMap<String, Object>();
    variables_model.put(JOB_NAME, jobName);
    
    Map<String, Object> variables = new TreeMap<String, Object>();
    variables.put("model", variables_model);
    
    Object extras = null;
   
    return generator.generate(version, "JOB_RUN", variables);
  }
    
  /**
   * Maps an empty string to null and returns everything else unchanged.
   */
  public static String checkNull(String s) {
    if (s != null && s.length()==0) {
      s = null;
    }
    return s;
  }
  
  
  /**
   * Doubles single quotes, so it's becomes it''s; empty or null input returns null.
   */
  public static String checkQuotes(String s) {
    String retVal = checkNull(s);
    //Check for null or zero length, if this is the case, than return null
    if (retVal !=null && retVal.length()>0) {
      retVal = retVal.replace("\'", "\'\'");
    }
    return retVal;
  }
  
}
