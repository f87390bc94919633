package oracle.dbtools.scheduler.dialogs.newjob;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.event.DocumentListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.dbtools.scheduler.panels.program.ProgramCreateAction;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenActionControl;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.javatools.util.ArrayMap;

/**
 * Gathers job information for all job types, which is inserted into the model.
 * Listeners are used to register changes in the model when the user changes
 * panels.
 *
 */
public class NewJobCreateActionDialogTab_EditProperties extends ActionDialogTab implements PropertyChangeListener {

    //***************Variables for the Edit Job dialog****************

    //Control on the Edit Job panel
    private SqlComboBoxActionControl addChainCtl;
    //Job name; not editable when editing an existing job
    private NameBoxActionControl nameCtl1 = null;
    //First part of the left hand side of the tab
    private ActionControl enabledCtl = null;
    private ActionControl commentsCtl = null;
    private ActionControl jobClassCtl = null;
    //Determines which panel is showing on right hand side of the tab for "What"
    private CardLayoutActionControl whatJobCtl = null;
    private ScheduleWhenActionControl whenJobCtl = null;
    private SqlComboBoxActionControl addStoredProcedureCtl = null;
    private TextBoxActionControl addRemoteStoredProcedureCtl = null;
    private EditorActionControl plsqlEditorCtl = null;
    private ActionControl addUsersCtl = null;
    private SqlComboBoxActionControl addNamedProgramCtl = null;
    private FilePathActionControl execNameCtl = null;
    //New types of programs supported in 12.1
    private ComboBoxActionControl scriptTypeCtl = null;
    private EditorActionControl scriptTxtCtl = null;

    //****************Model and other variables for the dialog ****************
    private NewJobModel model;
    //Database connection; used to retrieve database tool utilities based on connection
    private Connection conn;
    //Values that the user can set directly in this dialog
    protected String schema = null;     //current user
    private String job_name_text = "";  //when editing existing job
    private String jobDescription = null;
    private boolean jobEnabled = true;
    private final String DEFAULT_JOB_CLASS_NAME = "SYS.DEFAULT_JOB_CLASS";
    private final String NULL_JOB_CLASS_NAME = "SYS.null";
    private String jobClassName = DEFAULT_JOB_CLASS_NAME;
    private String jobStyle = "REGULAR";

    //Values that are set in the destination panel, determining which card layout is shown
    private String nlsJobType = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
    private String jobType = null;      //used only for edit to indicate initial settings
    private String jobAction = "";

    private String programName = "";    //non-empty when editing will be the one shown by default on panel

    //Variables to save jobActions each time the currently selected jobType changes
    private String jobActionPlsqlBlock = null;
    private String jobActionChain = "";
    private String jobActionExecutable = "";
    private String jobActionScript = "";
    private String jobActionScriptType = NewJobModel.SCRIPT_TYPE_SQLPLUS;
    private String jobActionStoredProcedure = "";
    private String jobActionRemoteStoredProcedure = "";
    private String jobActionStoredProcedureSchema = "";
    private String jobActionProgramName = "";
    //Local only; not saved in model
    private String programOwner = null;

    //Type of scheduling for a job
    private String editScheduleType = "IMMEDIATE";
    private boolean delayLoading = true;

