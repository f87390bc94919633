/*
 * Builds and drives the job-arguments tab of the scheduler job dialog. It is a card panel that
 * shows a stored-procedure, named-program, executable or empty argument editor, depending on the
 * job type. createControls must run first: it stores the connection, builds the four editors and
 * gives the wrapping property panel a CardLayout. After that, propertyChange events either switch
 * cards, keyed by the job type value, or carry a chosen procedure, program or executable name. For
 * a name, the tab locks the connection, queries that object's arguments, rebuilds the shared
 * job_arguments list from the result set and turns it into table rows, prefilled with earlier
 * values when an existing job is edited.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl.Row;
import oracle.dbtools.raptor.ui.controls.TableActionControl.RowFactory;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;

public class NewJobCreateActionDialogTab_JobArguments extends ActionDialogTab  implements PropertyChangeListener,  DocumentListener, LayoutControl
{

  /**
   * Goes in front of a named program argument's metadata attribute in the default-value column, so
   * attribute JOB_NAME shows as META_ATTRIBUTE.JOB_NAME there.
   */
  private static final String METADATA_ATTRIBUTE_PREFIX = "META_ATTRIBUTE.";
  private NewJobModel model;
  /**
   * Set by createControls and locked around each argument query in propertyChange; it stays null
   * until createControls has run.
   */
  Connection conn = null;

  CardLayoutActionControl whereJobCtl = null;

  /**
   * Installed on topCardPanel by createUI; show switches it between the four card keys.
   */
  CardLayout _cardLayout;
  protected JPanel topCardPanel;

  /*
   * The contents of the argument panel change with the job type.
   * The panel is created statically here and is one of the children controls of the
   * tab.
   */
  private PropertyPanelActionControl topPanelCtl = null;

  /**
   * The four editors, built once per createControls call and each kept as one card of
   * topCardPanel.
   */
  private ActionControl programArgumentCtl = null;
  private ActionControl storedProcedureArgumentCtl = null;
  private ActionControl executableCtl = null;
  private ActionControl noArgCtl = null;

  /**
   * Shared by the three result-set loaders, which clear and refill it, and by propertyChange,
   * which turns it into table rows right after each query.
   */
  private List<JobArgument> job_arguments = new ArrayList<JobArgument>();

  private TextBoxActionControl nameExecCtl = null;
  private TableActionControl   tableExecCtl = null;

  /**
   * Argument values of the job being edited, matched to stored procedure and program arguments by
   * list index; null when a new job is created.
   */
  private String[] newArgValues = null;

  /**
   * Card key last passed to show.
   */
  private String _currentSelector;

  public NewJobCreateActionDialogTab_JobArguments(String title, String desc, NewJobModel model) {
    super(title, desc);
    this.model = model;
    //If we're editing an existing job, take the previous argument values from the model
    if(this.model != null && model.getOperation() != NewJobModel.Operation.CREATE_NEW){
      // Reached only for a non-create operation; propertyChange applies these values under the
      // same operation check.
      newArgValues = model.getPreviousJobJobArgData();
    }
  }

  @Override
  public List<ActionControl> createControls(Connection conn) {
    // Kept for the argument queries that propertyChange runs later.
    this.conn = conn;
    // Generate the controls that goes into the type sub panels.
    programArgumentCtl = createProgramArgumentControl(conn);
    storedProcedureArgumentCtl = createStoredProcedureArgumentControl(conn);
    executableCtl = createExecutableControl(conn);

    // The empty panel serves chain, script and PL/SQL block jobs, which get no argument editor
    // here.
    noArgCtl      = createChainPlSqlControl(conn);

    // Generate the main type top level panel
    List<ActionControl> ctls = new ArrayList<ActionControl>();
    // Order matters: propertyChange fetches child 0 as the program editor and child 1 as the
    // stored procedure editor, so reordering these adds breaks those lookups.
    ctls.add(programArgumentCtl);
    ctls.add(storedProcedureArgumentCtl);
    ctls.add(executableCtl);
    ctls.add(noArgCtl);

    topPanelCtl = new PropertyPanelActionControl("JOB_ARGUMENT_PANEL", null, ctls);
    topPanelCtl.setFillVertical(true);
    topPanelCtl.setSpringVertical(true);

    //What ever happens the top level type panel needs a card to display any of
    //the children panels
    createUI();

    List<ActionControl> ctlsTabChildern = new ArrayList<ActionControl>();
    ctlsTabChildern.add(topPanelCtl);
    return ctlsTabChildern;
  }


  public void createUI() {
    // Takes the panel that the property control built and empties it, so the four child editors
    // are re-added as cards instead of staying in the property panel's own layout.
    topCardPanel = topPanelCtl.getUI();
    topCardPanel.removeAll();

    // No horizontal or vertical gap around the shown card.
    _cardLayout = new CardLayout(0,0);
    topCardPanel.setLayout(_cardLayout);

    // These card keys must match the strings that propertyChange passes to show.
    topCardPanel.add(noArgCtl.getUI(), "NOARG_CHOICE");
    topCardPanel.add(storedProcedureArgumentCtl.getUI(), "STORED_PROCEDURE_CHOICE");
    topCardPanel.add(programArgumentCtl.getUI(), "NAMED_PROGRAM_CHOICE");
    topCardPanel.add(executableCtl.getUI(), "EXECUTABLE_CHOICE");
  }

  /**
   * A model for the named program job panel: a program name text box and a table of its arguments.
   *
   * @param conn Connection
   * @return The formed named program job control
   */
  private ActionControl createProgramArgumentControl(Connection conn) {
    PropertyPanelActionControl pnlCtl = new PropertyPanelActionControl("JOB_ARGUMENT_PANEL_PROGRAM", null);

    ActionControl programNameCtl =  null;
    ActionControl programArgumentTableCtl = null;

    programNameCtl = new TextBoxActionControl("NAMED_PROGRAM_NAME", SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), "");

    List<Row> rows = new ArrayList<Row>();
    List<String> colName = new ArrayList<String>();
    Collections.addAll(colName,  SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNAME_LABEL"),
                                                        SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGTYPE_LABEL"),
                                                        SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGDEFAULTVALUE_LABEL"),
                                                        SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));

    // The four columns (name, type, default, new value) line up with the four cells of
    // NamedProgramJobArgumentRow; the empty row list is replaced later through setRows.
    programArgumentTableCtl =   new TableActionControl("NAMED_PROGRAM_TABLE", SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARGUMENTS_LABEL"),  colName, rows,20);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(programNameCtl);
    controls.add(programArgumentTableCtl);
    pnlCtl.addChildControls(controls);
    return pnlCtl;
  }

  /**
   * A model for the stored procedure job panel: a procedure name text box and a table of its arguments.
   *
   * @param conn Connection
   * @return The formed stored procedure job panel
   */
  private ActionControl createStoredProcedureArgumentControl(Connection conn) {
    PropertyPanelActionControl pnlCtl = new PropertyPanelActionControl("JOB_ARGUMENT_PANEL_STORED_PROCEDURE", null);

    ActionControl storedProcedureNameCtl =  null;
    ActionControl storedProcedureArgumentTableCtl = null;

    storedProcedureNameCtl = new TextBoxActionControl("STORED_PROCEDURE_NAME", SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), "");

    List<Row> rows = new ArrayList<Row>();
    List<String> colName = new ArrayList<String>();
    Collections.addAll(colName,  SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNAME_LABEL"),
                                                        SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGTYPE_LABEL"),
                                                        SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));

    // Three columns to match the name, type and new-value cells of StoredProcedureJobArgumentRow;
    // stored procedures get no default column.
    storedProcedureArgumentTableCtl =   new TableActionControl("STORED_PROCEDURE_TABLE", SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARGUMENTS_LABEL"),  colName, rows,20);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(storedProcedureNameCtl);
    controls.add(storedProcedureArgumentTableCtl);
    pnlCtl.addChildControls(controls);
    return pnlCtl;
  }

  /*
   * This is the executable panel.
   */
  protected ActionControl createExecutableControl(Connection conn) {

    PropertyPanelActionControl pnlCtl = new PropertyPanelActionControl("JOB_ARGUMENT_PANEL_EXECUTABLE", null);
    nameExecCtl = new TextBoxActionControl("EXECUTABLE_NAME", SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), "");
    // Read-only to the user; its text comes from propertyChange or from the DocumentListener
    // methods.
    nameExecCtl.setEditable(false);
    // Text box automagically receives changes

    List<Row> rows = new ArrayList<Row>();
    List<String> colName = new ArrayList<String>();
    Collections.addAll(colName, SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));

    // A single new-value column; only this table is given a row factory,
    // ExecJobArgumentRowFactory, for building new rows.
    tableExecCtl =   new TableActionControl("EXECUTABLE_TABLE", SchedulerArb.getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARGUMENTS_LABEL"),  new ExecJobArgumentRowFactory(), colName, rows,20, true);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(nameExecCtl);
    controls.add(tableExecCtl);
    pnlCtl.addChildControls(controls);
    return pnlCtl;
  }

  /* Empty panel for job types without arguments */
  private ActionControl createChainPlSqlControl(Connection conn) {
    // Has no children, so the NOARG card shows an empty panel.
    ActionControl pnlCtl = new PropertyPanelActionControl();

    return pnlCtl;
  }



  /*
   * Helper function to change between the scenarios at the point at which they become known.
   */
  private void show(String key) {
    // Switches the visible card and records the key; CardLayout ignores a key it has no card for,
    // so the current card stays visible.
    _cardLayout.show(topCardPanel, key);
    setCurrentSelector(key);
  }

  private void setCurrentSelector(String key) {
    _currentSelector = key;
  }

  private String getCurrentSelectorKey() {
    return _currentSelector;
  }

  public void propertyChange(PropertyChangeEvent ev) {
    ActionControl actionCtl          = null;
    TextBoxActionControl textboxCtl  = null;
    TableActionControl   tablectl    = null;
    String property_name             = ev.getPropertyName();
    // The new value arrives wrapped in ActionControl.Value; its string drives both the
    // name-carrying events and the card selection.
    String val            = ((ActionControl.Value)ev.getNewValue()).get();

    // If we have a null selection do not change display. Just exit.
    if((val == null) || (val.trim().length() == 0)){
      // A null or blank value, such as a cleared selection, leaves the card and the tables
      // unchanged.
      return;
    }

    // Three property names carry an object name and each of their branches returns, so only other
    // properties reach the card switch at the end.
    if(property_name.equals("WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE")){
      if(this.topPanelCtl != null){
        // Child 1 is the stored procedure editor; its children are the name box (0) and the
        // argument table (1).
        actionCtl = topPanelCtl.getChildControls().get(1);
        textboxCtl = (TextBoxActionControl) actionCtl.getChildControls().get(0);
        // The box is enabled only around set and then left disabled, so the user sees the name but
        // cannot type into it.
        textboxCtl.enableUI(true);
        textboxCtl.set(val);
        textboxCtl.enableUI(false);
        // The schema comes from the model, so a two-part name is read as package.procedure: its
        // first part becomes the packageName bind, and a one-part name adds no package bind.
        String schemaName = model.getSchemaForStoredProcedure();
        String[] schemaAndProcedure = getJobArgumentSplit(val);
        String package_name = null;
        String proc_name = null;

        if(schemaAndProcedure.length == 2){
          package_name = schemaAndProcedure[0];
          proc_name    = schemaAndProcedure[1];
        }
        else{
          package_name = null;
          proc_name    = schemaAndProcedure[0];
        }

        // The query runs only when the connection lock is obtained; otherwise job_arguments keeps
        // its earlier contents and the rows below are built from them.
        if(Connections.getInstance().lock(this.conn)){
          ResultSet rset = null;
          try
          {
            // The same map is handed to the query generator and then used as the bind values, so
            // its keys can shape both the generated text and the binds.
            Map binding = new Hashtable();
            binding.put("schemaName", schemaName);
            binding.put("procName", proc_name);
            // the template's binds, as the program dialog's lookup and the named program's here bind them
            binding.put("OWNER", schemaName);
            binding.put("PROGRAM_NAME", proc_name);
            if(package_name != null){
              binding.put("packageName", package_name);
            }

            DBUtil dbUtil = DBUtil.getInstance(this.conn);
            dbUtil.setRaiseError(true);
            rset = dbUtil.executeOracleQuery(getSchedulerGeneratorQuery(this.conn,"PROGRAM_MODEL_PROCEDURE_ARGUMENTS", binding), binding);

            if(rset != null){
              // Clears job_arguments and refills it from the returned rows.
              setProcedureArgumentsFromResultSet(rset, new ArrayList<String>());
            }
          }
          catch (Exception e)
          {
            // Failures are logged at WARNING with the first stack frame as the message, and the
            // tab carries on with whatever job_arguments then holds, which may be stale, empty or
            // partly refilled.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          finally
          {
            // Runs on failure too, so the result set is closed and the connection lock is
            // released.
            DBUtil.closeResultSet(rset);
            Connections.getInstance().unlock(this.conn);
          }
        }
        tablectl  = (TableActionControl)actionCtl.getChildControls().get(1);
        List<Row> rows = new ArrayList<Row>();

        // The counter pairs the n-th argument with the n-th earlier value; a missing entry or a
        // null array gives an empty cell. Example: three arguments and two stored values fill rows
        // 0 and 1 and leave row 2 blank.
        int counter = 0;
        ListIterator it = job_arguments.listIterator();
        while(it.hasNext()){
          JobArgument jobArgument = (JobArgument) it.next();
          String newValue = "";
          if(model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
            if (newArgValues != null && newArgValues.length > counter) {
              newValue = newArgValues[counter];
            }
          }
          StoredProcedureJobArgumentRow row = new StoredProcedureJobArgumentRow(jobArgument.getArgumentName(),
                  jobArgument.getArgumentType(),
                  newValue);
          rows.add(row);
          counter++;
        }
        // Replaces the table's whole row set.
        tablectl.setRows(rows);
      }
      return;
    }

    if(property_name.equals("WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM")){
      if(this.topPanelCtl != null){
        // Child 0 is the named program editor.
        actionCtl = topPanelCtl.getChildControls().get(0);
        textboxCtl = (TextBoxActionControl) actionCtl.getChildControls().get(0);
        textboxCtl.enableUI(true);
        textboxCtl.set(val);
        textboxCtl.enableUI(false);
        //
        String[] schemaAndProgram = getJobArgumentSplit(val);
        String schemaName = null;
        String program_name = null;

        // Here a two-part name is read as schema.program; a one-part name takes the model's schema
        // as owner.
        if(schemaAndProgram.length == 2){
          schemaName   = schemaAndProgram[0];
          program_name = schemaAndProgram[1];
        }
        else{
          schemaName   = this.model.getSchema();
          program_name = schemaAndProgram[0];
        }

        List<JobArgument> program_job_arguments = new ArrayList<JobArgument>();

        if(Connections.getInstance().lock(this.conn)){
          ResultSet rset = null;
          try
          {
            Map binding = new Hashtable();
            binding.put("OWNER", schemaName);
            binding.put("PROGRAM_NAME", program_name);

            DBUtil dbUtil = DBUtil.getInstance(this.conn);
            dbUtil.setRaiseError(true);
            // Unlike the stored procedure lookup, this query is generated without the map, so the
            // map supplies only bind values.
            rset = dbUtil.executeOracleQuery(getSchedulerGeneratorQuery(this.conn,"PROGRAM_MODEL_PROGRAM_ARGUMENTS"), binding);

            if(rset != null){
              setProgramArgumentsFromResultSet(rset);
            }

          }
          catch (Exception e)
          {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          finally
          {
            DBUtil.closeResultSet(rset);
            Connections.getInstance().unlock(this.conn);
          }
        }

        tablectl  = (TableActionControl)actionCtl.getChildControls().get(1);
        List<Row> rows = new ArrayList<Row>();

        int counter = 0;
        ListIterator it = job_arguments.listIterator();
        while(it.hasNext()){
          JobArgument jobArgument = (JobArgument) it.next();

          Integer position      = jobArgument.getArgumentPosition();
          String new_value      = "";
          String argument_name = jobArgument.getArgumentName();
          String arguemnt_type = jobArgument.getArgumentType();
          String default_value = jobArgument.getArgumentDefaultValue();
          String new_metadata  = jobArgument.getArgumentMetadataAttribute();
          if(model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
            if (newArgValues != null && newArgValues.length > counter) {
              new_value      = newArgValues[counter];
            }
          }
          // The default column shows META_ATTRIBUTE plus the attribute when the argument has a
          // non-blank metadata attribute, and the plain default value otherwise.
          NamedProgramJobArgumentRow row = new NamedProgramJobArgumentRow(argument_name,
                  arguemnt_type,
                  new_metadata,
                  default_value,
                  new_value);
          rows.add(row);
          counter++;
        }
        tablectl.setRows(rows);
      }
      return;
    }

    if(property_name.equals("WHAT_JOB_TYPE_PANEL_EXECUTABLE")){
      if(topPanelCtl != null){
        // This branch writes to nameExecCtl directly instead of looking up a child of topPanelCtl.
        nameExecCtl.enableUI(true);
        nameExecCtl.set(val);
        nameExecCtl.enableUI(false);

        if(Connections.getInstance().lock(this.conn)){
          ResultSet rset = null;
          try
          {
            Map binding = new Hashtable();
            // Binds the model's schema and object name rather than the event value, so the lookup
            // targets the object that the model names.
            binding.put("OBJECT_OWNER",  model.getSchema());
            binding.put("OBJECT_NAME",   model.getDBObjectName());
            DBUtil dbUtil = DBUtil.getInstance(this.conn);
            dbUtil.setRaiseError(true);
            // The query text comes from the inherited getQuery under the name getJobArgsData.
            rset = dbUtil.executeOracleQuery(getQuery(this.conn, "getJobArgsData"), binding);

            if(rset != null){
              setExecutableArgumentsFromResultSet(rset);
            }

          }
          catch (Exception e)
          {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          finally
          {
            DBUtil.closeResultSet(rset);
            Connections.getInstance().unlock(this.conn);
          }
        }
        List<Row> rows = new ArrayList<Row>();
        ListIterator it = job_arguments.listIterator();
        while(it.hasNext()){
          JobArgument jobArgument = (JobArgument) it.next();
          String value = "";
          // In edit mode each cell takes the VALUE stored on its argument, not newArgValues; in
          // create mode every cell starts empty.
          if(model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
            if (jobArgument != null) {
              value =  jobArgument.getArgumentNewValue();
            }
          }
          ExecJobArgumentRow row = new ExecJobArgumentRow(value);
          rows.add(row);
        }
        tableExecCtl.setRows(rows);
      }
      return;
    }

    // Executable and remote stored procedure jobs share the executable card; a value that matches
    // none of the listed types leaves the card as it is.
    if(val.equals(NewJobModel.JOB_TYPE_EXECUTABLE)){
      show("EXECUTABLE_CHOICE");
    }
    else if(val.equals(NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE)){
      show("EXECUTABLE_CHOICE");
    }
    else if(val.equals(NewJobModel.JOB_TYPE_STORED_PROCEDURE)){
      show("STORED_PROCEDURE_CHOICE");
    }
    else if(val.equals(NewJobModel.JOB_TYPE_NAMED_PROGRAM)){
      show("NAMED_PROGRAM_CHOICE");
    }
    else if((val.equals(NewJobModel.JOB_TYPE_CHAIN) || (val.equals(NewJobModel.JOB_TYPE_SCRIPT) || (val.equals(NewJobModel.JOB_TYPE_PLSQL_BLOCK))))){
      // No job argument support on these types
      show("NOARG_CHOICE");
    }
    return;
  }

  /**
   * Split a format XXXXXX.YYYYYY into XXXXXX YYYYYY
   * or to one component if just YYYYYY
   * @param schemaAndObject XXXXXX.YYYYYY the schema and object
   * @return {YYYYYY} or {XXXXXX, YYYYYY}
   */
  private String[] getJobArgumentSplit(String schemaAndObject)
  {
    QualifiedIdentifier id   = new QualifiedIdentifier(schemaAndObject);
    String                            sch  = id.getUserNameId().getId(Boolean.valueOf(false));
    String                            proc = id.getObjectNameId().getId(Boolean.valueOf(false));
    int                               i = 0;
    // The user part decides the array length: one element when QualifiedIdentifier reports no user
    // name, two otherwise, with the object name always last.
    String[]                          val = new String[sch == null ? 1:2];
    if (sch != null)
    {
      val[i++] = sch;
    }
    val[i] = proc;

    return val;
  }
  /**
   * Table row for the stored procedure editor with name, type and new-value cells; only the
   * new-value cell accepts edits.
   */
  private class StoredProcedureJobArgumentRow implements Row
  {
    private String[]          _cols;

    StoredProcedureJobArgumentRow(String arg_name, String arg_type, String newValue)
    {
      _cols = new String[] { arg_name, arg_type, newValue };
    }

    String[] getCols()
    {
      return _cols;
    }

    /**
     * An index past the three cells throws ArrayIndexOutOfBoundsException.
     */
    public String getValue(int col)
    {
      return _cols[col];
    }

    public boolean isValueEditable(int col)
    {
      switch (col)
      {
      case 0:
      case 1:
        return false;
      default:
        return true;
      }
    }

    public void setValue(int col, String val)
    {
      _cols[col] = val;
    }
  }

  // [name],[type],[metadata attribute],[default value],[new_value],
  private class NamedProgramJobArgumentRow implements Row
  {

    private String[]          _cols;

    /**
     * Builds the four cells; a non-blank metadata attribute replaces the default value in cell 2,
     * so attribute X gives META_ATTRIBUTE.X.
     */
    NamedProgramJobArgumentRow(String arg_name, String arg_type, String arg_meta_name, String default_value, String newValue)
    {
      String default_val_entry = default_value;
      if((arg_meta_name != null) && (arg_meta_name.trim().length() > 0)){
        default_val_entry = METADATA_ATTRIBUTE_PREFIX + arg_meta_name;
      }
      _cols = new String[] { arg_name, arg_type, default_val_entry, newValue };
    }

    String[] getCols()
    {
      return _cols;
    }

    public String getValue(int col)
    {
      return _cols[col];
    }

    /**
     * A row whose type cell is null or blank is read-only in all four cells; otherwise only cell
     * 3, the new value, is editable. Indexes above 3 report editable in both cases.
     */
    public boolean isValueEditable(int col)
    {
      String val = null;
      if (_cols != null)
      {
        val = _cols[1];

        if ((val == null || val.trim().length() == 0))
        {
          switch (col)
          {
          case 0:
          case 1:
          case 2:
          case 3:
            return false;
          default:
            return true;
          }
        }
        else
        {
          switch (col)
          {
          case 0:
          case 1:
          case 2:
            return false;
          default:
            return true;
          }
        }
      }
      return true;
    }

    public void setValue(int col, String val)
    {
      _cols[col] = val;
    }

  }

  /**
   * Single-cell row for executable arguments; its one cell is always editable.
   */
  private class ExecJobArgumentRow implements Row
  {
    private String[] _cols;

    ExecJobArgumentRow(String newValue)
    {
      _cols = new String[] { newValue };
    }

    String[] getCols()
    {
      return _cols;
    }

    public String getValue(int col)
    {
      return _cols[col];
    }

    public boolean isValueEditable(int col)
    {
      return true;
    }

    public void setValue(int col, String val)
    {
      _cols[col] = val;
    }
  }

  /**
   * Each new executable row starts with the four-character text "null", not a null reference.
   */
  private class ExecJobArgumentRowFactory implements RowFactory
  {
    int rowCount = 1;
    public Row createRow(int MAX_ROWS, Row row)
    {
      ExecJobArgumentRow newRow = new ExecJobArgumentRow("null");
      rowCount++;
      return newRow;
    }
  }

  /**
   * This can be used to drive the creation of the dialog from the size of the job arguments list
   * @param number_of_args
   */
  public void setNumberOfJobArguments(Integer number_of_args){
  }

  /**
   *
   * @return An integer that represents the number of arguments in the job argument list, or that will be in the list when the
   * dialog created
   */
  public Integer getNumberOfJobArguments(){

    return null;
  }

  /**
   * Inserts a blank argument at the front of job_arguments, because position 0 is never greater
   * than the list size.
   */
  public void createEmptyJobArgument(){
    JobArgument newArg = createJobArgument("", 0, "", "", "");
  }

  private void clearJobArgumentList(){
    job_arguments.clear();
  }

  /**
   * Take the result set from the job argument list of the stored procedure that is running and create the list.
   * @param rs The result set
   */
  public void setProcedureArgumentsFromResultSet(ResultSet rs, List<String> names_list) throws SQLException {
    // Clears first, so each call replaces the list rather than extending it.
    clearJobArgumentList();
    while (rs != null && rs.next())
    {
      String new_argument_name      = getStringFromRS(rs, "ARGUMENT_NAME");
      // A POSITION that cannot be read becomes 0, which puts the argument at the front of the
      // list.
      int    new_argument_position  = getIntFromRS(rs, "POSITION");
      String new_argument_type      = getStringFromRS(rs, "DATA_TYPE");
      String new_argument_dv        = getStringFromRS(rs, "DEFAULT_VALUE");
      String new_argument_in_out    = getStringFromRS(rs, "IN_OUT");
      createJobArgument(new_argument_name, new_argument_position, new_argument_type, new_argument_dv, new_argument_in_out);
    }
    if(rs != null){
      setNumberOfJobArguments(job_arguments.size());
    }
  }

  /**
   * Collects the VALUE column of every row, in result order; a null result set gives an empty
   * list.
   */
  public List<String> getValuesFromResultSet(ResultSet rs) throws SQLException {
    List<String> jobArgList = new ArrayList<String>();

    while (rs != null && rs.next())
    {
      String new_value      = getStringFromRS(rs, "VALUE");
      jobArgList.add(new_value);
    }
    return jobArgList;
  }


  /**
   * Take the result set from the job argument list of a named program and create the list.
   * @param rs The result set
   */
  public void setProgramArgumentsFromResultSet(ResultSet rs) throws SQLException {
    clearJobArgumentList();
    while (rs != null && rs.next())
    {
      String name = getStringFromRS(rs,  "ARGUMENT_NAME");
      // Integer.valueOf on a null or non-numeric ARGUMENT_POSITION throws NumberFormatException,
      // which ends the loop and reaches propertyChange's catch, leaving the list partly filled.
      int position = Integer.valueOf(getStringFromRS(rs,  "ARGUMENT_POSITION"));
      String arg_type = getStringFromRS(rs,  "ARGUMENT_TYPE");
      String def_val = getStringFromRS(rs,  "DEFAULT_VALUE");
      String in_out = getStringFromRS(rs,  "OUT_ARGUMENT");
      String meta_val = getStringFromRS(rs,  "METADATA_ATTRIBUTE");
      createNamedProgramJobArgument(name, position, arg_type, def_val, in_out, meta_val);

    }
    if(rs != null){
      setNumberOfJobArguments(job_arguments.size());
    }
  }

  /**
   * Take the result set from the job argument list of an executable and create the list.
   * @param rs The result set
   */
  public void setExecutableArgumentsFromResultSet(ResultSet rs) throws SQLException {
    clearJobArgumentList();

    while (rs != null && rs.next())
    {
      String job_arg_name      = getStringFromRS(rs, "ARGUMENT_NAME");
      // Parsed the same way as in the program loader, so a null position also throws
      // NumberFormatException.
      int    job_arg_pos       = Integer.valueOf(getStringFromRS(rs, "ARGUMENT_POSITION")).intValue();
      String job_arg_type      = getStringFromRS(rs, "ARGUMENT_TYPE");
      String job_arg_new_val   = getStringFromRS(rs, "VALUE");

      createExecutableJobArgument(job_arg_name, job_arg_pos, job_arg_type, job_arg_new_val);
    }
    if(rs != null){
      setNumberOfJobArguments(job_arguments.size());
    }
  }

  /**
   * The position decides placement: above the current size the argument is appended, otherwise it
   * is inserted at that index. Example: positions 1, 2, 3 in order give [1,2,3]; positions 2 then
   * 1 give [2], then 1 inserted at index 1, i.e. [2,1]. A negative position makes ArrayList.add
   * throw IndexOutOfBoundsException.
   */
  private JobArgument createJobArgument(String argument_name, int argument_position, String type, String default_value, String in_out){
    JobArgument job_arg = new JobArgument();
    job_arg.setPosition(argument_position);
    job_arg.setArgumentName(argument_name);
    job_arg.setArgumentType(type);
    job_arg.setArgumentDefaultValue(default_value);
    job_arg.setArgumentInOut(in_out);
    if(argument_position > job_arguments.size()){
      job_arguments.add(job_arg);
    }
    else {
      job_arguments.add(argument_position, job_arg);
    }

    return job_arg;
  }

  private void createNamedProgramJobArgument(String arg_name, int arg_pos, String type, String default_value, String in_out, String meta_attr){
    JobArgument job_arg = new JobArgument();
    job_arg.setPosition(arg_pos);
    job_arg.setArgumentName(arg_name);
    job_arg.setArgumentType(type);
    job_arg.setArgumentDefaultValue(default_value);
    job_arg.setArgumentMetadataAttribute(meta_attr);
    job_arg.setArgumentInOut(in_out);
    addJobArgumentList(job_arg, arg_pos);
  }

  /**
   * Applies the same placement rule as createJobArgument for the program and executable builders.
   */
  private void addJobArgumentList(JobArgument job_arg, int argument_position){
    if(argument_position > job_arguments.size()){
      job_arguments.add(job_arg);
    }
    else {
      job_arguments.add(argument_position, job_arg);
    }
  }

  private void createExecutableJobArgument(String arg_name, int arg_pos, String type, String new_value){
    JobArgument job_arg = new JobArgument();
    job_arg.setPosition(arg_pos);
    job_arg.setArgumentName(arg_name);
    job_arg.setArgumentType(type);
    // Executable arguments get empty default, metadata and in/out fields; the stored VALUE becomes
    // the new value that propertyChange shows in edit mode.
    job_arg.setArgumentDefaultValue("");
    job_arg.setArgumentMetadataAttribute("");
    job_arg.setArgumentNewValue(new_value);
    job_arg.setArgumentInOut("");
    addJobArgumentList(job_arg, arg_pos);
  }

  /**
   * Holder for one argument: the loaders here fill it through setters, and propertyChange reads
   * the fields back to build rows.
   */
  public class JobArgument
  {
    Integer serialIndex = new Integer(0);

    String argument_name = null;
    Integer argument_position = null;
    String argument_type = null;
    String argument_default_value = null;
    String argument_new_value = null;
    String argument_in_out = null;
    String argument_metadata_attribute = null;

    public JobArgument(){
    }

    public JobArgument(Integer arg_pos, String arg_new_value, String arg_name, String arg_type, String arg_dv, String arg_in_out){
        this.argument_position      = arg_pos;
        this.argument_new_value     = arg_new_value;
        this.argument_name          = arg_name;
        this.argument_type          = arg_type;
        this.argument_default_value = arg_dv;
        this.argument_in_out        = arg_in_out;
    }

    public JobArgument(Integer arg_pos, String arg_new_value, String arg_name, String arg_type, String arg_dv, String arg_in_out, String arg_meta_attr){
      this.argument_position      = arg_pos;
      this.argument_new_value     = arg_new_value;
      this.argument_name          = arg_name;
      this.argument_type          = arg_type;
      this.argument_default_value = arg_dv;
      this.argument_in_out        = arg_in_out;
      this.argument_metadata_attribute = arg_meta_attr;
    }

    public void setPosition(Integer pos){
      argument_position = pos;
    }
    public Integer getArgumentPosition(){
      return argument_position;
    }
    public void setArgumentNewValue(String value){
      argument_new_value = value;
    }
    public String getArgumentNewValue(){
      return argument_new_value;
    }
    public void setArgumentName(String name){
      argument_name = name;
    }
    public String getArgumentName(){
      return argument_name;
    }
    public void setArgumentType(String type){
      argument_type = type;
    }
    public String getArgumentType(){
      return argument_type;
    }
    public void setArgumentDefaultValue(String def_val){
      argument_default_value = def_val;
    }
    public String getArgumentDefaultValue(){
      return argument_default_value;
    }
    public void setArgumentInOut(String in_out){
      argument_in_out = in_out;
    }
    public String getArgumentInOut(){
      return argument_in_out;
    }
    public void setArgumentMetadataAttribute(String meta_attr){
      argument_metadata_attribute = meta_attr;
    }
    public String getArgumentMetadataAttribute(){
      return argument_metadata_attribute;
    }

    /**
     * Example for a freshly loaded procedure argument with no default: Position=1, name=P_ID,
     * type=NUMBER, Default_Value=null, value=null.
     */
    public String toString(){
      return "Position=" + getArgumentPosition() + ", name=" + getArgumentName() + ", type=" + getArgumentType() + ", Default_Value=" + getArgumentDefaultValue() + ", value=" + getArgumentNewValue();
    }

    public void print(){

    }
  }

  // make all of the rs get safely ignoring failures
  private String getStringFromRS(ResultSet rs, String col){
    // Any Throwable, such as a missing column, is printed to standard error and becomes null.
    try {
      return rs.getString(col);
    }
    catch (Throwable e){
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Unlike getStringFromRS, failures are dropped silently and give 0, which the placement rule
   * treats as the front of the list.
   */
  private int getIntFromRS(ResultSet rs, String col){
    try {
      return rs.getInt(col);
    }
    catch (Throwable e){
    }
    return 0;
  }

  /**
   * Same silent fallback as getIntFromRS, returning 0L.
   */
  private long getLongFromRS(ResultSet rs, String col){
    try {
      return rs.getLong(col);
    }
    catch (Throwable e){
    }
    return 0L;
  }

  /**
   * Same silent fallback, returning false.
   */
  private boolean getBooleanFromRS(ResultSet rs, String col){
    try {
      return rs.getBoolean(col);
    }
    catch (Throwable e){
    }
    return false;
  }

  /**
   * Generates the named scheduler query for the connection's database version with no parameter
   * map, then passes the text through QueryUtils.promoteToDba for that connection.
   */
  protected String getSchedulerGeneratorQuery(Connection c, String queryName) {
    String version = RaptorVersionTracker.getDbVersion(c).toCanonicalString();

    return  QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(version, queryName, null), c);
  }

  /**
   * Same as the two-argument form, but hands the map to the generator, as the stored procedure
   * lookup does.
   */
  protected String getSchedulerGeneratorQuery(Connection c, String queryName, Map map) {
    String version = RaptorVersionTracker.getDbVersion(c).toCanonicalString();

    return  QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(version, queryName, map), c);
  }

  /**
   * Copies the whole document text into the executable name box on every insert. This needs
   * createControls to have set nameExecCtl, and its UI must be a JTextComponent.
   */
  public void insertUpdate(DocumentEvent documentEvent) {
    Document document = documentEvent.getDocument();
    try
    {
      // Reading from 0 to the document's own length stays inside the document, so the empty
      // handler below is not expected to run.
      String text = document.getText(0, document.getLength());
      ((JTextComponent) nameExecCtl.getUI()).setText(text);
    }
    catch (BadLocationException ex)
    {
    }
  }

  /**
   * The same full-text copy after a removal, so the box keeps mirroring the source document.
   */
  public void removeUpdate(DocumentEvent documentEvent) {
    Document document = documentEvent.getDocument();
    try
    {
      String text = document.getText(0, document.getLength());
      ((JTextComponent) nameExecCtl.getUI()).setText(text);
    }
    catch (BadLocationException ex)
    {
    }
  }

  /**
   * Attribute changes also trigger the full-text copy.
   */
  public void changedUpdate(DocumentEvent documentEvent) {
    Document document = documentEvent.getDocument();
    try
    {
      String text = document.getText(0, document.getLength());
      ((JTextComponent) nameExecCtl.getUI()).setText(text);
    }
    catch (BadLocationException ex)
    {
    }
  }

  @Override
  public void initialize(Connection conn) {
    super.initialize(conn);
  }
}
