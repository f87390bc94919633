/*
 * Builds the confirmation dialog for dropping a scheduler job class and the script that drops it.
 * createControls runs first: it reads the selected object's name into jobName and shows it
 * read-only as a SYS-qualified, double-quoted name, with a force checkbox and a message. getScript
 * later puts the stored jobName and the checkbox value into a model map and has the DBMS_SCHEDULER
 * code generator render its JOB_CLASS_DROP template for the object's database version.
 */
package oracle.dbtools.scheduler.dialogs.jobclass;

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

public class JobClassDropAction extends ActionDialog {
  // Input control names
  private static final String JOBCLASS_NAME = "name";
  private static final String FORCE = "force";
  private static final String DROP_MSG = "msg";
  
  /**
   * Set by createControls and read by getScript, so createControls must have run before a script
   * is requested.
   */
  private String jobName;
  private boolean force = false;

  public JobClassDropAction() {
    super();
    setScriptEditingEnabled(false);
  }

  protected List<ActionControl> createControls(Connection c) {
    List<ActionControl> list;

    try {
      jobName = getObjectName();
    } catch (Exception e) {
      // If the object name can't be read, no controls are built and null is returned in place of
      // the list.
      return null;
    }

    // Job classes are always owned by SYS
    TextBoxActionControl name = new TextBoxActionControl(JOBCLASS_NAME,
                                     SchedulerArb.getString("JOBCLASS_DROP_NAME_LABEL"),
                                     "\"SYS\".\"" + jobName + "\"");
    LabelActionControl message =
        new LabelActionControl(DROP_MSG, SchedulerArb.getString("JOBCLASS_DROP_LABEL"));

    BooleanCheckBoxActionControl forceBox = new BooleanCheckBoxActionControl(FORCE,
                                     SchedulerArb.getString("JOBCLASS_DROP_FORCE_LABEL"), force);

    list = new Vector<ActionControl>();
    // getScript takes the name from jobName, not from this box, so the box is shown read-only.
    name.setEditable(false);

    list.add(name);
    list.add(forceBox);
    list.add(message);
    
    return list;
  }

  protected String getScript(ActionDialog.Values values) {
    String script=null;
    String verString=this.getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator =
        DBMSSchedulerCodeGenerator.getInstance();
    
    String forceString=values.get(FORCE);

    Map<String,String> dmlata = new TreeMap<String,String>();

    // The bare name goes into the model, not the quoted, SYS-prefixed text shown in the box.
    dmlata.put("name",jobName);
    dmlata.put("force",forceString);


      Map<String,Object> data;
      data=new TreeMap<String,Object>();
      // The generator receives the field map nested under the key "model".
      data.put("model",dmlata);
      script =
          generator.generate(verString, "JOB_CLASS_DROP",data);
    return script;
  }

  protected String getTitle() {
    return SchedulerArb.getString("JOBCLASS_DROP_ACTION_TITLE");
  }
    
  public static String checkNull(String s) {
        String newValue = s;
        if (newValue != null && newValue.length() == 0) {
            newValue = null;
        }
        return newValue;
    }

    /**
     * Turns an empty string into null through checkNull, then doubles single quotes; for example
     * it's becomes it''s, and "" becomes null.
     */
    public static String checkQuotes(String s) {
        String newValue = checkNull(s);
        if (newValue != null && newValue.length() > 0) {
            newValue = newValue.replace("'", "''");
        }
        return newValue;
    }
}