    /**
     * Constructor; all initial values are set here
     */
    public NewJobCreateActionDialogTab_EditProperties(String title, String description, NewJobModel Model) 
    {
        super(title, description);
        this.model = Model;
        if (model != null && model.getOperation() != NewJobModel.Operation.CREATE_NEW) 
        {
            //Set previous job settings defaults, so they appear in the local fields
            if (model.getOperation() == NewJobModel.Operation.EDIT) 
            {
                job_name_text = (String) model.getPreviousJobData("oldObjectName");
                job_name_text = ObjectNameValidator.displayName(job_name_text);
            }
            // A missing or unrecognised value for oldEnabled parses as false.
            jobEnabled = new Boolean((String) model.getPreviousJobData("oldEnabled")).booleanValue();
            jobDescription = (String) model.getPreviousJobData("oldComments");
            jobClassName = (String) model.getPreviousJobData("oldJobclass");
            // A null class, or the quoted SYS null class, is shown under one fixed name so the
            // combo box can match it.
            if (jobClassName == null || jobClassName.equals("\"SYS\".\"null\"")) 
            {
                jobClassName = NULL_JOB_CLASS_NAME;
            }
            jobStyle = (String) model.getPreviousJobData("oldJobStyle");
            jobType = (String) model.getPreviousJobData("oldJobType");
            // This is null when the job has no type, which is the case for a job that runs a named
            // program.
            nlsJobType = getNLSJobType(jobType);
            // null indicates we don't have a value, empty string is a legit value
            jobAction = (String) model.getPreviousJobData("oldJobAction");
            if (jobAction == null) 
            {
                jobAction = "";
            }
            // null indicates we don't have a value
            programName = (String) model.getPreviousJobData("oldProgramName");
            if (programName == null) 
            {
                programName = "";
            }
            programOwner = (String) model.getPreviousJobData("oldProgramOwner");
            if (jobType == null) 
            {
                //No job type: the job runs a named program
                if (programName.length() > 0) 
                {
                    // The owner is joined in front so the value matches an owner.program entry in
                    // the program list.
                    jobActionProgramName = "\"" + programOwner + "\".\"" + programName + "\""; // as the list holds it
                }
            } 
            else 
            {
                if (jobType.equals("PLSQL_BLOCK")) 
                {
                    jobActionPlsqlBlock = jobAction;
                } 
                else if (jobType.equals("CHAIN")) 
                {
                    jobActionChain = jobAction;
                } 
                else if (jobType.equals("EXTERNAL_SCRIPT")) 
                {
                    jobActionScript = jobAction;
                    jobActionScriptType = NewJobModel.SCRIPT_TYPE_EXTERNAL;
                } 
                else if (jobType.equals("SQL_SCRIPT")) 
                {
                    jobActionScript = jobAction;
                    jobActionScriptType = NewJobModel.SCRIPT_TYPE_SQLPLUS;
                } 
                else if (jobType.equals("BACKUP_SCRIPT")) 
                {
                    jobActionScript = jobAction;
                    jobActionScriptType = NewJobModel.SCRIPT_TYPE_BACKUP;
                } 
                else if (jobType.equals("EXECUTABLE")) 
                {
                    jobActionExecutable = jobAction;
                } 
                else if (jobType.equals("STORED_PROCEDURE")) 
                {
                    Connection connection = model.getConnection();
                    if( Connections.getInstance().lock(connection))
                    {
                        try 
                        {
                            //Assume that only three Qualified Identifiers are allowed but, to be at least one
                            //step more generic, separate out schema name assuming simple case.
                            QualifiedIdentifier qidEntry = new QualifiedIdentifier(jobAction);
                            String schemaName = qidEntry.getUserName();
                            String packName = null;
                            String procName = qidEntry.getObjectName();
                            String procName2 = qidEntry.getSubObjectName();
                            boolean schemaNameHasQuotes = false;
                            boolean packNameHasQuotes = false;
                            boolean procNameHasQuotes = false;
                            boolean procName2HasQuotes = false;

                            //Determine the number of quotes on the qids pieces
                            if (schemaName != null && schemaName.length() > 2 &&
                                    schemaName.startsWith("\"") && schemaName.endsWith("\"")) {
                                schemaNameHasQuotes = true;
                            }
                            if (procName != null && procName.length() > 2 &&
                                    procName.startsWith("\"") && procName.endsWith("\"")) {
                                procNameHasQuotes = true;
                            }
                            if (procName2 != null && procName2.length() > 2 &&
                                    procName2.startsWith("\"") && procName2.endsWith("\"")) {
                                procName2HasQuotes = true;
                            }
                            // With three parts, the middle part becomes the package and the last
                            // part the procedure, and each keeps its own quoted flag; with fewer,
                            // procName2 is forced to null so later checks can treat the action as
                            // having no package part.
                            if (procName2 != null && procName2.length() > 0) {
                                packName = procName;
                                packNameHasQuotes = procNameHasQuotes ? true : false;
                                procName = procName2;
                                procNameHasQuotes = procName2HasQuotes ? true : false;
                            } else {
                                procName2 = null;
                            }
                            //if they are not surrounded by quotes, we convert them all to uppercase.
                            if (schemaName != null && !schemaNameHasQuotes) {
                                schemaName = schemaName.toUpperCase();
                            }
                            if (procName != null && !procNameHasQuotes) {
                                procName = procName.toUpperCase();
                            }
                            if (packName != null && !packNameHasQuotes) {
                                packName = packName.toUpperCase();
                            }

                            String modelSchema = model.getSchema();

                            //Check if no schema is specified but the stored procedure is local
                            if (schemaName != null && procName2 == null &&
                                    ProgramCreateAction.isLocalPackage(connection, modelSchema, schemaName)) 
                            {                             
                                jobActionStoredProcedureSchema = modelSchema;
                                //Show in dropdown as package.procedure
                                jobActionStoredProcedure = schemaName + "." + procName;
                            } 
                            else 
                            {
                                // A missing schema falls back to the model schema for the lookup
                                // only; the stored schema is chosen again below.
                                String schemaString = schemaName;
                                if (schemaName == null) 
                                {
                                    schemaString = modelSchema;
                                }
                                //Stand alone or inside of a package.  Shown in dropdown as schema.package.procedure
                                if (ProgramCreateAction.isLocalStoredProcedure(connection, schemaString, packName, procName)) 
                                {
                                    if (schemaName != null && schemaName.length() > 0) 
                                    {
                                        jobActionStoredProcedureSchema = schemaName;
                                    } else 
                                    {
                                        jobActionStoredProcedureSchema = modelSchema;
                                    }
                                    if (packName != null && packName.length() > 0) 
                                    {
                                        jobActionStoredProcedure = packName + "." + procName;
                                    } else 
                                    {
                                        jobActionStoredProcedure = procName;
                                    }
                                } 
                                else 
                                {
                                    jobType = "REMOTE_STORED_PROCEDURE";
                                    jobActionRemoteStoredProcedure = jobAction;
                                }
                            }
                        } 
                        catch (Exception e) 
                        {
                            Logger.getLogger(this.getClass().getName()).
                                    log(Level.WARNING, e.getStackTrace()[0].toString(), e);

                        } finally {
                            Connections.getInstance().unlock(connection);
                        }
                    }
                }
            }
            // The schedule type and delay-loading choice are read for every existing job,
            // including a job that runs a named program.
            editScheduleType = (String) model.getPreviousJobData("oldScheduleType");
            delayLoading = model.getDelayLoadingChoice();
        }
    }

