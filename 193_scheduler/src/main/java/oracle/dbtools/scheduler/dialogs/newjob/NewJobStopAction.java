/*
 * Shows a confirmation dialog for stopping a scheduler job, with a force option. createControls
 * stores the quoted, schema-qualified name in jobName and builds a read-only name box, a force
 * checkbox and a message label. getScript combines jobName with the force value into the
 * "JOB_STOP" template for the object's database version, so createControls must run first.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class NewJobStopAction extends ActionDialog {

  private static final String JOB_NAME = "name";
  private static final String FORCE = "force";
  private static final String STOP_MSG = "msg";
  
  private String jobName;
  /**
   * Initial state of the force checkbox.
   */
  private boolean force = false;
  
  public NewJobStopAction() {
    setScriptEditingEnabled(false);
  }
  
  protected String getTitle() {
    
    return SchedulerArb.getString("JOB_STOP_ACTION_TITLE"); //$NON-NLS-1$
  }
  
  /**
   * An unreadable object name makes the method return null. An exception while getting the schema
   * is swallowed and the name stays unqualified. Schema HR and job NIGHTLY give "HR"."NIGHTLY"
   * with both parts quoted, and an empty schema string counts as missing.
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

    TextBoxActionControl jobNameControl = new TextBoxActionControl(JOB_NAME, SchedulerArb.getString("JOB_STOP_NAME_LABEL"), jobName);
    
    LabelActionControl msgControl = new LabelActionControl(STOP_MSG,SchedulerArb.getString("JOB_STOP_LABEL"));
    // The local variable named force shadows the field, so this.force is needed to read the
    // default.
    BooleanCheckBoxActionControl force = new BooleanCheckBoxActionControl(FORCE,SchedulerArb.getString("JOB_STOP_FORCE_LABEL"), this.force); //Force option
    
    List<ActionControl> controls = new Vector<ActionControl>();
    
    // The text box is locked because the script is built from the jobName field, so an edit in the
    // box would not reach the script.
    jobNameControl.setEditable(false); //Lock the jobname control
    
    controls.add(jobNameControl);
    controls.add(force); //Checkbox for force option
    controls.add(msgControl);
    return controls;

  }

  /**
   * The force value is passed as the raw string from the dialog values, next to the job name,
   * under the key "model".
   */
  protected String getScript(Values values) {

    String version = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    
    String force = values.get(FORCE);
    
    Map<String, Object> variables_model = new TreeMap<String, Object>();
    variables_model.put(JOB_NAME, jobName);
    variables_model.put(FORCE, force);
    
    Map<String, Object> variables = new TreeMap<String, Object>();
    variables.put("model", variables_model);
    
    Object extras = null;
   
    return generator.generate(version, "JOB_STOP", variables);
  }
    
  /**
   * Empty strings become null; other values, including null, pass through.
   */
  public static String checkNull(String s) {
    if (s != null && s.length()==0) {
      s = null;
    }
    return s;
  }
  
  
  /**
   * Replaces each single quote with two, so a'b becomes a''b; empty or null input yields null.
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
