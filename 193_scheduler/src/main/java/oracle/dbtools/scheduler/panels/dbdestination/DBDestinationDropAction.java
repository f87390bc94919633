package oracle.dbtools.scheduler.panels.dbdestination;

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

/**
 * Action used to drop a DB Destination. 
 * Uses the DB_DESTINATION_DROP sql query to create the script for the drop statement.
 *
 */
public class DBDestinationDropAction extends ActionDialog
{
  /**
   * Internal identifier of the DB Destination name.
   */
  private final static String DBDEST_NAME = "name"; //$NON-NLS-1$

  /**
   * Internal identifier of the message that the user is about to delete a Scheduler object.
   */
  private final static String DROP_MSG = "msg"; //$NON-NLS-1$

  /*** Fields ***/
  /**
   * Fully qualified Drop object name.
   */
  private String dbDestName;

  /**
   * Default DB Destination Drop Action constructor. Disabled script editing
   */
  public DBDestinationDropAction()
  {
    super();
    setScriptEditingEnabled(false);
  }

  @Override
  protected List<ActionControl> createControls(Connection connection)
  {
    try
    {
      dbDestName = getObjectName();
      // The name is wrapped in double quotes, so the drop script uses it with its exact case. For
      // example, dest1 becomes "dest1".
      dbDestName = "\"" + dbDestName + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (Exception ex)
    {
      // If the name cannot be read, no controls are returned.
      return null;
    }

    // show the schema name in the DB Destination name on the wizard so the user
    //  knows what schema the object is on.
    try {
      String schema = getDBObjectSchemaName();
      if (schema == null) schema = getDBObject().getSchemaName();

      // The schema prefix is added only when a non-empty schema is known, for example
      // "SCOTT"."dest1". If it is missing, the quoted name alone is used.
      if (checkNull(schema) != null) {
        dbDestName = "\"" + schema + "\"" + "." + dbDestName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
    catch (Exception ex) {
    // cannot get schema, continue without it
    }
    TextBoxActionControl nameAC = new TextBoxActionControl(DBDEST_NAME, SchedulerArb.getString("DBDESTINATION_DROP_NAME_LABEL"), dbDestName); //$NON-NLS-1$
    LabelActionControl dropMsg = new LabelActionControl(DROP_MSG, SchedulerArb.getString("DBDESTINATION_DROP_LABEL")); //$NON-NLS-1$

    List<ActionControl> list = new Vector<ActionControl>();
    nameAC.setEditable(false);
    list.add(nameAC);
    list.add(dropMsg);

    return list;
  }

  @Override
  protected String getScript(ActionDialog.Values values)
  {
    String version = getDBObject().getDBVersion();

    DBMSSchedulerCodeGenerator cgm = DBMSSchedulerCodeGenerator.getInstance();

    Map<String, Object> model = new TreeMap<String, Object>();
    // Uses the quoted name built in createControls, so createControls must run before getScript.
    model.put(DBDEST_NAME, dbDestName);

    Map<String, Object> tokens = new TreeMap<String, Object>();
    tokens.put("model", model); //$NON-NLS-1$

    String sql = null;
    return cgm.generate(version, "DB_DESTINATION_DROP", tokens); //$NON-NLS-1$
  }

  @Override
  protected String getTitle()
  {
    return SchedulerArb.getString("DBDESTINATION_DROP_ACTION_TITLE"); //$NON-NLS-1$
  }

  /**
   * Empty Strings are converted to null.
   *
   * @param value value to be modified to null if the variable is currently an empty string.
   * @return null if value was an empty String; otherwise the value of value.
   */
  public static String checkNull(String value)
  {
    // Only the empty string becomes null. Whitespace-only strings are returned unchanged.
    if (null != value && value.length() == 0)
    {
      value = null;
    }
    return value;
  }

  /**
   * Converts empty Strings to null and replaces each single quote with 2 single quotes.
   *
   * @param value value to be tested for single quotes.
   * @return value with every single quote character replaced with two single quote characters, or null if value is null or empty.
   */
  public static String checkQuotes(String value)
  {
    String clause = checkNull(value);

    if (null != clause && clause.length() > 0)
    {
      // Doubles every single quote, for example O'Brien becomes O''Brien, so the value can sit
      // inside a SQL string literal.
      clause = clause.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return clause;
  }
}
