/*
 * Builds the Swing dialog that creates, copies or updates a DBMS_SCHEDULER program, and turns the
 * user's entries into a generated script. For UPDATE and CREATE_LIKE, createControls first reads
 * the existing program and its arguments into fields while holding a connection lock. It maps the
 * stored program type onto a display label and decides whether a stored procedure action is local
 * or remote. It then builds one panel per program type and places them as cards keyed by those
 * labels. getScript later reads the dialog values back through slash-separated control paths,
 * compares them with the loaded fields to build a change map, and passes model, changes and
 * arguments to the code generator. Choosing a local procedure refreshes its argument table through
 * a one-shot timer and a queued background query.
 */
package oracle.dbtools.scheduler.panels.program;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.JComponentActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.javatools.util.ArrayMap;

/**
* ProgramCreateAction is the main program editing dialog for the Program nodes. It is used for Program creation, 
* updating and using the "Create Like" as a copy function of the program.
* <p>
* It constructs the Program editing screen dynamically on initialization using the ActionControl classes which
* are part of the ActionDialog framework
* <p>   
* There are a number of database version dependent features that are coded into the Program editing screen 
* @see oracle.dbtools.scheduler.panels.common.ActionDialogBase
*/
public class ProgramCreateAction
  extends ActionDialogBase
{
  /**
   * When true, the three script program types share one combined script card with a type combo box
   * instead of three separate cards; createControls, its card map and convertToSchedulerProgType
   * all branch on this flag.
   */
  public static final Boolean GROUP_SCRIPT_TYPES = true;
  
  /**
   * Program type strings as the database reads and writes them; the PROG_TYPE constants below are
   * localized display labels used as card keys, and convertToSchedulerProgType maps labels back to
   * these values.
   */
  public static final String SQL_PROG_TYPE_STORED_PROCEDURE = "STORED_PROCEDURE";
  public static final String SQL_PROG_TYPE_PLSQL_BLOCK      = "PLSQL_BLOCK";
  public static final String SQL_PROG_TYPE_EXECUTABLE       = "EXECUTABLE";
  public static final String SQL_PROG_TYPE_EXTERNAL_SCRIPT  = "EXTERNAL_SCRIPT";
  public static final String SQL_PROG_TYPE_SQL_SCRIPT       = "SQL_SCRIPT";
  public static final String SQL_PROG_TYPE_BACKUP_SCRIPT    = "BACKUP_SCRIPT";

  /**
   * These labels come from the resource bundle, so after loading program_type holds a label, not a
   * database value, and every equality test against it compares localized text.
   */
  public static final String PROG_TYPE_PLSQL_BLOCK = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_PLSQL_TAB");
  public static final String PROG_TYPE_EXECUTABLE = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_EXECUTABLE_TAB");
  public static final String PROG_TYPE_REMOTE_STORED_PROCEDURE = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_REMOTESTOREDPROCEDURE_TAB");
  public static final String PROG_TYPE_STORED_PROCEDURE = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_STOREDPROCEDURE_TAB");

  public static final String PROG_TYPE_EXTERNAL_SCRIPT = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_EXTERNAL_SCRIPT_TAB");
  public static final String PROG_TYPE_SQL_SCRIPT = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_SQL_SCRIPT_TAB");
  public static final String PROG_TYPE_BACKUP_SCRIPT = SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_BACKUP_SCRIPT_TAB");
  
  /**
   * Key of the combined script card used when GROUP_SCRIPT_TYPES is set; it has no database type
   * of its own and is resolved through the selected script type.
   */
  private static final String PROG_TYPE_SCRIPT = SchedulerArb.getString("JOB_CREATE_TYPE_SCRIPT_BLOCK");
  
  /**
   * Column headers double as lookup keys: getScript passes them to values.getList to pull one
   * column out of an argument table, so header text and lookup key are the same string by
   * construction.
   */
  public static final String STORED_PROCEDURE_ARG_NAME          = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGNAME_LABEL");
  public static final String STORED_PROCEDURE_ARG_TYPE          = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGTYPE_LABEL");
  public static final String STORED_PROCEDURE_ARG_DEFAULT_VALUE = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGDEFAULTVALUE_LABEL");

  /**
   * The executable name and type headers come from the same resource keys as the stored procedure
   * ones; only the value column uses a different label.
   */
  public static final String EXECUTABLE_ARG_NAME          = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGNAME_LABEL");
  public static final String EXECUTABLE_ARG_TYPE          = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGTYPE_LABEL");
  public static final String EXECUTABLE_ARG_VALUE         = SchedulerArb.getString("PROGRAMARGPANEL_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL");
  
  /**
   * Keys used both to read the dialog values and to fill the generator's model and change maps.
   */
  public static final String OWNER                   = "owner";
  public static final String NAME                    = "program_name";
  public static final String ENABLED                 = "enabled";
  public static final String COMMENTS                = "comments";
  public static final String PROGRAM_ACTION          = "program_action";
  public static final String PROGRAM_TYPE            = "program_type";
  public static final String NUMBER_OF_ARGUMENTS     = "number_of_arguments";
  public static final String ARGUMENTS               = "arguments";
  public static final String ADVANCED_PROPERTIES     = "advanced_properties";

  /**
   * Name of the card layout control; its value is the label of the selected card, which getScript
   * uses to pick which panel's values to read. Nested controls are addressed as PROG_DETAIL + "/"
   * + panel + "/" + control.
   */
  public static final String PROG_DETAIL                        = "prog_detail";
  public static final String REMOTE_STORED_PROCEDURE_PANEL      = "remote_stored_procedure_panel";
  public static final String REMOTE_STORED_PROCEDURE_NAME       = "remote_stored_procedure_name";
  public static final String REMOTE_STORED_PROCEDURE_ARGS       = "remote_stored_procedure_args";
  public static final String EXECUTABLE_PANEL                   = "executable_panel";
  public static final String EXECUTABLE_NAME                    = "executable_name";
  public static final String EXECUTABLE_ARGS                    = "executable_args";
  public static final String PLSQL_PANEL                        = "plsql_panel";
  public static final String PLSQL_CODE                         = "plsql_code";
  public static final String LOCAL_STORED_PROCEDURE_PANEL       = "local_stored_procedure_panel";
  public static final String LOCAL_STORED_PROCEDURE_OWNER       = "local_stored_procedure_owner";
  public static final String LOCAL_STORED_PROCEDURE_NAME        = "local_stored_procedure_name";
  public static final String LOCAL_STORED_PROCEDURE_ARGS        = "local_stored_procedure_args";
  public static final String EXTERNAL_SCRIPT_PANEL              = "external_script_panel";
  public static final String EXTERNAL_SCRIPT_TEXT               = "external_script_text";
  public static final String SQL_SCRIPT_PANEL                   = "sql_script_panel";
  public static final String SQL_SCRIPT_TEXT                    = "sql_script_text";
  public static final String BACKUP_SCRIPT_PANEL                = "backup_script_panel";
  public static final String BACKUP_SCRIPT_TEXT                 = "backup_script_text";

  public static final String SCRIPT_PANEL                       = "script_panel";
  public static final String SCRIPT_TYPE                        = "script_type";
  public static final String SCRIPT_TEXT                        = "script_text";
  
  /**
   * Marks an argument value as a metadata attribute instead of a literal default, e.g. attribute
   * ABC is shown as "META_ATTRIBUTE.ABC" and processArgs strips the prefix again to recover ABC.
   */
  private static final String METADATA_ATTRIBUTE_PREFIX = "META_ATTRIBUTE.";
  
  /**
   * Bind variable names for the schema, package and procedure lookup queries.
   */
  private static final String OWNER_BIND_NAME     = "OWNER";
  private static final String PACKAGE_BIND_NAME   = "PACKAGE_NAME";
  private static final String PROCEDURE_BIND_NAME = "PROCEDURE_NAME";
  
  public enum Operation
  {
  	/**
  	 * Create a new program
  	 */
  	CREATE_NEW,
  	/**
    * Create a new program using the parameters of another Program as the defaults
  	 */
  	CREATE_LIKE,
  	/**
  	 * Update the properties of an existing program
  	 */
  	UPDATE
  }

  /**
   * enumerated operation type of the current editing screen
   * @return CREATE_NEW, CREATE_LIKE or UPDATE
   */
  private Operation getOperation()
  {
    // valueOf throws when the argument string names no constant; getTitle catches that and falls
    // back to the create title, while createControls and getScript let it propagate.
    return Operation.valueOf(getArgs());
  }
  
  /**
   * Fields filled from the existing program in createControls and used twice: as the initial
   * control values, and in getScript as the baseline for the change map. For CREATE_NEW they keep
   * these defaults.
   */
  String owner = null;
  String program_name = null;
  /**
   * After createControls this holds a display label, not a database type, and it selects the card
   * shown first.
   */
  String program_type = PROG_TYPE_PLSQL_BLOCK;
  String script_type = PROG_TYPE_SQL_SCRIPT;
  /**
   * Becomes null when the loaded ENABLED column is null; the null-aware equals in getScript then
   * reports the enabled flag as changed.
   */
  Boolean enabled = false;
  String comments = null;
  String executable = null;
  String plsqlBlock = null;
  String externalScript = null;
  String sqlScript = null;
  String backupScript = null;
  String script = null;

  String localStoredProcedureSchema = null;
  String localStoredProcedureName = null;
  /**
   * Set from the row count of the argument lookup and reset to 0 when no procedure name is chosen.
   */
  int localStoredProcedureNumberOfArgs = 0;

  String remoteStoredProcedure = null;
  
  /**
   * Raw PROGRAM_ACTION text as loaded, before any splitting; getScript compares the new action
   * with it to set the PROGRAM_ACTION change flag.
   */
  String action = null;
  List<ProgramArgument> arguments = new ArrayList<ProgramArgument>();
  int numberOfArguments = 0;
  /**
   * Both counts start equal after loading; the original count decides how many argument positions
   * the UPDATE script drops.
   */
  int originalNumberOfArguments = 0;
   
  /**
   * True while the per-type panels are built, so that errors raised by name-change events during
   * combo filling are not logged as severe.
   */
  boolean initialising = false;

  /**
   * Control references are kept in fields because listeners, the argument lookup and the cell
   * editors reach them after construction.
   */
  ActionControl ownerCtl = null;
  NameBoxActionControl nameCtl = null;
  ActionControl commentsCtl = null;
  ActionControl enabledCtl = null;
  CardLayoutActionControl programDetailCtl = null;

  PropertyPanelActionControl    remoteProcedureCtl = null;
  TextBoxActionControl          remoteProcedureNameCtl = null;
  TableActionControl            remoteProcedureTableCtl = null;

  JComponentActionControl       plsqlBlockEditorCtl = null;
  PropertyPanelActionControl    plsqlBlockCtl = null;

  SqlComboBoxActionControl      localProcedureOwnerCtl = null;
  ComboBoxActionControl         localProcedureNameCtl  = null;
  /**
   * The name control's combo box and model, cast from getUI(); updateProcedureNameListForSchema
   * refills this model directly, so the casts need ComboBoxActionControl to use a JComboBox with a
   * DefaultComboBoxModel.
   */
  JComboBox                     localProcedureNameComboBox = null;
  DefaultComboBoxModel          localProcedureNameModel = null;
  TableActionControl            localProcedureTableCtl = null;
  PropertyPanelActionControl    localProcedureCtl = null;

  PropertyPanelActionControl    executableCtl = null;
  FilePathActionControl         executableNameCtl = null;
  TableActionControl            executableTableCtl = null;

  PropertyPanelActionControl    externalScriptCtl = null;
  JComponentActionControl       externalScriptEditorCtl = null;
  JEditorPane                   externalScriptEditor = null;
  
  PropertyPanelActionControl    sqlScriptCtl = null;
  JComponentActionControl       sqlScriptEditorCtl = null;
  JEditorPane                   sqlScriptEditor = null;
  
  PropertyPanelActionControl    backupScriptCtl = null;
  JComponentActionControl       backupScriptEditorCtl = null;
  JEditorPane                   backupScriptEditor = null;
  
  PropertyPanelActionControl    scriptCtl = null;
  JComponentActionControl       scriptTextCtl = null;
  ComboBoxActionControl         scriptTypeCtl = null;

  List<ActionDialogTab> additionalTabsList = null;
  ProgramTabProperties advancedPropertiesTab = null;
  /**
   * Maps each display label to its panel; the card layout control shows one entry at a time, and
   * its selection is the label getScript reads as PROG_DETAIL.
   */
  Map<Object, ActionControl> progDetailControls = new ArrayMap();
  
  Connection connection;

  /**
   * Created once and attached to the schema and name controls in
   * createLocalStoredProcedureControl.
   */
  LocalProcedureSchemaChangeListener localProcedureSchemaChangeListener = new LocalProcedureSchemaChangeListener();
  LocalProcedureNameChangeListener   localProcedureNameChangeListener   = new LocalProcedureNameChangeListener();
  
  /**
   * Separate editor and renderer combo boxes with the same four type choices; a renderer component
   * is reconfigured for every painted cell, so sharing it with the live editor would disturb the
   * cell being edited.
   */
  JComboBox   argumentTypeEditorJComboBox   = new JComboBox(new String[]{"CHAR","VARCHAR2","NCHAR","NVARCHAR2"});
  JComboBox   argumentTypeRendererJComboBox = new JComboBox(new String[]{"CHAR","VARCHAR2","NCHAR","NVARCHAR2"});
  /**
   * These two get a fresh model on each use from the metadata attribute list.
   */
  JComboBox   argumentValueEditorJComboBox  = new JComboBox();
  JComboBox   argumentValueRendererJComboBox= new JComboBox();
  
  /**
   * One renderer and editor instance of each kind, shared by every table column that installs
   * them.
   */
  ExecutableArgTypeCellRenderer executableArgTypeCellRenderer = new ExecutableArgTypeCellRenderer();
  ExecutableArgTypeCellEditor   executableArgTypeCellEditor   = new ExecutableArgTypeCellEditor();
  ArgumentValueCellEditor       argumentValueCellEditor       = new ArgumentValueCellEditor();
  ArgumentValueCellRenderer     argumentValueCellRenderer     = new ArgumentValueCellRenderer();
  
  ScriptArgTypeCellRenderer     scriptArgTypeCellRenderer     = new ScriptArgTypeCellRenderer();
  ScriptArgTypeCellEditor       scriptArgTypeCellEditor       = new ScriptArgTypeCellEditor();
  
  /**
   * Created lazily by getLocalStoredProcedureArgumentTimer.
   */
  Timer localStoredProcedureArgumentTimer = null;
   
  public ProgramCreateAction()
  {
    super();
    // Turns off script editing in the base dialog.
    setScriptEditingEnabled(false);
  }  

  protected String getEditPaneTitle()
  {
    return SchedulerArb.getString("PROGRAM_TAB_PROGRAM_DETAILS");
  }

  protected String getTitle()
  {
    try
    {
      // Each operation picks its own title; any exception from getOperation ends in the create
      // title after the catch.
      switch (this.getOperation())
      {
        case UPDATE:
        {
          return SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE");
        }
        case CREATE_NEW:
        {
          return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
        }
        case CREATE_LIKE:
        {
          String title = SchedulerArb.getString("PROGRAMCREATELIKEDIALOG_TITLE");
          return title;
        }
        // no default case handling is fine
      }
    }
    catch (Exception e)
    {
    }

    return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
  }


  protected boolean isCloseOnError()
  {
    return false;
  }

  @Override
  protected DatabaseQueryTask<List<String>> getListTask() {
    // Supplies the background task that lists existing program names.
    return new ListTask();
  }
  
  @Override
  protected String getObjectType() 
  {
    return "SCHPROGRAM";
  }

  /**
   * Strips one pair of surrounding double quotes, and only when the value is longer than two
   * characters: "\"AB\"" becomes AB, "\"\"" is returned unchanged, null passes through.
   */
  private static String unQuote(String value)
  {
    if (value != null)
    {
      if (value.length() > 2)
      {
        if (value.startsWith("\"") && value.endsWith("\""))
        {
          value = value.substring(1, value.length() - 1);
        }
      }
    }
    return value;

  }

  @Override
  protected String getQuery(Connection connection, String queryName)
  {
    // Named queries are produced by the code generator for the connection's database version and
    // then passed through promoteToDba.
    String dbVersion = RaptorVersionTracker.getDbVersion(connection).toCanonicalString();
    return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(dbVersion, queryName, null), connection);
  }

  protected List<ActionControl> createControls(Connection connection)
  {
  	// Kept so that later combo refreshes in updateProcedureNameListForSchema use the same
  	// connection.
  	this.connection = connection;
  	
    Operation operation = getOperation();
    
    try
    {
      // If the name cannot be read, the literal string "null" is used in the queries and controls
      // below.
      program_name = getObjectName();
    }
    catch (Exception e)
    {
      program_name = "null";      
    }

    try
    {
      // Owner falls back from the schema name to the DB object's schema; any failure sets it to
      // the literal "null" as well.
      owner = getDBObjectSchemaName();

      if (owner == null)
        owner = getDBObject().getSchemaName();
    }
    catch (Exception e)
    {
      owner = "null";      
    }
        
    // The local procedure schema starts as the program owner until a loaded action names another
    // schema.
    localStoredProcedureSchema = owner;
    
    // Existing values are loaded only for UPDATE and CREATE_LIKE, and only when the connection
    // lock is obtained; when lock returns false the dialog opens with default fields. The matching
    // unlock sits in the outer finally.
    if ((operation != Operation.CREATE_NEW) && (Connections.getInstance().lock(connection)))
    {
      try
      {
        DBUtil dbUtil = DBUtil.getInstance(connection);
        Map bindVars = new HashMap();
        ResultSet rs = null;
        String sql = this.getQuery(connection, "PROGRAM_MODEL_UPDATE"); //$NON-NLS-1$

        bindVars.put("OWNER", owner);
        bindVars.put("PROGRAM_NAME", program_name);

        dbUtil.setRaiseError(true);

        try
        {
          // Any exception here is logged by the catch below and the fields keep their defaults;
          // the result set is closed in every case.
          rs = dbUtil.executeOracleQuery(sql, bindVars);

          if (rs != null)
          {
            // Only the first row is read; with no row the fields keep their defaults.
            if (rs.next())
            {
              comments = getStringFromRS(rs, "COMMENTS");
              // ENABLED arrives as text: only "true" in any case gives true, any other text gives
              // false, and a null column leaves enabled null.
              enabled = getStringFromRS(rs, "ENABLED") == null ? null: getStringFromRS(rs, "ENABLED").equalsIgnoreCase("true");
              program_type = getStringFromRS(rs, "PROGRAM_TYPE");
              numberOfArguments = getIntFromRS(rs, "NUMBER_OF_ARGUMENTS");
              // The stored count is kept separately because numberOfArguments is also the baseline
              // for the argument-count change flag.
              originalNumberOfArguments = numberOfArguments;
              action = getStringFromRS(rs, "PROGRAM_ACTION");              
            }
          }
        }
        catch (Exception e)
        {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        finally
        {
          if (rs != null)
          {
            DBUtil.closeResultSet(rs);
            rs = null;
          }
        }
        
        try
        {
          if (program_type != null)
          {
            // A stored procedure action is parsed by QualifiedIdentifier into user, object and
            // sub-object parts, then classified as local, shown in the schema and name combos, or
            // remote, shown as free text.
            if (program_type.equals(SQL_PROG_TYPE_STORED_PROCEDURE))
            {
              QualifiedIdentifier qualifiedIdentifier = new QualifiedIdentifier(action);
              String userName = qualifiedIdentifier.getUserName();
              String packageName = null;
              String procName = qualifiedIdentifier.getObjectName();
              String subProcName = qualifiedIdentifier.getSubObjectName();
              
              boolean userNameQuoted = false;
              boolean packageNameQuoted = false;
              boolean procNameQuoted = false;
              boolean subProcNameQuoted = false;
              
              // A part counts as quoted only when wrapped in double quotes and longer than two
              // characters, matching unQuote; quoted parts keep their case, unquoted parts are
              // upper-cased below to match dictionary names.
              if ((userName != null) && (userName.length() > 2) && (userName.startsWith("\"") && userName.endsWith("\"")) )
                userNameQuoted = true;

              if ((procName != null) && (procName.length() > 2) && (procName.startsWith("\"") && procName.endsWith("\"")) )
                procNameQuoted = true;

              if ((subProcName != null) && (subProcName.length() > 2) && (subProcName.startsWith("\"") && subProcName.endsWith("\"")) )
                subProcNameQuoted = true;

              // A three part name has the package in the middle
              if ((subProcName != null) && (subProcName.length() > 0))
              {
                // Example: A.B.C gives user A, package B, procedure C, and the quoted flags move
                // with their parts.
                packageName = procName;
                packageNameQuoted = procNameQuoted;
                
                procName = subProcName;
                procNameQuoted = subProcNameQuoted;
              }
              else
              {
                // An empty sub-object becomes null so the package test below treats the action as
                // a one- or two-part name.
                subProcName = null;
              }
              
              if ((userName != null) && (userNameQuoted == false))
                userName = userName.toUpperCase();

              if ((procName != null) && (procNameQuoted == false))
                procName = procName.toUpperCase();

              if ((packageName != null) && (packageNameQuoted == false))
                packageName = packageName.toUpperCase();

              // local package
              if ((userName != null) &&
                  (subProcName == null) &&
                  isLocalPackage(connection, this.owner, userName))
              {
                // A two-part action X.Y where X is a package of the program owner is shown as the
                // local procedure X.Y under the owner's schema.
                program_type = PROG_TYPE_STORED_PROCEDURE;
                localStoredProcedureSchema = this.owner;
                localStoredProcedureName = userName + "." + procName;
              }
              else
              {
                // Otherwise the first part is taken as a schema, or the owner when absent, and
                // isLocalStoredProcedure checks that schema, package and procedure exist.
                String specifiedSchema = userName;
                
                if (userName == null)
                  specifiedSchema = this.owner;
                
                if (isLocalStoredProcedure(connection, specifiedSchema, packageName, procName))
                {
                  program_type = PROG_TYPE_STORED_PROCEDURE;
                  if ((userName != null) && (userName.length() > 0))
                    localStoredProcedureSchema = userName;
                  else
                    localStoredProcedureSchema = this.owner;
                  
                  if ((packageName != null) && (packageName.length() > 0))
                    localStoredProcedureName = packageName + "." + procName;
                  else
                    localStoredProcedureName = procName;
                }
                else
                {
                  // Anything not confirmed as local, including a lookup that failed and returned
                  // false, is shown on the remote card with the action text unchanged.
                  program_type = PROG_TYPE_REMOTE_STORED_PROCEDURE;
                  remoteStoredProcedure = action;
                }
              }
            }
            else if (program_type.equals(SQL_PROG_TYPE_EXECUTABLE))
            {
              program_type = PROG_TYPE_EXECUTABLE;
              executable = action;
            }
            else if (program_type.equals(SQL_PROG_TYPE_PLSQL_BLOCK))
            {
              program_type = PROG_TYPE_PLSQL_BLOCK;
              plsqlBlock = action;
            }
            else if (program_type.equals(SQL_PROG_TYPE_EXTERNAL_SCRIPT))
            {
              // The three script types all go to the combined card, and script_type keeps which
              // one so the type combo box can preselect it.
              if (GROUP_SCRIPT_TYPES)
              {
                program_type = PROG_TYPE_SCRIPT;
                script_type = PROG_TYPE_EXTERNAL_SCRIPT;
                script = action;
              }
              else
              {
                program_type = PROG_TYPE_EXTERNAL_SCRIPT;
                script_type = null;
                externalScript = action;
              }
            }
            else if (program_type.equals(SQL_PROG_TYPE_SQL_SCRIPT))
            {
              if (GROUP_SCRIPT_TYPES)
              {
                program_type = PROG_TYPE_SCRIPT;
                script_type = PROG_TYPE_SQL_SCRIPT;
                script = action;
              }
              else
              {
                program_type = PROG_TYPE_SQL_SCRIPT;
                script_type = null;
                sqlScript = action;
              }
            }
            else if (program_type.equals(SQL_PROG_TYPE_BACKUP_SCRIPT))
            {
              if (GROUP_SCRIPT_TYPES)
              {
                program_type = PROG_TYPE_SCRIPT;
                script_type = PROG_TYPE_BACKUP_SCRIPT;
                script = action;
              }
              else
              {
                program_type = PROG_TYPE_BACKUP_SCRIPT;
                script_type = null;
                backupScript = action;
              }
            }
          }

          // Arguments are queried only when the program reports a positive count, reusing the same
          // OWNER and PROGRAM_NAME binds.
          if (numberOfArguments > 0)
          {
            rs = dbUtil.executeOracleQuery(this.getQuery(connection, "PROGRAM_MODEL_PROGRAM_ARGUMENTS"), bindVars); //$NON-NLS-1$

            try
            {
              if (rs != null)
              {
                List names = new Vector();
                List types = new Vector();
                List values = new Vector();
                
                while (rs.next())
                {
                  String name = getStringFromRS(rs, "ARGUMENT_NAME");
                  String type = getStringFromRS(rs, "ARGUMENT_TYPE");
                  String metadata_attribute = getStringFromRS(rs, "METADATA_ATTRIBUTE");
                  String defaultValue = getStringFromRS(rs, "DEFAULT_VALUE");
                  // A row with a metadata attribute gets the prefixed attribute name instead of
                  // its default, e.g. attribute ABC becomes "META_ATTRIBUTE.ABC".
                  String value = (metadata_attribute == null || metadata_attribute.length() <= 0) ?  defaultValue : (METADATA_ATTRIBUTE_PREFIX + metadata_attribute);

                  names.add(name);
                  types.add(type);
                  values.add(value);
                }

                // processArgs numbers arguments by row order, 1, 2, 3 and so on, so the query's
                // row order sets the positions.
                processArgs(this.arguments, names, types, values);
              }
            }
            finally 
            {
              if (rs != null)
              {
                DBUtil.closeResultSet(rs);
                rs = null;
              }
            }
          }
        }
        catch (Exception e)
        {
          // A failure in type mapping or argument loading is logged; fields set before the failure
          // keep their new values.
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
      finally
      {
        Connections.getInstance().unlock(connection);
      }
    }

    // Create property panels for various program types
    initialising = true;
    // Panels are built inside try/finally so initialising is cleared even when a panel fails to
    // build.
    try
    {
      remoteProcedureCtl = createRemoteStoredProcedureControl(connection);
      plsqlBlockCtl = createPLSQLControl(connection);
      localProcedureCtl = createLocalStoredProcedureControl(connection);
      executableCtl = createExecutableControl(connection);
      
      // Script panels exist only from 12c on; on older databases their fields stay null and no
      // script card is added.
      if (this.is12orGreater())
      {
        externalScriptCtl = createExternalScriptControl(connection);
        sqlScriptCtl = createSQLScriptControl(connection);
        backupScriptCtl = createBackupScriptControl(connection);
        scriptCtl = createScriptControl(connection);
      }

      // Card keys are the same display labels program_type holds, so a loaded program_type selects
      // its card directly.
      progDetailControls.put(PROG_TYPE_PLSQL_BLOCK, plsqlBlockCtl);
      progDetailControls.put(PROG_TYPE_STORED_PROCEDURE, localProcedureCtl);
      progDetailControls.put(PROG_TYPE_REMOTE_STORED_PROCEDURE, remoteProcedureCtl);
      progDetailControls.put(PROG_TYPE_EXECUTABLE, executableCtl);

      if (this.is12orGreater())
      {
        if (GROUP_SCRIPT_TYPES)
        {
          progDetailControls.put(PROG_TYPE_SCRIPT, scriptCtl);
        }
        else
        {
          progDetailControls.put(PROG_TYPE_SQL_SCRIPT, sqlScriptCtl);
          progDetailControls.put(PROG_TYPE_BACKUP_SCRIPT, backupScriptCtl);
          progDetailControls.put(PROG_TYPE_EXTERNAL_SCRIPT, externalScriptCtl);        
        }
      }
    }
    finally
    {
      initialising = false;
    }

    switch(operation)
    {
      // UPDATE, also taken as the default, shows the name read-only with the loaded values;
      // CREATE_NEW starts empty and enabled; CREATE_LIKE blanks the name but keeps the other
      // loaded values.
      default:
      case UPDATE:
      {
        String name = ObjectNameValidator.displayName(program_name);
        
        nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("PROGRAMPANEL_NAME_LABEL"), name);
        nameCtl.setEditable(false);
        commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("PROGRAMPANEL_DESC_LABEL"), comments);
        enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("PROGRAMPANEL_ENABLED_LABEL"), enabled);

        programDetailCtl = new CardLayoutActionControl(PROG_DETAIL, null, CardLayoutPanel.Type.TITLE_BORDER, progDetailControls);
        
        break;
      }
      case CREATE_NEW:
      {
        nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("PROGRAMPANEL_NAME_LABEL"), program_name);
        commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("PROGRAMPANEL_DESC_LABEL"), comments);
        enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("PROGRAMPANEL_ENABLED_LABEL"), true);

        programDetailCtl = new CardLayoutActionControl(PROG_DETAIL, null, CardLayoutPanel.Type.TITLE_BORDER, progDetailControls);
        // The later setSelected(program_type) picks the same card, since program_type keeps its
        // PL/SQL default for a new program.
        programDetailCtl.setSelected(PROG_TYPE_PLSQL_BLOCK);
        break;
      }
      case CREATE_LIKE:
      {
        nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("PROGRAMPANEL_NAME_LABEL"), "");
        commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("PROGRAMPANEL_DESC_LABEL"), comments);
        enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("PROGRAMPANEL_ENABLED_LABEL"), enabled);

        programDetailCtl = new CardLayoutActionControl(PROG_DETAIL, null, CardLayoutPanel.Type.TITLE_BORDER, progDetailControls);
        break;
      }
    }
    
    programDetailCtl.setSpringVertical(true);
    programDetailCtl.setFillVertical(true);
    // After loading, program_type is the label computed above, so the card for the stored program
    // type is shown.
    programDetailCtl.setSelected(program_type);

    // Only these four controls are top level; every per-type control lives inside the card control
    // and is reached through PROG_DETAIL paths.
    ArrayList controlList = new ArrayList();
    
    controlList.add(nameCtl);
    controlList.add(enabledCtl);
    controlList.add(commentsCtl);

    controlList.add(programDetailCtl);

    return controlList;
  }

  protected List<ActionDialogTab> createAdditionalTabs()
  {
    // if 10gR2 show properties tab
    if (RaptorVersionTracker.checkVersion(this.getDBObject().getConnection(), null, DBUtil.ORACLE10gR2_VERSION))
    {
      // advancedPropertiesTab stays null below 10gR2, and getScript calls into it only under its
      // own 10.2 version check.
      additionalTabsList = new ArrayList<ActionDialogTab>();
      
      boolean createNew=false;
      if(this.getOperation()==Operation.CREATE_NEW) {
      	createNew=true;
      }
      advancedPropertiesTab = new ProgramTabProperties(ADVANCED_PROPERTIES, SchedulerArb.getString("PROGRAM_TAB_PROPERTIES"), this.getDBObject(),createNew);
      additionalTabsList.add(advancedPropertiesTab);
    
      return additionalTabsList;
    }
    else
      return null;
  }

  private PropertyPanelActionControl createPLSQLControl(Connection connection)
  {
    // The PL/SQL text is reached as PROG_DETAIL/PLSQL_PANEL/PLSQL_CODE, which getScript reads as
    // the default action.
    plsqlBlockCtl = new PropertyPanelActionControl(PLSQL_PANEL, null);

    ProgramEditorPanel plsqlBlockScrollPane = new ProgramEditorPanel("x.pls"); 

    if (plsqlBlock != null)
    {
      plsqlBlockScrollPane.setText(plsqlBlock);
    }

    // The control's value is the editor text at the moment getValue is called, not a copy taken at
    // construction.
    plsqlBlockEditorCtl = new JComponentActionControl(PLSQL_CODE, null, plsqlBlockScrollPane)
    {
      // A single Value object is reused and refreshed with the editor text on each read.
      Value v = new Value();
      
      private List<ActionControl> childControls;

      public List<ActionControl> getChildControls()
      {
        return childControls;
      }

      public ActionControl.Value getValue()
      {
        v.set(plsqlBlockScrollPane.getText());
        return v;
      }
    };

    ArrayList controlList = new ArrayList();

    controlList.add(plsqlBlockEditorCtl);
    plsqlBlockEditorCtl.setSpringVertical(true);
    plsqlBlockEditorCtl.setFillVertical(true);
    plsqlBlockCtl.addChildControls(controlList);
    
    return plsqlBlockCtl;
  }

  private PropertyPanelActionControl createLocalStoredProcedureControl(Connection connection)
  {
    localProcedureCtl = new PropertyPanelActionControl(LOCAL_STORED_PROCEDURE_PANEL, null);
    // Schema combo filled from the SCHEMAS_LIST query with the starting schema preselected; its
    // change listener reloads the procedure names.
    localProcedureOwnerCtl = new SqlComboBoxActionControl(LOCAL_STORED_PROCEDURE_OWNER,
                                                          SchedulerArb.getString("PROGRAMPANEL_SCHEMA_LABEL"), 
                                                          connection, 
                                                          getQuery(connection, "SCHEMAS_LIST"),
                                                          null,
                                                          localStoredProcedureSchema);

    localProcedureOwnerCtl.addPropertyChangeListener(localProcedureSchemaChangeListener);
    Map map = new TreeMap();
    map.put(OWNER_BIND_NAME, localStoredProcedureSchema);
    
    // Procedure name combo created with no items; updateProcedureNameListForSchema fills it, and
    // its change listener schedules the argument lookup.
    localProcedureNameCtl = new ComboBoxActionControl(LOCAL_STORED_PROCEDURE_NAME, 
                                                      SchedulerArb.getString("PROGRAMPANEL_STORED_PROCEDURE_NAME_LABEL"), 
                                                      new String[]{}, 
                                                      null, 
                                                      true);
    localProcedureNameComboBox = (JComboBox)(localProcedureNameCtl.getUI());
    localProcedureNameModel = (DefaultComboBoxModel)localProcedureNameComboBox.getModel();
    localProcedureNameCtl.addPropertyChangeListener(localProcedureNameChangeListener);

    List argumentsList = new ArrayList();

    for (ProgramArgument argument: this.arguments)
    {
      // Loaded arguments seed the table: a metadata argument passes its attribute name and a null
      // default, so its row shows the prefixed attribute.
      argumentsList.add(new LocalProcArgumentRow(argument.argument_name, 
                                                 argument.argument_type, 
                                                 argument.metadata_attribute ? argument.metadata_attribute_name: null,
                                                 argument.metadata_attribute ? null : argument.default_value));
    }

    List columns = new ArrayList();
    Collections.addAll(columns, new String[] { STORED_PROCEDURE_ARG_NAME, STORED_PROCEDURE_ARG_TYPE, STORED_PROCEDURE_ARG_DEFAULT_VALUE });

    localProcedureTableCtl = new TableActionControl(LOCAL_STORED_PROCEDURE_ARGS,
                                                    SchedulerArb.getString("PROGRAMPANEL_ARGUMENTS_LABEL"),
                                                    columns, 
                                                    argumentsList,
                                                    20);
    // Column 2 holds the default value and uses the metadata attribute combo;
    // updateLocalStoredProcedureArguments installs it again after replacing the rows.
    TableColumn column = localProcedureTableCtl.getUI().getTable().getColumnModel().getColumn(2);
    
    column.setCellRenderer(argumentValueCellRenderer);
    column.setCellEditor(argumentValueCellEditor);
          
    List controlList = new ArrayList();
    
    if (localStoredProcedureSchema != null)
    {
      // Fills the name list for the starting schema and preselects the loaded name; this runs
      // while initialising is true.
      updateProcedureNameListForSchema(localStoredProcedureSchema, localStoredProcedureName);
    }
    
    controlList.add(localProcedureOwnerCtl);
    controlList.add(localProcedureNameCtl);
    controlList.add(localProcedureTableCtl);

    localProcedureCtl.addChildControls(controlList);
    
    return localProcedureCtl;
  }

  private PropertyPanelActionControl createRemoteStoredProcedureControl(Connection connection)
  {
    remoteProcedureCtl = new PropertyPanelActionControl(REMOTE_STORED_PROCEDURE_PANEL, null);
    // The remote procedure name is free text; getScript normalises it through QualifiedIdentifier.
    remoteProcedureNameCtl = new TextBoxActionControl(REMOTE_STORED_PROCEDURE_NAME, 
                                                      SchedulerArb.getString("PROGRAMPANEL_STORED_PROCEDURE_NAME_LABEL"), 
                                                      remoteStoredProcedure);

    List argumentsList = new ArrayList();

    for (ProgramArgument argument: this.arguments)
    {
      argumentsList.add(new RemoteProcArgumentRow(argument.argument_name, 
                                                  argument.argument_type, 
                                                  argument.metadata_attribute ? argument.metadata_attribute_name: null,
                                                  argument.metadata_attribute ? null : argument.default_value));
    }

    List columns = new ArrayList();
    Collections.addAll(columns, new String[] { STORED_PROCEDURE_ARG_NAME, STORED_PROCEDURE_ARG_TYPE, STORED_PROCEDURE_ARG_DEFAULT_VALUE});

    // This table takes a row factory, so the user can add argument rows; new rows start with type
    // CHAR.
    remoteProcedureTableCtl = new TableActionControl(REMOTE_STORED_PROCEDURE_ARGS,
                                                     SchedulerArb.getString("PROGRAMPANEL_ARGUMENTS_LABEL"),
                                                     new RemoteProcArgumentRowFactory(), 
                                                     columns, 
                                                     argumentsList,
                                                     20,
                                                     true);

    TableColumn column = remoteProcedureTableCtl.getUI().getTable().getColumnModel().getColumn(2);
    
    column.setCellRenderer(argumentValueCellRenderer);
    column.setCellEditor(argumentValueCellEditor);
          
    List controlList = new ArrayList();
    
    controlList.add(remoteProcedureNameCtl);
    controlList.add(remoteProcedureTableCtl);
    remoteProcedureCtl.addChildControls(controlList);
    
    return remoteProcedureCtl;
  }
  
  private PropertyPanelActionControl createExecutableControl(Connection connection)
  {
    executableCtl = new PropertyPanelActionControl(EXECUTABLE_PANEL, null);
    // Path control holding the loaded executable, editable so a path can be typed directly.
    executableNameCtl = new FilePathActionControl(EXECUTABLE_NAME, SchedulerArb.getString("PROGRAMPANEL_EXECUTABLE_LABEL"), executable);
    executableNameCtl.setEditable(true);
    
    List argumentsList = new ArrayList();

    for (ProgramArgument argument: this.arguments)
    {
      // Executable rows have one value column: the bare attribute name for a metadata argument,
      // otherwise the default value.
      argumentsList.add(new ExecJobArgumentRow(argument.argument_name, argument.argument_type, argument.metadata_attribute ? argument.metadata_attribute_name : argument.default_value));
    }

    List columns = new ArrayList();
    Collections.addAll(columns, new String[] { EXECUTABLE_ARG_NAME, EXECUTABLE_ARG_TYPE, EXECUTABLE_ARG_VALUE});

    executableTableCtl = new TableActionControl(EXECUTABLE_ARGS,
                                                SchedulerArb.getString("PROGRAMPANEL_ARGUMENTS_LABEL"),
                                                new ExecJobArgumentRowFactory(), 
                                                columns, 
                                                argumentsList,
                                                20,
                                                true);

    // Column 1 uses the fixed four-type combo and column 2 the metadata attribute combo.
    TableColumnModel tM = executableTableCtl.getUI().getTable().getColumnModel();
    TableColumn column = tM.getColumn(1);
    column.setCellRenderer(executableArgTypeCellRenderer);
    column.setCellEditor(executableArgTypeCellEditor);

    column = tM.getColumn(2);
    column.setCellRenderer(argumentValueCellRenderer);
    column.setCellEditor(argumentValueCellEditor);
          
    List controlList = new ArrayList();
    
    controlList.add(executableNameCtl);
    controlList.add(executableTableCtl);
    executableCtl.addChildControls(controlList);
    
    return executableCtl;
  } 

  private PropertyPanelActionControl createExternalScriptControl(Connection connection)
  {
    externalScriptCtl = new PropertyPanelActionControl(EXTERNAL_SCRIPT_PANEL, null);

    // A plain editor with a black line border; its text is read on every getValue call.
    externalScriptEditor = new JEditorPane();
    externalScriptEditor.setBorder(new LineBorder(Color.BLACK));
    
    if (externalScript != null)
    {
      externalScriptEditor.setText(externalScript);
    }

    externalScriptEditorCtl = new JComponentActionControl(EXTERNAL_SCRIPT_TEXT, null, externalScriptEditor)
    {
      Value v = new Value();
      
      private List<ActionControl> childControls;

      public List<ActionControl> getChildControls()
      {
        return childControls;
      }

      public ActionControl.Value getValue()
      {
        v.set(externalScriptEditor.getText());
        return v;
      }
      
      // Forwards the enabled state to the editor itself so that disabling the control also blocks
      // typing in it.
      public void enableUI(boolean b)
      {
        super.enableUI(b);
        externalScriptEditor.setEnabled(b);
      }
    };

    externalScriptEditorCtl.setSpringVertical(true);
    externalScriptEditorCtl.setFillVertical(true);

    List controlList = new ArrayList();

    controlList.add(externalScriptEditorCtl);
    externalScriptCtl.addChildControls(controlList);
    return externalScriptCtl;
  }
  
  private PropertyPanelActionControl createSQLScriptControl(Connection connection)
  {
    // Same structure as the external script panel, read as
    // PROG_DETAIL/SQL_SCRIPT_PANEL/SQL_SCRIPT_TEXT.
    sqlScriptCtl = new PropertyPanelActionControl(SQL_SCRIPT_PANEL, null);

    sqlScriptEditor = new JEditorPane();
    sqlScriptEditor.setBorder(new LineBorder(Color.BLACK));
    
    if (sqlScript != null)
    {
      sqlScriptEditor.setText(sqlScript);
    }

    sqlScriptEditorCtl = new JComponentActionControl(SQL_SCRIPT_TEXT, null, sqlScriptEditor)
    {
      Value v = new Value();
      
      private List<ActionControl> childControls;

      public List<ActionControl> getChildControls()
      {
        return childControls;
      }

      public ActionControl.Value getValue()
      {
        v.set(sqlScriptEditor.getText());
        return v;
      }

      public void enableUI(boolean b)
      {
        super.enableUI(b);
        sqlScriptEditor.setEnabled(b);
      }
    };

    sqlScriptEditorCtl.setSpringVertical(true);
    sqlScriptEditorCtl.setFillVertical(true);

    List controlList = new ArrayList();

    controlList.add(sqlScriptEditorCtl);
    sqlScriptCtl.addChildControls(controlList);
    return sqlScriptCtl;
  } 

  private PropertyPanelActionControl createBackupScriptControl(Connection connection)
  {
    // Same structure again, read as PROG_DETAIL/BACKUP_SCRIPT_PANEL/BACKUP_SCRIPT_TEXT.
    backupScriptCtl = new PropertyPanelActionControl(BACKUP_SCRIPT_PANEL, null);

    backupScriptEditor = new JEditorPane();
    backupScriptEditor.setBorder(new LineBorder(Color.BLACK));
    
    if (backupScript != null)
    {
      backupScriptEditor.setText(backupScript);
    }

    backupScriptEditorCtl = new JComponentActionControl(BACKUP_SCRIPT_TEXT, null, backupScriptEditor)
    {
      Value v = new Value();
      
      private List<ActionControl> childControls;

      public List<ActionControl> getChildControls()
      {
        return childControls;
      }

      public ActionControl.Value getValue()
      {
        v.set(backupScriptEditor.getText());
        return v;
      }
      
      public void enableUI(boolean b)
      {
        super.enableUI(b);
        backupScriptEditor.setEnabled(b);
      }
    };

    backupScriptEditorCtl.setSpringVertical(true);
    backupScriptEditorCtl.setFillVertical(true);

    List controlList = new ArrayList();

    controlList.add(backupScriptEditorCtl);
    backupScriptCtl.addChildControls(controlList);
    return backupScriptCtl;
  } 

  private PropertyPanelActionControl createScriptControl(Connection connection)
  {
    if (program_type!= null)
    {
      if (program_type.equals(PROG_TYPE_EXTERNAL_SCRIPT) ||
          program_type.equals(PROG_TYPE_EXTERNAL_SCRIPT) ||
          program_type.equals(PROG_TYPE_EXTERNAL_SCRIPT))
        script_type = program_type;
    }
    
    // Combined script card: a type combo and one editor; getScript uses the combo's value to
    // resolve the database type.
    scriptCtl = new PropertyPanelActionControl(SCRIPT_PANEL, null);

    // The combo offers the three script labels, preselected with script_type (SQL script by
    // default), and is read as PROG_DETAIL/SCRIPT_PANEL/SCRIPT_TYPE.
    scriptTypeCtl = new ComboBoxActionControl(SCRIPT_TYPE, 
                                              SchedulerArb.get("SCRIPT_TYPE"), new String[]
                                                   {
                                                      PROG_TYPE_SQL_SCRIPT,
                                                      PROG_TYPE_BACKUP_SCRIPT,
                                                      PROG_TYPE_EXTERNAL_SCRIPT,
                                                      
                                                   },
                                              script_type);
    
    ProgramEditorPanel scriptScrollPane = new ProgramEditorPanel("x.pls"); 

    if (script != null)
    {
      scriptScrollPane.setText(script);
    }

    scriptTextCtl = new JComponentActionControl(SCRIPT_TEXT, null, scriptScrollPane)
    {
      Value v = new Value();
      
      private List<ActionControl> childControls;

      public List<ActionControl> getChildControls()
      {
        return childControls;
      }

      public ActionControl.Value getValue()
      {
        v.set(scriptScrollPane.getText());
        return v;
      }

      // Forwards the enabled state to the editor panel as well as to the wrapping control.
      public void enableUI(boolean b)
      {
        super.enableUI(b);
        scriptScrollPane.setEnabled(b);
      }
    };

    scriptTextCtl.setSpringVertical(true);
    scriptTextCtl.setFillVertical(true);

    List controlList = new ArrayList();

    controlList.add(scriptTypeCtl);
    controlList.add(scriptTextCtl);
    scriptCtl.addChildControls(controlList);
    return scriptCtl;
  } 
  
  private String quoteIdentifier(String identifier)
  {
    // Trims the text and returns the id form produced by IdentifierImpl; null is returned
    // unchanged.
    if (identifier != null)
    {
      identifier = identifier.trim();
      
      IdentifierImpl id = new IdentifierImpl(identifier);
      identifier = id.getId();
    }
    
    return identifier;
  }

  private void updateProcedureNameListForSchema(String schema, String selectedName)
  {
    String defaultItem = null;
    DBUtil dbUtil = null;
    
    // When the lock is not obtained the list is not cleared or reloaded and only the selection
    // step below runs.
    if (Connections.getInstance().lock(connection))
    {
      try
      {
        // Old entries are cleared first so a new schema never shows procedures of the previous
        // one.
        localProcedureNameModel.removeAllElements();

        dbUtil = DBUtil.getInstance(connection);
        Map bindVars = new TreeMap();
        ResultSet rs = null;
        String sql;

        bindVars.put(OWNER_BIND_NAME, schema);
        sql = this.getQuery(connection, "PROGRAM_MODEL_PROCEDURES_LIST");
     
        dbUtil.setRaiseError(true);
            
        try
        {
          rs = dbUtil.executeOracleQuery(sql, bindVars);
         
          if (rs != null)
          {
            while (rs.next())
            {
              String packageName = rs.getString("PACKAGE_NAME");
              String procName = rs.getString("OBJECT_NAME");
              String packagePrefix = "";
              
              if (packageName != null)
              {
                // Packaged procedures are listed as package.procedure, each part in IdentifierImpl
                // id form, e.g. PKG.PROC; standalone ones appear as just the procedure name.
                packagePrefix = new IdentifierImpl(packageName).getId() + ".";
              }
              
              if (procName != null)
              {
                procName = new IdentifierImpl(procName).getId();
              }
              
              localProcedureNameModel.addElement(packagePrefix + procName);
              // The first listed procedure is kept as the fallback selection.
              if (defaultItem == null)
                defaultItem = packagePrefix + procName;
            }
          }
        }
        catch (Exception e)
        {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        finally 
        {
          DBUtil.closeResultSet(rs);
          rs = null;
        }
      }
      finally
      {
        Connections.getInstance().unlock(connection);                        
      }
    }
    
    if (selectedName != null)
    {
      // DefaultComboBoxModel accepts a selected item that is not in its list, so a loaded name
      // still shows when the query returns nothing for it.
      localProcedureNameModel.setSelectedItem(selectedName);
    }
    else if (defaultItem != null)
    {
      localProcedureNameModel.setSelectedItem(defaultItem);    
    }
  }
  
  protected String getScript(ActionDialog.Values values)
  {
    // Reads every value back from the dialog, builds the model, change flags and argument list,
    // then generates PROGRAM_UPDATE or PROGRAM_CREATE for the database version.
    Operation operation = getOperation();

    String dbVersionString = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
  
    String thisOwner = values.get(OWNER);
    String program_name = ObjectNameValidator.validateName(values.get(NAME));

    String description = values.get(COMMENTS);
    // The PL/SQL text is the starting action; the branches below replace it for every other card.
    String program_action = values.get(PROG_DETAIL + "/" + PLSQL_PANEL + "/" + PLSQL_CODE);
    Boolean enable = Boolean.valueOf(values.get(ENABLED));

    String prog_detail = values.get(PROG_DETAIL);
    values.get(PROG_DETAIL);
    String script_type = values.get(PROG_DETAIL + "/" + SCRIPT_PANEL + "/" + SCRIPT_TYPE);
    
    List argsList = new ArrayList();
    
    int numArgs = 0;
    
    // An empty or missing owner falls back to the loaded owner before quoting.
    if (thisOwner == null || (thisOwner != null && thisOwner.length() == 0))
      thisOwner = this.owner;
    
    if (thisOwner != null)
    {
      thisOwner = this.quoteIdentifier(thisOwner);
    }
    
    // An empty name becomes null before quoting, so the model never holds an empty identifier.
    if ((program_name != null) && (program_name.length() == 0))
      program_name = null;

    program_name = this.quoteIdentifier(program_name);

    if (enable == null)
      enable = false;

    if ((description != null) && (description.length() == 0))
      description = null;

    // Converts the selected card label, plus the script type for the combined card, into the
    // database program type.
    String prog_type = convertToSchedulerProgType(prog_detail, script_type);
    
    if (prog_detail != null)
    {
      if (prog_detail.equals(PROG_TYPE_REMOTE_STORED_PROCEDURE))
      {
        // The three column lists are parallel by row, and the number of names sets the argument
        // count.
        List names = values.getList(PROG_DETAIL + "/" + REMOTE_STORED_PROCEDURE_PANEL + "/" + REMOTE_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_NAME);
        List types = values.getList(PROG_DETAIL + "/" + REMOTE_STORED_PROCEDURE_PANEL + "/" + REMOTE_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_TYPE);
        List values2 = values.getList(PROG_DETAIL + "/" + REMOTE_STORED_PROCEDURE_PANEL + "/" + REMOTE_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_DEFAULT_VALUE);
        
        numArgs = names.size();
        processArgs(argsList, names, types, values2);
        
        program_action = values.get(PROG_DETAIL + "/" + REMOTE_STORED_PROCEDURE_PANEL + "/" + REMOTE_STORED_PROCEDURE_NAME);
        
        // A blank name becomes null; otherwise QualifiedIdentifier.getId gives its normalised
        // form.
        if ((program_action != null) && (program_action.trim().length() == 0))
        {
          program_action = null;
        }

        QualifiedIdentifier qualifiedProgramAction;
        if (program_action != null)
        {
          qualifiedProgramAction = new QualifiedIdentifier(program_action);
          program_action = qualifiedProgramAction.getId();
        }
      }
      else if (prog_detail.equals(PROG_TYPE_STORED_PROCEDURE))
      {
        List names = values.getList(PROG_DETAIL + "/" + LOCAL_STORED_PROCEDURE_PANEL + "/" + LOCAL_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_NAME);
        List types = values.getList(PROG_DETAIL + "/" + LOCAL_STORED_PROCEDURE_PANEL + "/" + LOCAL_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_TYPE);
        List values2 = values.getList(PROG_DETAIL + "/" + LOCAL_STORED_PROCEDURE_PANEL + "/" + LOCAL_STORED_PROCEDURE_ARGS, STORED_PROCEDURE_ARG_DEFAULT_VALUE);

        numArgs = names.size();
        processArgs(argsList, names, types, values2);
        
        // The local action is built as schema, a dot and the listed name, e.g. schema A and name
        // PKG.PROC give A.PKG.PROC, then normalised like the remote name.
        program_action = values.get(PROG_DETAIL + "/" + LOCAL_STORED_PROCEDURE_PANEL + "/" + LOCAL_STORED_PROCEDURE_OWNER);
        program_action += ".";
        program_action += values.get(PROG_DETAIL + "/" + LOCAL_STORED_PROCEDURE_PANEL + "/" + LOCAL_STORED_PROCEDURE_NAME);
        
        if ((program_action != null) && (program_action.trim().length() == 0))
        {
          program_action = null;
        }

        QualifiedIdentifier qualifiedProgramAction;
        if (program_action != null)
        {
          qualifiedProgramAction = new QualifiedIdentifier(program_action);
          program_action = qualifiedProgramAction.getId();
        }
      }
      else if (prog_detail.equals(PROG_TYPE_PLSQL_BLOCK))
      {
        program_action = values.get(PROG_DETAIL + "/" + PLSQL_PANEL + "/" + PLSQL_CODE);
        // Single quotes are doubled, e.g. 'a' becomes ''a''; the change check below doubles the
        // stored action the same way, so an unedited block compares equal.
        program_action = program_action.replaceAll("'", "''");
      }
      else if (prog_detail.equals(PROG_TYPE_EXECUTABLE))
      {
        List names = values.getList(PROG_DETAIL + "/" + EXECUTABLE_PANEL + "/" + EXECUTABLE_ARGS, EXECUTABLE_ARG_NAME);
        List types = values.getList(PROG_DETAIL + "/" + EXECUTABLE_PANEL + "/" + EXECUTABLE_ARGS, EXECUTABLE_ARG_TYPE);
        List values2 = values.getList(PROG_DETAIL + "/" + EXECUTABLE_PANEL + "/" + EXECUTABLE_ARGS, EXECUTABLE_ARG_VALUE);

        numArgs = names.size();
        processArgs(argsList, names, types, values2);
        
        program_action = values.get(PROG_DETAIL + "/" + EXECUTABLE_PANEL + "/" + EXECUTABLE_NAME);
      }
      else if (prog_detail.equals(PROG_TYPE_EXTERNAL_SCRIPT))
      {
        // Script programs carry no arguments here, so the count is forced to 0.
        numArgs = 0;
        program_action = values.get(PROG_DETAIL + "/" + EXTERNAL_SCRIPT_PANEL + "/" + EXTERNAL_SCRIPT_TEXT);
      }
      else if (prog_detail.equals(PROG_TYPE_SQL_SCRIPT))
      {
        numArgs = 0;
        program_action = values.get(PROG_DETAIL + "/" + SQL_SCRIPT_PANEL + "/" + SQL_SCRIPT_TEXT);
      }
      else if (prog_detail.equals(PROG_TYPE_BACKUP_SCRIPT))
      {
        numArgs = 0;
        program_action = values.get(PROG_DETAIL + "/" + BACKUP_SCRIPT_PANEL + "/" + BACKUP_SCRIPT_TEXT);
      }
      else if (prog_detail.equals(PROG_TYPE_SCRIPT))
      {
        numArgs = 0;
        program_action = values.get(PROG_DETAIL + "/" + SCRIPT_PANEL + "/" + SCRIPT_TEXT);
      }
    }

    // An empty action, or one that is only a pair of double quotes, is treated as no action.
    if (program_action != null && (program_action.equals("")||program_action.equals("\"\""))) {
    	program_action=null;
    }
    
    Map model = new TreeMap();

    model.put(OWNER, thisOwner);
    model.put(NAME, program_name);
    model.put(ENABLED, enable);
    // Description quotes are doubled only in the model; the change check uses the undoubled text
    // against the loaded comments.
    model.put(COMMENTS, description == null ? null : description.replace("'", "''"));
    model.put(PROGRAM_ACTION, program_action);
    model.put(PROGRAM_TYPE, prog_type);
    model.put(NUMBER_OF_ARGUMENTS, numArgs);
    
    // Each key maps to TRUE when the new value differs from the loaded one; for CREATE_NEW the
    // loaded fields are defaults, so most entries differ.
    Map changes = new TreeMap();
    
    changes.put(NAME, ! equals(program_name, this.program_name));
    changes.put(ENABLED, ! equals(enable, this.enabled));
    changes.put(COMMENTS, ! equals(description, this.comments));
    // The stored action is quote-doubled only when the PL/SQL card is selected, matching the
    // doubling applied to the new text.
    changes.put(PROGRAM_ACTION, ! equals(program_action, this.action != null && PROG_TYPE_PLSQL_BLOCK.equals(prog_detail) ? this.action.replace("'", "''") : this.action));
    // Both sides are compared in database form, so moving between the local and remote stored
    // procedure cards, which both map to STORED_PROCEDURE, is not a type change.
    changes.put(PROGRAM_TYPE, ! equals(prog_type, this.convertToSchedulerProgType(this.program_type, this.script_type)));
    
    changes.put(NUMBER_OF_ARGUMENTS, ! equals(numArgs, this.numberOfArguments));
   
    Map isNull = new TreeMap();
    
    // The properties tab adds its own model entries, change flags and null flags to the same maps.
    ActionValuesLookup panelLookup = values.getTabLookup(ADVANCED_PROPERTIES);
    if(RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, new Version("10.2"))) 
    {
    advancedPropertiesTab.getScriptForProperties(panelLookup, model, changes, isNull,operation);
        
    }
   
    String script=null;
    Map scriptModel = new TreeMap();

    // The generator receives the four maps and lists under these fixed keys.
    scriptModel.put("model", model);
    scriptModel.put("changes", changes);
    scriptModel.put("isnull", isNull);
    for (Object argument : argsList) { // default values go in string literals: their quotes doubled
      ProgramArgument a = (ProgramArgument) argument;
      a.default_value = a.default_value == null ? null : a.default_value.replace("'", "''");
    }
    scriptModel.put("arguments", argsList);

    switch(operation)
    {
      default:
      case UPDATE:
      {
        
        // Every original position is dropped and every current argument added again, e.g. 3
        // original and 2 new arguments give drop list [1, 2, 3] and both new arguments in the
        // update list.
        List argumentsForUpdateList = new Vector();
        List argumentsForDropList = new Vector();
        
        scriptModel.put("arguments_to_update", argumentsForUpdateList);
        scriptModel.put("arguments_to_drop", argumentsForDropList);
        
        for (int i = 0; i < originalNumberOfArguments; i++)
          argumentsForDropList.add(i + 1);
        
        for (int i = 0; i < numArgs; i++)
          argumentsForUpdateList.add(argsList.get(i));
        script = codeGenerator.generate(dbVersionString, "PROGRAM_UPDATE", scriptModel);
        
        break;
      }
      case CREATE_NEW:
      {
        script = codeGenerator.generate(dbVersionString, "PROGRAM_CREATE", scriptModel);        
        break;
      }
      case CREATE_LIKE:
      {
        // CREATE_LIKE uses the same template as CREATE_NEW; only the initial control values
        // differ.
        script = codeGenerator.generate(dbVersionString, "PROGRAM_CREATE", scriptModel);        
        break;
      }
    }
    return script;
  }
  
  /**
   * Null-aware comparison: two nulls are equal, one null is unequal, otherwise Object.equals
   * decides, e.g. Integer 2 and Integer 2 are equal while a null enabled differs from false.
   */
  private static Boolean equals(Object a, Object b)
  {
  	// Check for null
  	if (a == null)
  	{
  		// Check if both null
  		if (b == null)
  			return Boolean.TRUE;
  		return Boolean.FALSE;
  	}
  	// Check if other null
  	if (b == null)
  		return Boolean.FALSE;
  	
  	return a.equals(b);
  }

  public boolean isEnabled(Context context)
  {
    // The action is offered only on 10g or later connections, in addition to the base class
    // condition.
    Version version = DBUtil.ORACLE10g_VERSION;
    boolean result = false;
    
    result = RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, version);
    
    return result && super.isEnabled(context);
  }

  public boolean is12orGreater()
  {
    // Decides whether the script panels and cards are built.
    Version version = DBUtil.ORACLE12c_VERSION;
    boolean result = false;
    
    result = RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, version);
    
    return result;
  }
  
  protected void initializeValues(JEWTDialog dialog)
  {
    // Extends the dialog's button mask, then registers the create help topic for CREATE_NEW and
    // the update topic for UPDATE and CREATE_LIKE.
    dialog.setButtonMask(dialog.getButtonMask() | 4);

    if (getOperation() == Operation.CREATE_NEW)
    {
      HelpSystem.getHelpSystem().registerTopic((JComponent)dialog.getContent(), "f1_createProgramDialog_html");
    }
    else
    {
      HelpSystem.getHelpSystem().registerTopic((JComponent)dialog.getContent(), "f1_updateProgramDialog_html");
    }
  }
 
  private void processArgs(List argsList, List names, List types, List values)
  {
    // Builds one ProgramArgument per row; types and values must hold at least as many entries as
    // names, since they are read by the same index.
    for (int i = 0; i < names.size(); i++)
    {
      ProgramArgument argument = new ProgramArgument();

      String value = (String)values.get(i);
      
      // Names are quoted with quoteIdentifier and positions come from row order, starting at 1.
      argument.argument_name = this.quoteIdentifier((String)names.get(i));
      argument.argument_position = i + 1;
      argument.argument_type = (String)types.get(i);
      
      // The upper-cased prefix test also matches "meta_attribute.abc"; the name taken after the
      // prefix keeps its original case, giving "abc".
      if ((value != null) && (value.toUpperCase().startsWith(METADATA_ATTRIBUTE_PREFIX)))
      {
        argument.metadata_attribute = true;
        argument.metadata_attribute_name = value.substring(METADATA_ATTRIBUTE_PREFIX.length());
      }
      else
      {
        // The marker "<NO VALUE>" is turned into a null default; any other text, including an
        // empty string, is kept as the default.
        if ((value != null) && (value.equals("<NO VALUE>")))
        {
          argument.default_value = null;                
        }
        else
        {
          argument.default_value = value;
        }
      }
      
      argsList.add(argument);
    }
  }

  protected Timer getLocalStoredProcedureArgumentTimer()
  {
    // A single-shot timer with a 500 millisecond delay; each restart pushes the lookup back, so
    // fast typing in the name combo runs one query after input pauses for half a second.
    if (localStoredProcedureArgumentTimer == null)
    {
      ActionListener taskPerformer = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          updateLocalStoredProcedureArguments();
        }
      };

      localStoredProcedureArgumentTimer = new Timer(500, taskPerformer);
      localStoredProcedureArgumentTimer.setRepeats(false);
    }

    return localStoredProcedureArgumentTimer;
  }
  
  /**
   * Any failure, such as a missing column, yields null instead of an exception.
   */
  static private String getStringFromRS(ResultSet rs, String columnName) 
  {
    String result = null;
    
    try
    {
      result = rs.getString(columnName);
    }
    catch (Throwable t)
    {
      result = null;
    }
    
    return result;
  }

  /**
   * Any failure yields 0, and JDBC getInt also returns 0 for SQL NULL, so a missing count reads as
   * no arguments.
   */
  static private int getIntFromRS(ResultSet rs, String columnName) 
  {
    int result = 0;
    
    try
    {
      result = ((Integer)rs.getInt(columnName)).intValue();
    }
    catch (Throwable t)
    {
      result = 0;
    }
    
    return result;
  }

  /**
   * Maps a display label to the database type, e.g. both stored procedure labels become
   * STORED_PROCEDURE; the combined script label recurses on script_type, and an unknown label, or
   * the combined label with a null script type, comes back unchanged.
   */
  private String convertToSchedulerProgType(String prog_detail, String script_type)
  {
    String prog_type = prog_detail;
    
    if (prog_type != null)
    {
      if (prog_type.equals(PROG_TYPE_REMOTE_STORED_PROCEDURE) ||  prog_type.equals(PROG_TYPE_STORED_PROCEDURE))
      {
        prog_type = SQL_PROG_TYPE_STORED_PROCEDURE;
      }
      else if (prog_type.equals(PROG_TYPE_PLSQL_BLOCK))
      {
        prog_type = SQL_PROG_TYPE_PLSQL_BLOCK;
      }
      else if (prog_type.equals(PROG_TYPE_EXECUTABLE))
      {
        prog_type = SQL_PROG_TYPE_EXECUTABLE;
      }
      else if (prog_type.equals(PROG_TYPE_EXTERNAL_SCRIPT))
      {
        prog_type = SQL_PROG_TYPE_EXTERNAL_SCRIPT;
      }
      else if (prog_type.equals(PROG_TYPE_SQL_SCRIPT))
      {
        prog_type = SQL_PROG_TYPE_SQL_SCRIPT;
      }
      else if (prog_type.equals(PROG_TYPE_BACKUP_SCRIPT))
      {
        prog_type = SQL_PROG_TYPE_BACKUP_SCRIPT;
      }
      else if (prog_type.equals(PROG_TYPE_SCRIPT) && (script_type != null))
      {
        prog_type = convertToSchedulerProgType(script_type, null);
      }
    }

    return prog_type;
  }  
  
  /**
   * Runs when the timer fires: reads schema and name from the combos, splits off a package, strips
   * quotes, and queues a background query whose result replaces the argument rows.
   */
  protected void updateLocalStoredProcedureArguments()
  {
    Map bindVariables = new Hashtable();
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    DBObject dbObject = getDBObject();
    String dbVersionString = dbObject.getDBVersion();
    String schemaName = localProcedureOwnerCtl.getValue().get();
    String procName = localProcedureNameCtl.getValue().get();
    String packageName = null;

    if (schemaName != null)
    {
      IdentifierImpl procId = new IdentifierImpl(schemaName.trim());
      schemaName = procId.getId(false);
    }
    
    if (procName != null)
    {
      procName = procName.trim();
    }
    
    // With no procedure name the argument count is reset and no query is queued.
    if ((procName == null) || (procName.trim().length() == 0))
    {
      this.localStoredProcedureNumberOfArgs = 0;
      return;
    }
      
    // If the procname is of the form packagename.procedurename then its a stored procedure inside a package
    if (procName.indexOf(".") > 0)
    {
      // Here the first part of the qualified name is the package and the second the procedure,
      // e.g. PKG.PROC gives package PKG and procedure PROC.
      QualifiedIdentifier qualifiedProcName = new QualifiedIdentifier(procName);

      packageName = qualifiedProcName.getUserNameId().getId(false);
      procName = qualifiedProcName.getObjectNameId().getId(false);
    }

    // A leading quote is removed, and then a trailing one if present, e.g. "\"Ab\"" and "\"Ab"
    // both become Ab, so the binds hold plain dictionary names.
    if ((schemaName != null) && (schemaName.startsWith("\"")))
    {
      schemaName = schemaName.substring(1);
      if(schemaName.endsWith("\""))
      {
        schemaName = schemaName.substring(0, schemaName.length() - 1);
      }
    }

    if ((packageName != null) && (packageName.startsWith("\"")))
    {
      packageName = packageName.substring(1);
      if(packageName.endsWith("\""))
      {
        packageName = packageName.substring(0, packageName.length() - 1);
      }
    }

    if ((procName != null) && (procName.startsWith("\"")))
    {
      procName = procName.substring(1);
      if(procName.endsWith("\""))
      {
        procName = procName.substring(0, procName.length() - 1);
      }
    }

    // Stops any pending run before the query is queued.
    this.getLocalStoredProcedureArgumentTimer().stop();

    // The package bind is added only for packaged procedures, so the generated query sees no
    // package entry for standalone ones.
    bindVariables.put("schemaName", schemaName);
    bindVariables.put("procName", procName);
    if (packageName != null)
    {
      bindVariables.put("packageName", packageName);
    }

    // Get the details of the stored procedure in order to generate the program arguments
    String script = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "PROGRAM_MODEL_PROCEDURE_ARGUMENTS", bindVariables), dbObject.getConnection());

    ProgramPropertyPanelDBQuery query = new ProgramPropertyPanelDBQuery(dbObject.getConnectionName(), procName, packageName, schemaName, 
                                                                        SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK") + "_15" ,
                                                                        script)
   
    {
      // Runs with the query result: each row becomes a local argument row with name, data type and
      // default value, and no metadata attribute.
      public void processRS(ResultSet rs) throws SQLException   
      {
      	List args = new Vector();
      	
        while (rs.next())
        {
          String name = getStringFromRS(rs, "ARGUMENT_NAME");
          int position = getIntFromRS(rs, "POSITION") - 1;
          String type = getStringFromRS(rs, "DATA_TYPE");
          String defaultValue = getStringFromRS(rs, "DEFAULT_VALUE");
          String direction = getStringFromRS(rs, "IN_OUT");

          args.add(new LocalProcArgumentRow(name, type, null, defaultValue));
        }

        // The count comes from the rows read, not from any stored argument count.
        localStoredProcedureNumberOfArgs = args.size();

        // Table updates must happen on the event dispatch thread, so the row replacement is handed
        // to runOnDispatchThread.
        runOnDispatchThread(new Runnable() 
        { 
          public void run()
          {
            // Update the args panel and ensure it uses the correct list editor
            localProcedureTableCtl.setRows(args);
            TableColumn column = localProcedureTableCtl.getUI().getTable().getColumnModel().getColumn(2);
            column.setCellRenderer(argumentValueCellRenderer);
            column.setCellEditor(argumentValueCellEditor);
          }
        });
      }
    };

    // Queue query 
    RaptorTaskManager.getInstance().addTask(query);
  }
  
  static public Throwable runOnDispatchThread(Runnable r)
  {
    Throwable cause = null;
    try
    {
      // Runs r directly when already on the event dispatch thread; otherwise invokeAndWait blocks
      // the caller until r finishes.
      if (!EventQueue.isDispatchThread())
        SwingUtilities.invokeAndWait(r);
      else
        r.run();
    }
    catch (InvocationTargetException e)
    {
      // Exceptions are returned, not thrown, with InvocationTargetException unwrapped to the
      // exception r raised; null means success.
      cause = e.getCause();
    }
    catch (Throwable t)
    {
      cause = t;
    }
    
    return cause;
  }

  static public boolean isLocalPackage(Connection connection, String schema, String procedurePackageName) throws SQLException
  {
    String dbVersionString = RaptorVersionTracker.getDbVersion(connection).toCanonicalString();
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    boolean result = false;
    
    // A null connection or schema gives false, as does a null package name, which skips the query.
    if ((connection != null) && (schema != null))
    {
      DBUtil dbUtil = DBUtil.getInstance(connection);
      ResultSet rs = null;
      Map bindVars = new TreeMap();

      // Binds carry unquoted names so they match dictionary values; the query is generated without
      // a model and takes its values from these binds.
      bindVars.put(OWNER_BIND_NAME, unQuote(schema));
      bindVars.put(PACKAGE_BIND_NAME, unQuote(procedurePackageName));
      String sql = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "IS_LOCAL_PROGRAM_PACKAGE_EXACT", null), connection);

      dbUtil.setRaiseError(true);

      if (procedurePackageName != null)
      {
        try
        {
          rs = dbUtil.executeOracleQuery(sql, bindVars);
          // The package counts as local when the query returns at least one row; a failed query is
          // logged and leaves false.
          if (rs != null)
        	  result = rs.next();

        }
        catch (Exception e)
        {
          Logger.getLogger(ProgramCreateAction.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        finally 
        {
          DBUtil.closeResultSet(rs);
    		  rs = null;
    	  }
      }
    }
 
    return result;	  
  }
 
  static public boolean isLocalStoredProcedure(Connection connection, String schema, String procedurePackageName, String procedureName) throws SQLException
  {
    String dbVersionString = RaptorVersionTracker.getDbVersion(connection).toCanonicalString();
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    boolean result = false;
    boolean result2a = false;
    boolean result2b = false;
    
    // Three staged checks: the schema exists, then the package if one is given, then the
    // procedure; each query runs only when the previous one returned a row.
    if ((connection != null) && (schema != null) && (procedureName != null))
    {
      DBUtil dbUtil = DBUtil.getInstance(connection);
      ResultSet rs = null;
      Map bindVars = new TreeMap();

      bindVars.put(OWNER_BIND_NAME, unQuote(schema));
      bindVars.put(PROCEDURE_BIND_NAME, unQuote(procedureName));
      
      String schemaSql = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "IS_LOCAL_PROGRAM_SCHEMA_EXACT", null), connection);
      String packageSql = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "IS_LOCAL_PROGRAM_PACKAGE_EXACT", null), connection);
      String sql;
      
      // The procedure query depends on whether a package is given; the package bind is added only
      // in that case and is then also visible to the schema and package queries.
      if (procedurePackageName == null)
      {
        sql = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "IS_LOCAL_PROGRAM_PROCEDURE_EXACT", bindVars), connection);
      }
      else
      {
        bindVars.put(PACKAGE_BIND_NAME, unQuote(procedurePackageName));
        sql = QueryUtils.promoteToDba(codeGenerator.generate(dbVersionString, "IS_LOCAL_PROGRAM_PKG_PROCEDURE_EXACT", bindVars), connection);
      }

      dbUtil.setRaiseError(true);
 
      try
      {
        rs = dbUtil.executeOracleQuery(schemaSql, bindVars);
        if (rs != null)
        {
          result2a = rs.next();
        }
      }
      catch (Exception e)
      {
        Logger.getLogger(ProgramCreateAction.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally
      {
        DBUtil.closeResultSet(rs);
        rs = null;
      }

      if (result2a)
      {
        // Without a package the package stage is skipped and counts as passed.
        result2b = true;
        if (procedurePackageName != null)
        {
          try
          {
            rs = dbUtil.executeOracleQuery(packageSql, bindVars);
            if (rs != null)
            {
              result2b = rs.next();
            }
          }
          catch (Exception e)
          {
            Logger.getLogger(ProgramCreateAction.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          finally
          {
            DBUtil.closeResultSet(rs);
            rs = null;
          }
        }
        
        if (result2b)
        {
          try
          {
            rs = dbUtil.executeOracleQuery(sql, bindVars);
            if (rs != null)
            {
              result = rs.next();
            }

          }
          catch (Exception e)
          {
            Logger.getLogger(ProgramCreateAction.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          finally 
          {
            DBUtil.closeResultSet(rs);
            rs = null;
          }
        }
      }
    }
 
    return result;
  }
  
  /**
   * Argument data handed to the generator under "arguments"; metadata_attribute decides whether
   * metadata_attribute_name or default_value carries the value.
   */
  private static class ProgramArgument
  {
    public int argument_position;
    public String owner;
    public String program_name;
    public String argument_name;
    public boolean metadata_attribute = false;
    public String metadata_attribute_name = null;
    public String argument_type;
    public String default_value;
    public String out_argument;
  }  

  private class LocalProcArgumentRow implements TableActionControl.Row
  {
    /**
     * Three columns in table order: name, type, value.
     */
    private String[] _cols;
     
    LocalProcArgumentRow(String name, String type, String metadata_attribute_name, String default_value)
    {
      String defaultValue = default_value;

      // A non-blank attribute name overrides the default with its prefixed form, e.g. ABC becomes
      // "META_ATTRIBUTE.ABC".
      if (metadata_attribute_name != null && metadata_attribute_name.trim().length() > 0)
      {
        defaultValue = METADATA_ATTRIBUTE_PREFIX + metadata_attribute_name;
      }
      
      _cols = new String[] { name, type, defaultValue };
    }


    String[] getCols()
    {
      return _cols;
    }

    @Override
    public String getValue(int col) 
    { 
      return _cols[col]; 
    }
    
    /**
     * The type column is read-only; name and value can be edited.
     */
    public boolean isValueEditable(int col)
    {
      if (col == 1)
        return false;
      
      return true;
    }
    
    @Override
    public void setValue(int col, String val) 
    { 
      _cols[col] = val; 
    }
  }  

  private class RemoteProcArgumentRow implements TableActionControl.Row
  {
    /**
     * Same column layout and editability as the local rows, used by the remote procedure table.
     */
    private String[] _cols;
     
    RemoteProcArgumentRow(String name, String type, String metadata_attribute_name, String default_value)
    {
      String defaultValue = default_value;

      if (metadata_attribute_name != null && metadata_attribute_name.trim().length() > 0)
      {
        defaultValue = METADATA_ATTRIBUTE_PREFIX + metadata_attribute_name;
      }
  
      _cols = new String[] { name, type, defaultValue };
    }


    public String[] getCols()
    {
      return _cols;
    }

    @Override
    public String getValue(int col) 
    { 
      return _cols[col]; 
    }
    
    public boolean isValueEditable(int col)
    {
      if (col == 1)
        return false;
      
      return true;
    }
    
    @Override
    public void setValue(int col, String val) 
    { 
      _cols[col] = val; 
    }
  }  

  private class RemoteProcArgumentRowFactory implements TableActionControl.RowFactory
  {
    int rowCount = 1;
    
    /**
     * Every new row starts with an empty name and value and type CHAR; index and row are not used,
     * and rowCount only counts rows made.
     */
    public TableActionControl.Row createRow(int index, TableActionControl.Row row)
    {
      RemoteProcArgumentRow newRow = null;
      
      newRow = new RemoteProcArgumentRow(null, "CHAR", null, null);
      rowCount++;
      
      return newRow;
    }
  }  

  private class ExecJobArgumentRow implements TableActionControl.Row
  {
    private String[] _cols;
     
    ExecJobArgumentRow(String name, String type, String value)
    {
      // Three columns, name, type, value, all editable; there is no metadata prefix handling here.
      _cols = new String[] { name, type, value };
    }

    String[] getCols()
    {
      return _cols;
    }

    @Override
    public String getValue(int col) 
    { 
      return _cols[col]; 
    }
    
    public boolean isValueEditable(int col)
    {
      return true;
    }
    
    @Override
    public void setValue(int col, String val) 
    { 
      _cols[col] = val; 
    }
  }  

  private class ExecJobArgumentRowFactory implements TableActionControl.RowFactory
  {
    int rowCount = 1;
    
    public TableActionControl.Row createRow(int index, TableActionControl.Row row)
    {
      ExecJobArgumentRow newRow = null;
      
      // Same rule as the remote factory: empty name and value, type CHAR.
      newRow = new ExecJobArgumentRow(null, "CHAR", null);
      rowCount++;
      return newRow;
    }
  }

  private class ListTask extends DatabaseQueryTask<List<String>>
  {
	  public ListTask() 
	  {
		  // Runs without a GUI; the two false flags are passed through to DatabaseQueryTask.
		  super("ProgramListTask", IRaptorTaskRunMode.NO_GUI, false, false);
	  }

	  public String getConnectionName()
	  {
		  return getDBObject().getConnectionName();
	  }

	  public String getQuery()
	  {
		  // Query generated from the DB object's version and passed through promoteToDba, as in
		  // getQuery.
		  return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "PROGRAM_LIST", null), getDBObject().getConnection());
	  }

	  @Override
	  protected List<String> doWork() throws TaskException 
	  {
		  List<String> result = new Vector<>();

		  Connection connection = getDBObject().getConnection();
		  // The connection lock is held for the whole query and released in the finally, even when
		  // the query fails.
		  LockManager.lock(connection);
		  try
		  {
			  DBUtil dbUtil = DBUtil.getInstance(connection);
			  dbUtil.setRaiseError(true);
			  ResultSet rs = dbUtil.executeOracleQuery(getQuery(), null);
			  try
			  {
				  while (rs.next())
				  {
					  // Collects the PROGRAM_NAME column of every row, in result order.
					  result.add(rs.getString("PROGRAM_NAME"));
				  }
			  }
			  finally
			  {
				  DBUtil.closeResultSet(rs);
			  }
		  }
		  catch (Throwable t)
		  {
			  // Any failure, including errors thrown while reading rows, is wrapped in a
			  // TaskException for the task framework.
			  throw new TaskException(t);
		  }
		  finally
		  {
			  LockManager.unlock(connection);
		  }
		  return result;
	  }
  }
      
  private class LocalProcedureSchemaChangeListener implements PropertyChangeListener
  {
    /**
     * On a schema change the argument table is emptied and the name list reloaded with no
     * preselection, so the first listed procedure, if any, becomes selected.
     */
    public void propertyChange(PropertyChangeEvent evt) 
    {
      List argumentsList = new ArrayList();

      localProcedureTableCtl.setRows(argumentsList);
      updateProcedureNameListForSchema(localProcedureOwnerCtl.getValue().get(), null);
    }
  }  
  
  private class LocalProcedureNameChangeListener implements PropertyChangeListener
  {
    public void propertyChange(final PropertyChangeEvent evt) 
    {
    	// Only events carrying an ActionControl.Value are handled; other property changes on the
    	// control are ignored.
    	if (evt.getNewValue() instanceof ActionControl.Value)
      {
        // Clear the arguments and restart the argument lookup timer on the event dispatch thread
        Throwable e = runOnDispatchThread(new Runnable()
        {
          public void run()
          {
            // Locks on the name control so that two events do not interleave clearing the table
            // and restarting the timer.
            synchronized(localProcedureNameCtl)
            {
              List argumentsList = new ArrayList();

              localProcedureTableCtl.setRows(argumentsList);

              getLocalStoredProcedureArgumentTimer().restart();
            }
          }
        });
      
        // Errors raised while the panels are still being built are dropped; later ones are logged
        // as severe.
        if ((e != null) && (! initialising))
        {
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
      }
    }
  }
  
  private class ExecutableArgTypeCellEditor extends DefaultCellEditor
  {
    public ExecutableArgTypeCellEditor()
    {
      // Edits the argument type with the shared combo box of four fixed types.
      super(argumentTypeEditorJComboBox);
    }
  }  
  
  private class ExecutableArgTypeCellRenderer implements TableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // The same combo box is returned for every cell, set to that cell's type just before it is
      // painted.
      argumentTypeRendererJComboBox.setSelectedItem(value);
      return argumentTypeRendererJComboBox;
    }
  }  

  private class ScriptArgTypeCellEditor extends DefaultCellEditor
  {
    public ScriptArgTypeCellEditor()
    {
      // Shares the type combo box with the executable editor, so both offer the same four types.
      super(argumentTypeEditorJComboBox);
    }
  }  
  
  private class ScriptArgTypeCellRenderer implements TableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Shares the renderer combo box with the executable renderer.
      argumentTypeRendererJComboBox.setSelectedItem(value);
      return argumentTypeRendererJComboBox;
    }
  }  

  private class ArgumentValueCellEditor extends DefaultCellEditor
  {
    public ArgumentValueCellEditor()
    {
      super(argumentValueEditorJComboBox);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      // The attribute list is generated again on every edit; prepending ";" makes an empty first
      // entry, e.g. "A;B" gives ["", "A", "B"], so no attribute can be chosen.
      String code = DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getConnection(), "ARGUMENT_METADATA_ATTRIBUTES", null);
      String[] items = (";" + code).split(";");
      
      argumentValueEditorJComboBox.setModel(new DefaultComboBoxModel(items));
      // Editable so a literal default can be typed instead of choosing an attribute.
      argumentValueEditorJComboBox.setEditable(true);
      argumentValueEditorJComboBox.setSelectedItem(value);
      
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }  

  private class ArgumentValueCellRenderer implements TableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Rebuilds the same list on every paint so the rendered combo matches the editor's choices.
      String code = DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getConnection(), "ARGUMENT_METADATA_ATTRIBUTES", null);
      String[] items = (";" + code).split(";");
      
      argumentValueRendererJComboBox.setModel(new DefaultComboBoxModel(items));
      argumentValueRendererJComboBox.setEditable(true);
      argumentValueRendererJComboBox.setSelectedItem(value);
      return argumentValueRendererJComboBox;
    }
  }  

}