    //******************Methods used to set up grid layout for left and right sides of tab**************

    /**
     * Sets up initial tab layout with left hand side
     */
    public List<ActionControl> createControls(Connection conn) 
    {
        // Order matters here: the current user must be known before the stored procedure schema
        // defaults to it and before the OWNER bind is built.
        List<ActionControl> ctls = null;
        String options = null;
        this.conn = conn;
        //Default schema and stored procedure schema name to current user
        getCurrentUser(conn);
        // An empty schema means the constructor did not resolve a stored procedure, so the current
        // user is used; if that lookup also failed, schema stays null.
        if (jobActionStoredProcedureSchema.length() == 0) 
        {
            jobActionStoredProcedureSchema = schema;
        }


        nameCtl1 = new NameBoxActionControl("JOB_NAME",
                SchedulerArb.getString("JOB_CREATE_DETAILS_JOB_NAME_LABEL"), job_name_text, null, true);
        nameCtl1.addPropertyChangeListener(this);

        if (model.getOperation() == NewJobModel.Operation.EDIT) 
        {
            nameCtl1.setEditable(false);
        } 
        else 
        {
            nameCtl1.setEditable(true);
        }

        enabledCtl = new BooleanCheckBoxActionControl("ENABLED",
                SchedulerArb.getString("JOB_CREATE_DETAILS_ENABLED_LABEL"), jobEnabled, false, true);

        commentsCtl = new TextBoxActionControl("COMMENTS",
                SchedulerArb.getString("JOB_CREATE_DETAILS_DESCRIPTION_LABEL"),
                jobDescription, null, true);

        //Default job class to DEFAULT_JOB_CLASS if nothing selected
        options = getQuery(conn, "jobCreateGetJobClasses");
        jobClassCtl = new IdSqlComboBoxActionControl("JOB_CLASS",
                SchedulerArb.getString("JOB_CREATE_DETAILS_JOB_CLASS_LABEL"),
                conn, options, null, jobClassName, true);

        //Set up Plsql key in to select a procedure to run or reference some other code
        //that executes a stored procedure.   This will be used to handle the default
        //selection of "WHAT" type of job to perform.
        PropertyPanelActionControl ctlWhatPlsqlPanel =
                new PropertyPanelActionControl("WHAT_PANEL", null);

        plsqlEditorCtl = new EditorActionControl("WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK", jobActionPlsqlBlock, "x.pls");
        ctlWhatPlsqlPanel.addChildControls(new ArrayList<ActionControl>() {
            {
                add(plsqlEditorCtl);
            }
        });

        //Set up Executable path if you want to run a command line program or your own files.

        PropertyPanelActionControl ctlWhatExecutablePanel =
                new PropertyPanelActionControl("WHAT_EXECUTABLE_PANEL", null);

        //Set up Filepath so you can select an executable somewhere on the system.
        ArrayList listExec = new ArrayList<ActionControl>();
        execNameCtl = new FilePathActionControl("WHAT_JOB_TYPE_PANEL_EXECUTABLE",
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_EXECUTABLE"),
                jobActionExecutable, JFileChooser.FILES_ONLY);
        listExec.add(execNameCtl);
        ctlWhatExecutablePanel.addChildControls(listExec);

        //
        // External/SQL*Plus/Backup script support
        //
        PropertyPanelActionControl ctlWhatScriptPanel = new PropertyPanelActionControl("WHAT_SCRIPT_PANEL", null);

        // External script type support
        //
        if (model.FeatureMin121()) 
        {
            ArrayList listScript = new ArrayList<ActionControl>();

            scriptTypeCtl = new ComboBoxActionControl("WHAT_JOB_TYPE_PANEL_SCRIPT_TYPE",
                    SchedulerArb.getString("WHAT_JOB_TYPE_PANEL_ADD_SCRIPT_TYPE"),
                    NewJobModel.EXTERNAL_SCRIPT_TYPE_LIST, jobActionScriptType);
            // The script type control is also added to the executable list; it is added to that
            // list after the executable panel has already been given the list.
            listExec.add(scriptTypeCtl);

            // WHAT_JOB_TYPE_PANEL_SCRIPT --- used for external script
            scriptTxtCtl = new EditorActionControl("WHAT_JOB_TYPE_PANEL_SCRIPT", jobActionScript, "x.pls");

            listScript.add(scriptTypeCtl);
            listScript.add(scriptTxtCtl);
            ctlWhatScriptPanel.addChildControls(listScript);
        }

        //Set up drop down to select from existing chains.
        //This only will be created if available based on db version.
        String action = null;
        PropertyPanelActionControl ctlWhatChainPanel = null;

        // Chain support needs at least 10.2; otherwise no chain control is made, addChainCtl stays
        // null and no chain card is added.
        if (model.FeatureMin102()) 
        {
            action = getQuery(conn, "getChains");
            addChainCtl = new IdSqlComboBoxActionControl("WHAT_JOB_TYPE_PANEL_CHAIN",
                    SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_CHAIN"),
                    conn, action, null, jobActionChain, false, delayLoading);
            ctlWhatChainPanel = new PropertyPanelActionControl("WHAT_CHAIN_PANEL", null);
            ArrayList listChain = new ArrayList<ActionControl>();
            listChain.add(addChainCtl);
            ctlWhatChainPanel.addChildControls(listChain);
        } 

        //Set up program name drop down to display a list of available programs.
        action = getQuery(conn, "getPrograms");
        addNamedProgramCtl = new IdSqlComboBoxActionControl("WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM",
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_NAMED_PROGRAM"),
                conn, action, null, jobActionProgramName, true, delayLoading);

        PropertyPanelActionControl ctlWhatNamedProgramPanel =
                new PropertyPanelActionControl("WHAT_NAME_PROGRAM_PANEL", null);

        ArrayList listNamedProgram = new ArrayList<ActionControl>();
        listNamedProgram.add(addNamedProgramCtl);
        ctlWhatNamedProgramPanel.addChildControls(listNamedProgram);

        //Set up user drop down and stored procedure names drop down.
        //The stored procedure list is reloaded when another user is selected.
        PropertyPanelActionControl ctlWhatStoredProcedurePanel =
                new PropertyPanelActionControl("WHAT_STORED_PROCEDURE_PANEL", null);

        action = getQuery(conn, "jobCreateGetUsers");
        addUsersCtl = new SqlComboBoxActionControl("WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE_SCHEMA",
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_STORED_PROCEDURE_SCHEMA"),
                conn, action, null, jobActionStoredProcedureSchema, true, delayLoading);

        action = getQuery(conn, "getStoredProceduresGivenOwner");
        Map bindMap = new HashMap();
        // The model and the OWNER bind must both use the same schema as the stored procedure list;
        // propertyChange keeps them in step afterwards.
        model.setSchemaForStoredProcedure(jobActionStoredProcedureSchema);
        bindMap.put("OWNER", jobActionStoredProcedureSchema);

        addStoredProcedureCtl = new SqlComboBoxActionControl("WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE",
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_STORED_PROCEDURE_NAME"),
                conn, action, bindMap, jobActionStoredProcedure, true, delayLoading);

        ArrayList listStoredProcedure = new ArrayList<ActionControl>();
        listStoredProcedure.add(addUsersCtl);
        // Only the schema control reports back to this tab, which reloads the procedure list for
        // the new owner.
        addUsersCtl.addPropertyChangeListener(this);
        listStoredProcedure.add(addStoredProcedureCtl);

        ctlWhatStoredProcedurePanel.addChildControls(listStoredProcedure);

        //Remote stored procedure
        addRemoteStoredProcedureCtl = new TextBoxActionControl("REMOTE_STORED_PROCEDURE",
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_ADD_REMOTE_STORED_PROCEDURE_NAME"),
                jobActionRemoteStoredProcedure);

        PropertyPanelActionControl ctlWhatRemoteStoredProcedurePanel =
                new PropertyPanelActionControl("WHAT_REMOTE_STORED_PROCEDURE_PANEL", null);

        ArrayList listRemoteStoredProcedure = new ArrayList<ActionControl>();
        listRemoteStoredProcedure.add(addRemoteStoredProcedureCtl);
        ctlWhatRemoteStoredProcedurePanel.addChildControls(listRemoteStoredProcedure);

        // Set up the "what" panel.
        //
        Map cardMap = new ArrayMap();
        cardMap.put(NewJobModel.JOB_TYPE_PLSQL_BLOCK, ctlWhatPlsqlPanel);
        if (model.FeatureMin102()) 
        {
            cardMap.put(NewJobModel.JOB_TYPE_CHAIN, ctlWhatChainPanel);
        }
        cardMap.put(NewJobModel.JOB_TYPE_STORED_PROCEDURE, ctlWhatStoredProcedurePanel);
        cardMap.put(NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE, ctlWhatRemoteStoredProcedurePanel);
        cardMap.put(NewJobModel.JOB_TYPE_NAMED_PROGRAM, ctlWhatNamedProgramPanel);
        cardMap.put(NewJobModel.JOB_TYPE_EXECUTABLE, ctlWhatExecutablePanel);

        if (model.FeatureMin121()) 
        {
            cardMap.put(NewJobModel.JOB_TYPE_SCRIPT, ctlWhatScriptPanel);
        }

        whatJobCtl = new CardLayoutActionControl("WHAT_JOB_TYPE_PANEL_NAME", null, CardLayoutPanel.Type.TITLE_BORDER,
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_TITLE"), cardMap);

        // For an existing job, a program name takes precedence over the job type when choosing the
        // visible card, because such jobs have no job type.
        if (model.getOperation() != NewJobModel.Operation.CREATE_NEW) 
        {
            if (programName.length() > 0) 
            {
                whatJobCtl.setSelected(getNLSJobType("NAMED_PROGRAM"));
            } else
            {
                whatJobCtl.setSelected(getNLSJobType(jobType));
            }
        }
        // A fixed preferred size keeps the what panel from resizing when cards with different
        // content are switched.
        whatJobCtl.getUI().setPreferredSize(new Dimension(313, 400));

        // Set up the "when" panel
        //
        whenJobCtl = new ScheduleWhenActionControl("WHEN_JOB_TYPE_PANEL_NAME",
                null, CardLayoutPanel.Type.TITLE_BORDER,
                SchedulerArb.getString("JOB_CREATE_DETAILS_WHEN_PANEL_TITLE"),
                ScheduleWhenActionControl.FCOTarget.JOB, conn);
        // The when model is initialized before it is attached so the control shows the current
        // schedule settings.
        ScheduleWhenModel scheduleWhenModel = model.getWhenModel();
        scheduleWhenModel.doInitialize();
        whenJobCtl.setModel(scheduleWhenModel);
        //
        // Have the what and when panels grow/shrink vertically.
        //
        whatJobCtl.setFillVertical(true);
        whenJobCtl.setFillVertical(true);
        SideBySideActionControl ctlWhatWhen = new SideBySideActionControl("WHAT_WHEN", null, whatJobCtl, whenJobCtl, 4);
        //
        // Add the controls to the tab.
        //
        ctls = new ArrayList<ActionControl>();
        ctls.add(nameCtl1);                //Job_Name
        ctls.add(enabledCtl);               //Enabled
        ctls.add(commentsCtl);              //Description
        ctls.add(jobClassCtl);
        ctls.add(ctlWhatWhen);
        return ctls;
    }

    /**
     * Reloads the stored procedure list when another stored procedure schema is selected
     *
     * @param evt object with information about the change that occurred
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
        String propName =  evt.getPropertyName();
        // The new value must be an ActionControl.Value; a null key, such as a cleared selection,
        // is ignored.
        String key =  ((ActionControl.Value) evt.getNewValue()).get();
        if (key == null) 
        {
            return;
        }
        // The reload runs only if the connection lock is taken; otherwise the schema change is
        // ignored and the list is not reloaded.
        if (propName.equals("WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE_SCHEMA") && Connections.getInstance().lock(conn)) 
        {
            String schemaName = key;
            model.setSchemaForStoredProcedure(schemaName);
            try 
            {
                Map bindMap = new Hashtable();
                bindMap.put("OWNER", schemaName);
                DBUtil.getInstance(conn).setRaiseError(true);
                String action = getQuery(conn, "getStoredProceduresGivenOwner");
                // The empty default clears the previously selected procedure, which may not exist
                // under the new owner.
                addStoredProcedureCtl.resetQuery(conn, action, bindMap, "");
            } 
            catch (Exception e) 
            {
                Logger.getLogger(this.getClass().getName()).
                        log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } 
            finally 
            {
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Get current user
     */
    private void getCurrentUser(Connection conn) 
    {
        if (Connections.getInstance().lock(conn)) 
        {
            ResultSet rs = null;
            try 
            {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                String action = getQuery(conn, "jobCreateGetCurrentUser");
                rs = dbUtil.executeOracleQuery(action, null);
                // The query result is read only if executeOracleQuery returned a result set, so
                // schema stays null when it did not.
                if (rs != null) 
                {
                    setCurrentUserFromResultSet(rs);
                }
            } 
            catch (Exception e) 
            {
                Logger.getLogger(this.getClass().getName()).
                        log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } 
            finally 
            {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Set current user from result set
     *
     * @param currentUser result set holding the current user
     */
    private void setCurrentUserFromResultSet(ResultSet currentUser) throws
            SQLException 
    {
        if (currentUser != null) 
        {
            // If more than one row comes back, the last row wins; if there are no rows, schema
            // stays unchanged.
            while (currentUser.next()) 
            {
                schema = getStringFromRS(currentUser, "USER");
            }
        }
    }

    /**
     * Get the value of a column from the result set, or null if it cannot be read.
     *
     * @param rs result set to read from
     * @param name column name
     * @return the column value, or null
     */
    private String getStringFromRS(ResultSet rs, String name) 
    {
        // Any failure while reading the column, including a missing column, is swallowed and
        // returns null.
        String ret = null;
        try 
        {
            ret = rs.getString(name);
        } catch (Throwable t) 
        {
        }
        return ret;
    }

    //******************Methods used to set up listeners for the new tab**************
    /**
     * Set up listeners to the second tab to register change in data from the
     * first one.
     *
     */
    public void addListener(ActionDialogTab dialogTab) 
    {
        //Type of job
        if (dialogTab instanceof NewJobCreateActionDialogTab_Destination) 
        {
            // The destination tab follows both the job type and the script type, so it can show
            // the matching destination choices.
            whatJobCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);
            if (scriptTypeCtl != null) 
            {
                scriptTypeCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);
            }
        } 
        else if (dialogTab instanceof NewJobCreateActionDialogTab_JobArguments) 
        {
            // The arguments tab watches each control that chooses what runs; for the executable it
            // also listens to the path text itself, so it receives updates as the path is typed.
            // This branch assumes the chain-independent controls were made by createControls.
            addStoredProcedureCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);
            addNamedProgramCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);
            whatJobCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);

            execNameCtl.getUI().addDocumentListener((DocumentListener) dialogTab);
            execNameCtl.addPropertyChangeListener((PropertyChangeListener) dialogTab);
        }
    }

    /**
     * Converts jobType passed in as a param into something better to be
     * displayed on the combo box
     *
     * @param jt job type as stored in the database
     * @return the display job type, or null if unknown
     */
    private String getNLSJobType(String jt) 
    {
        // Unknown strings also map to null; the three script kinds all share one script card.
        String nlsJobType = null;
        if (jt == null) 
        {
            nlsJobType = null;
        } 
        else if (jt.equals("PLSQL_BLOCK")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
        } 
        else if (jt.equals("EXECUTABLE")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_EXECUTABLE;
        } 
        else if (jt.equals("EXTERNAL_SCRIPT")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_SCRIPT;
        } 
        else if (jt.equals("BACKUP_SCRIPT")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_SCRIPT;
        } 
        else if (jt.equals("SQL_SCRIPT")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_SCRIPT;
        } 
        else if (jt.equals("STORED_PROCEDURE")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        } 
        else if (jt.equals("REMOTE_STORED_PROCEDURE")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;
        } 
        else if (jt.equals("CHAIN")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_CHAIN;
        } 
        else if (jt.equals("NAMED_PROGRAM")) 
        {
            nlsJobType = NewJobModel.JOB_TYPE_NAMED_PROGRAM;
        }
        return nlsJobType;
    }
    

    /**
     * This method is called when user is editing an existing job, once the
     * controls are created, to fill them with the values of the job.
     */
    public void setEditOptions() 
    {
        // A new job has nothing to restore; for an existing job the cards are filled and listeners
        // fired so the other tabs rebuild from the saved values.
        if (model.getOperation() != NewJobModel.Operation.CREATE_NEW) 
        {
            //Set initial type of job to run, which triggers showing the correct panel
            if (jobType != null) 
            {
                if (jobType.equals("PLSQL_BLOCK")) 
                {
                    if (plsqlEditorCtl != null) 
                    {
                        plsqlEditorCtl.set(jobActionPlsqlBlock);
                    }
                } 
                else if (jobType.equals("CHAIN")) 
                {
                    if (addChainCtl != null) 
                    {
                        addChainCtl.setSelected(jobActionChain);
                    }
                } 
                else if (jobType.equals("EXECUTABLE")) 
                {
                    // The job type is announced before the path is set, so the listening tabs are
                    // showing the right layout when the executable change arrives.
                    whatJobCtl.firePropertyChangeListeners(getNLSJobType(jobType));
                    if (execNameCtl != null) 
                    {
                        //Note:  the control will trigger the position of the arg box;  but you do need
                        //to make sure you don't get one from a prior or have it double entered if the
                        //user enters the same executable again.   Each field should react just fine
                        //independent of others...
                        execNameCtl.set(jobActionExecutable);
                        execNameCtl.firePropertyChangeListeners("WHAT_JOB_TYPE_PANEL_EXECUTABLE");
                    }
                } 
                else if (jobType.equals("EXTERNAL_SCRIPT") 
                        || jobType.equals("SQL_SCRIPT") 
                        || jobType.equals("BACKUP_SCRIPT")) 
                {
                    whatJobCtl.firePropertyChangeListeners(getNLSJobType(jobType));
                    if (scriptTypeCtl != null) 
                    {
                        scriptTypeCtl.set(jobActionScriptType);
                    }
                    if (scriptTxtCtl != null) 
                    {
                        scriptTxtCtl.set(jobActionScript);
                    }
                    if (scriptTypeCtl != null) 
                    {
                        // The script type is announced only after both the type and the text are
                        // set, so listeners see a consistent pair.
                        scriptTypeCtl.firePropertyChangeListeners("WHAT_JOB_TYPE_PANEL_SCRIPT");
                    }
                } 
                else if (jobType.equals("STORED_PROCEDURE")) 
                { 
                    // The remote case uses jobType as changed by the constructor, so a procedure
                    // that could not be found locally lands on the remote card.
                    whatJobCtl.firePropertyChangeListeners(NewJobModel.JOB_TYPE_STORED_PROCEDURE);
                    if (addStoredProcedureCtl != null) 
                    {
                        addStoredProcedureCtl.setSelected(jobActionStoredProcedure);
                        addStoredProcedureCtl.firePropertyChangeListeners("WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE");
                    }
                } 
                else if (jobType.equals("REMOTE_STORED_PROCEDURE")) 
                {
                    whatJobCtl.firePropertyChangeListeners(NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE);
                    if (addRemoteStoredProcedureCtl != null) 
                    {
                        addRemoteStoredProcedureCtl.set(jobActionRemoteStoredProcedure);
                        addRemoteStoredProcedureCtl.firePropertyChangeListeners("WHAT_JOB_TYPE_PANEL_REMOTE_STORED_PROCEDURE");
                    }
                }
            } 
            else if (programName != null && programName.trim().length() > 0) 
            {
                whatJobCtl.firePropertyChangeListeners(NewJobModel.JOB_TYPE_NAMED_PROGRAM);
                if (addNamedProgramCtl != null) 
                {
                    addNamedProgramCtl.setSelected(jobActionProgramName);
                    addNamedProgramCtl.firePropertyChangeListeners("WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM");
                }
            }
        }
    }

    /**
     * Strips out the schema name for a program
     *
     * @param jobAction the job action, optionally prefixed by a schema name
     * @return the name without schema and quotes, or null if it has more than two parts
     */
    private String stripSchemaNameInJobAction(String jobAction) 
    {
        //Separate the job action into schema name and object name
        if (jobAction.contains(".")) 
        {
            // Only schema.name is split; three or more parts return null. For example, "S"."P"
            // gives P, while "A.B.C" gives null.
            StringTokenizer stok = new StringTokenizer(jobAction, ".");
            String[] ownerArray = new String[stok.countTokens()];
            if (stok.countTokens() == 2) 
            {
                ownerArray[0] = stok.nextToken().trim();
                String jobNameInJobAction = stok.nextToken().trim();
                jobNameInJobAction = stripQuotes(jobNameInJobAction);
                return jobNameInJobAction;
            }
            return null;
        } 
        else 
        {
            //Just a simple name like MYHELLOPROGRAM
                String jobNameInJobAction = stripQuotes(jobAction);
                return jobNameInJobAction;
        }
    }

    /**
     * Gets the schema name for a program or a stored procedure
     *
     * @param jobAction the job action, optionally prefixed by a schema name
     * @return the schema name without quotes, the whole name if it has no schema,
     *         or null if it has more than two parts
     */
    private String getSchemaNameInJobAction(String jobAction) 
    {
        //Separate the job action into schema name and object name
        if (jobAction.contains(".")) 
        {
            StringTokenizer stok = new StringTokenizer(jobAction, ".");
            // For example, "HR"."PROG" gives HR; a name with no dot comes back whole, without
            // quotes.
            String[] ownerArray = new String[stok.countTokens()];
            if (stok.countTokens() == 2) 
            {
                ownerArray[0] = stok.nextToken().trim();
                String schemaNameInJobAction = ownerArray[0];
                schemaNameInJobAction = stripQuotes(schemaNameInJobAction);
                return schemaNameInJobAction;
            }
            return null;
        } 
        else 
        {
            //Just a simple name like MYHELLOPROGRAM without package prefix
            String jobNameInJobAction = stripQuotes(jobAction);
            return jobNameInJobAction;
        }
    }

    /**
     * Clears out values that are set when necessary.
     */
    @Override
    public void initialize(Connection conn) 
    {
        super.initialize(conn);
    }

    /**
     * Strip leading and trailing quotes from qid
     */
    private String stripQuotes(String in) 
    {
        // Each end is handled on its own, so a quote on only one side is removed too. For example,
        // "ABC becomes ABC, and "ABC" becomes ABC. The input must not be null.
        String out = in;
        if ((in.startsWith("\""))
                && !(in.endsWith("\""))) 
        {
            //the input name startes with a quote but does not end with a quote
            out = in.substring(1);
        } 
        else if (!(in.startsWith("\"")) && (in.endsWith("\""))) 
        {
            //the input name does not start with a quote but it ends with a quote
            out = in.substring(0, in.length() - 1);
        } 
        else if ((in.startsWith("\"")) && (in.endsWith("\""))) 
        {
            //the input name starts and ends with a quote
            //strip both quotes
            out = in.substring(1, in.length() - 1);
        }
        return out;
    }
}
