/*
 * Builds a confirmation dialog for dropping a scheduler program and turns the user's choice into a
 * drop script. The constructor turns script editing off. createControls runs first: it stores the
 * quoted, schema-qualified program name in programName and offers a read-only name box, a force
 * check box and a message label. getScript later puts that stored name and the submitted check box
 * value into a "model" map and asks the code generator for the "PROGRAM_DROP" template matching
 * the object's database version. getScript therefore relies on createControls having set
 * programName.
 */
package oracle.dbtools.scheduler.dialogs.program;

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

public class ProgramDropAction extends ActionDialog {
  /**
   * Keys under which the controls register their values; getScript reads the force choice back
   * through FORCE.
   */
  private static final String PROGRAM_NAME = "name";
  private static final String FORCE = "force";
  private static final String DROP_MSG = "msg";
  /**
   * Quoted, possibly schema-qualified name such as "HR"."MY_PROG"; null until createControls sets
   * it, then read by getScript.
   */
  private String programName;
  /**
   * Only the check box's starting state; getScript uses the submitted value, not this field.
   */
  private boolean force = false;

  // ~ Constructors -------------------------------------------------------------------------------

  public ProgramDropAction() {

    super();

    // initialize script tab state
    setScriptEditingEnabled(false);

  }

  // ~ Overridden Methods -------------------------------------------------------------------------
    
    @Override
  protected List<ActionControl> createControls(Connection conn) {
      
    try {
      // If the object name cannot be read, the dialog gets null instead of a control list.
      programName = "\"" + getObjectName() + "\"";
    } catch (Exception e) {
      return null;
    }

    // make sure to include the schema in the name
    try {
      // The schema comes from the selected object, falling back to the DB object's schema. An
      // empty schema leaves the name unqualified, and any failure here is ignored so the bare
      // quoted name stays.
      String schema = getDBObjectSchemaName();
      if (schema == null)
        schema = this.getDBObject().getSchemaName();
      if (checkNull(schema) != null)
        programName = "\"" + schema + "\"." + programName;
    } catch (Exception e) {}

    TextBoxActionControl ed_name = new TextBoxActionControl(PROGRAM_NAME, SchedulerArb.getString("PROGRAM_DROP_NAME_LABEL"), programName);
    LabelActionControl ed_dropmsg = new LabelActionControl(DROP_MSG, SchedulerArb.getString("PROGRAM_DROP_LABEL"));
    BooleanCheckBoxActionControl ed_force =
      new BooleanCheckBoxActionControl(FORCE, SchedulerArb.getString("PROGRAM_DROP_FORCE_LABEL"), force);

    List<ActionControl> controls = new Vector<ActionControl>();

    // The name is fixed because the drop always targets the selected object.
    ed_name.setEditable(false);
    controls.add(ed_name);
    controls.add(ed_force);
    controls.add(ed_dropmsg);

    return controls;
  }

  @Override
  protected String getScript(Values values) {

    String dbVersion = this.getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
    // The check box value is passed to the template as text, unchanged.
    String force = values.get(FORCE);
    
    Map<String, String> model = new TreeMap<String, String>();
    model.put("name", programName);
    model.put("force", force);
    
    Map<String, Map<String, String>> scheme = new TreeMap<String, Map<String, String>>();
    scheme.put("model", model);
    
    Object options = null;
      
    // The scheme holds one "model" entry with the keys "name" and "force" for the template to
    // read.
    return gen.generate(dbVersion, "PROGRAM_DROP", scheme);
  }

  @Override
  protected String getTitle() {
      return SchedulerArb.getString("PROGRAM_DROP_ACTION");
  }

  // ~ Helper Methods -----------------------------------------------------------------------------

  public static String checkNull(String val) {
    // Maps an empty string to null so callers test a single value for absence; null passes through
    // unchanged.
    if (val != null && val.length() == 0)
      val = null;
    return val;
  }

  public static String checkQuotes(String val) {
    val = checkNull(val);
    // Doubles each single quote for use inside a SQL string literal, e.g. O'Brien becomes
    // O''Brien; null and empty input both return null.
    if (val != null && val.length() > 0)
      val = val.replace("'", "''");
    return val;
  }

}
