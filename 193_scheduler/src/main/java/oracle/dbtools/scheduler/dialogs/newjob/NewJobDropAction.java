/*
 * Shows a confirmation dialog for dropping a scheduler job and produces its drop script.
 * createControls sets the jobName field to the quoted, schema-qualified name and builds the
 * controls. getScript reads that field together with the checkbox values, so it depends on
 * createControls having run first. The script is produced by the "JOB_DROP" template for the
 * object's database version.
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

public class NewJobDropAction extends ActionDialog {

  private static final String JOB_NAME = "name";
  private static final String FORCE = "force";
  private static final String DEFER = "defer";
  private static final String DROP_MSG = "msg";
  
  private String jobName;
  /**
   * Initial states of the force and defer checkboxes.
   */
  private boolean force = false;
  private boolean defer = false;
  
  public NewJobDropAction() {
    setScriptEditingEnabled(false);
  }
  
  protected String getTitle() {
    
    return Messages.getString("JobDropAction.77"); //$NON-NLS-1$
  }
  
  /**
   * If the object name cannot be read, the method returns null and builds no controls. A failure
   * while reading the schema is ignored and leaves the name unqualified. For example, schema HR
   * and job NIGHTLY give "HR"."NIGHTLY" with both parts quoted, while an empty schema string
   * becomes null through checkNull and adds no prefix.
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

    TextBoxActionControl jobNameControl = new TextBoxActionControl(
        JOB_NAME, SchedulerArb
            .getString("JOB_DROP_NAME_LABEL"), jobName);

    LabelActionControl msgControl = new LabelActionControl(DROP_MSG,
        SchedulerArb.getString("JOB_DROP_LABEL"));
    // The local force and defer variables shadow the fields, so this.force and this.defer are used
    // to pick up the initial checkbox states.
    BooleanCheckBoxActionControl force = new BooleanCheckBoxActionControl(
        FORCE,SchedulerArb.getString("JOB_DROP_FORCE_LABEL"), this.force); //Force option
    BooleanCheckBoxActionControl defer = new BooleanCheckBoxActionControl(
        DEFER,SchedulerArb.getString("JOB_DROP_DEFER_LABEL"), this.defer); //Defer option
    List<ActionControl> controls = new Vector<ActionControl>();
    
    jobNameControl.setEditable(false); //Lock the jobname control
    
    controls.add(jobNameControl);
    controls.add(force); //Checkbox for force option
    // The defer checkbox appears only when the version string does not start with "10": "10.2"
    // hides it, while "11.2" and "19" show it.
    if (!getDBObject().getDBVersion().startsWith("10")) {
      controls.add(defer); //Checkbox for defer option
    }
    controls.add(msgControl);
    return controls;

  }

  /**
   * Places the job name and the raw force and defer values under the single key "model" before
   * generating the "JOB_DROP" script for this version.
   */
  protected String getScript(Values values) {

    String version = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator
        .getInstance();
    

    String force = values.get(FORCE);
    String defer = values.get(DEFER);
 
    Map<String, Object> variables_model = new TreeMap<String, Object>();
    variables_model.put(JOB_NAME, jobName);
    variables_model.put(FORCE, force);
    variables_model.put(DEFER, defer);
    
    Map<String, Object> variables = new TreeMap<String, Object>();
    variables.put("model", variables_model);
    
    Object extras = null;
   
    return generator.generate(version, "JOB_DROP", variables);
  }
  
  
  /**
   * Turns an empty string into null and returns any other value, including null, unchanged.
   */
  public static String checkNull(String s) {
    if (s != null && s.length()==0) {
      s = null;
    }
    return s;
  }
  
  
  /**
   * Doubles each single quote, so O'Brien becomes O''Brien; both empty and null input return null.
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
