/*
 * Builds a dialog that creates, copies or updates a scheduler job class, then turns the filled-in
 * form into a script from the code generator. The dialog args string names the operation. For
 * CREATE_LIKE and UPDATE, createControls first reads the existing job class row into instance
 * fields while the connection is locked, then builds controls seeded from those fields. getScript
 * later reads the form values, turns blanks into null, compares them with the same fields to build
 * a map of changed items, and picks the generator template by operation. ListTask separately
 * fetches existing job class names as a background query task.
 */
package oracle.dbtools.scheduler.panels.jobclass;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

public class JobClassCreateAction extends ActionDialogBase {
    /**
     * The three modes of the dialog; getArgs must hold one constant name exactly, such as
     * "UPDATE".
     */
    private enum Operation {
        CREATE_NEW, CREATE_LIKE, UPDATE;
    }
    
    private Operation getOperation() {
        // Enum.valueOf throws for any string that is not a constant name, so a caller must pass a
        // valid mode in the args.
        return Operation.valueOf(getArgs());
    }

    @SuppressWarnings("serial")
    public JobClassCreateAction() {
    	setScriptEditingEnabled(false);
    }

    /**
     * Maps the mode to a localized title key; CREATE_NEW and any unmatched case share the plain
     * create title.
     */
    protected String getTitle() {
        Operation operation = getOperation();
        if (operation == null)
            operation = Operation.CREATE_NEW;
        String title;
        switch (operation) {
        case UPDATE:
            title = SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE");
            break;
        case CREATE_LIKE:
            title = SchedulerArb.getString("JOBCLASSCREATELIKEDIALOG_TITLE");
            break;
        case CREATE_NEW:
        default:
            title = SchedulerArb.getString("JOBCLASSCREATEDIALOG_TITLE");
            break;
        }
        return title;
    }

    protected boolean isCloseOnError() {
        return false;
    }

    /**
     * Each call returns a new task that lists existing job class names through the JOB_CLASS_LIST
     * query.
     */
    protected DatabaseQueryTask<List<String>> getListTask() {
        return new ListTask();
    }

    protected String getObjectType() {
        return "SCHJOBCLASS";
    }

    /**
     * The database version of this connection, in canonical form, picks the version-specific query
     * text from the generator, and promoteToDba then adjusts that text for the connection.
     */
    protected String getQuery(Connection conn, String queryName) {
        String queryVersion = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
        return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(queryVersion, queryName,
                null), conn);
    }

    /**
     * These keys name the form controls, read the dialog values and label the model and changes
     * maps sent to the generator, so the three uses must stay in step.
     */
    public static final String NAME              = "name";
    public static final String COMMENTS          = "comments";
    public static final String LOGGING_LEVEL          = "logging_level";
    public static final String LOG_HISTORY       = "log_history";
    public static final String RESOURCE_CONSUMER_GROUP = "resource_consumer_group";
    public static final String SERVICE       = "service";
    public static final String NAME_VALID_MSG    = "namevalidmsg";
    public static final String LOG_HISTORY_VALID_MSG = "log_historyvalidmsg";
    public static final String RESOURCE_CONSUMER_GROUP_LIST = "ResourceConsumerGroupList";
    public static final String SERVICE_NAME_LIST = "ServiceNameList";
    
    /**
     * Holds the job class loaded in createControls. For CREATE_NEW these stay null and 0, so
     * getScript marks every non-null form value as changed.
     */
    String job_class_name = null;
    String resource_consumer_group = null;
    String service = null;
    
    int log_history = 0;
    String comments = null;
    String logging_level = null;
    
    /**
     * Turns a localized logging-level label shown in the combo box back into its keyword;
     * getScript uses it on the selected label.
     */
    Map<String,String> localToLogLevelMap = new Hashtable<String, String>(){
		private static final long serialVersionUID = 1L;
    { 
		put(SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FULL"), "FULL"); 
		put(SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_RUNS"), "RUNS");
		put(SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FAILED_RUNS"), "FAILED_RUNS");
		put(SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_OFF"), "OFF");
		}
	};
	/**
	 * Inverse of the map above, used to preselect the label for a loaded keyword, for example
	 * "RUNS" to its localized text.
	 */
	Map<String,String> LogLevelTolocalMap = new Hashtable<String, String>(){
	 	private static final long serialVersionUID = 1L;
	 	{ 
	 		put("FULL", SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FULL")); 
	 		put("RUNS", SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_RUNS"));
	 		put("FAILED_RUNS",SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FAILED_RUNS"));
	 		put("OFF", SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_OFF"));
	 		}
	 };
    
    /**
     * Returns the controls in a fixed order: name, comments, logging level, log history, service,
     * then resource consumer group when it is shown. Loading must finish before the controls are
     * built, because each control takes its starting value from the loaded fields.
     */
    protected List<ActionControl> createControls(Connection connection) {
        NameBoxActionControl nameBac = null;
        TextBoxActionControl descBac = null;
        ActionControl svcNameBac = null;
        SpinnerActionControl logRetBac = null; 
        ActionControl resConGroupBac = null;
        ComboBoxActionControl schJCLevelBac = null; 
        
        // Stays false if reading the metadata fails, so the dialog then falls back to the shorter
        // list of levels.
        boolean ver11 = false;
		try {
			ver11 = (connection.getMetaData().getDatabaseMajorVersion() >= 11);
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(
    				Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
        
        String[] loggingLevels;
        // Major version 11 or above offers four levels including FAILED_RUNS; version 10 offers
        // only FULL, RUNS and OFF.
        loggingLevels = ver11? new String[]{SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FULL"), 
        		SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_RUNS"), SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FAILED_RUNS"), SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_OFF") }:
        			new String[] { SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_FULL"), SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_RUNS"), SchedulerArb.get("JOBCLASS_LOGGING_LEVEL_OFF") };

    
        Operation operation = getOperation();
        String unpromotedObjectName;
        try {
            // If the name cannot be read, the literal text "null" is bound as OBJECT_NAME, so the
            // lookup below finds a row only for an object of that name.
            unpromotedObjectName = getObjectName();
        } catch (Exception e) {
            unpromotedObjectName = "null";
        }
        
        // Only CREATE_LIKE and UPDATE need the current definition; CREATE_NEW starts from the
        // field defaults.
        if (operation != Operation.CREATE_NEW) {
            // If the lock is not obtained, nothing is loaded and the controls start from the
            // defaults.
            if (Connections.getInstance().lock(connection)) {
                ResultSet rs = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("OBJECT_NAME", unpromotedObjectName);
                    DBUtil dbu = DBUtil.getInstance(connection);
                    // With raise-error on, query failures throw into the catch below, which logs a
                    // warning and leaves whatever fields were already set.
                    dbu.setRaiseError(true);
                    rs = dbu.executeOracleQuery(getQuery(connection, "JOB_CLASS_DATA"), params);
                    if (rs != null) {
                    	// Only the first row is read; an empty result leaves every field at its
                    	// default.
                    	if (rs.next()) {
                    		job_class_name = rs.getString("JOB_CLASS_NAME");
			                resource_consumer_group = rs.getString("RESOURCE_CONSUMER_GROUP");
			                service = rs.getString("SERVICE");
			                logging_level = rs.getString("LOGGING_LEVEL");
			                // ResultSet.getInt gives 0 for a SQL NULL, so a missing history value
			                // shows as 0.
			                log_history = rs.getInt("LOG_HISTORY");
			                comments = rs.getString("COMMENTS");
    					}
                    }
                        
                } catch (Exception e) {
                    Logger.getLogger(this.getClass().getName()).log(
            				Level.WARNING, e.getStackTrace()[0].toString(), e); 
                } finally {
                    // Runs on success and failure alike, closing the result set and releasing the
                    // lock taken above.
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(connection);
                }
            }
        }

        switch (operation) {
        case UPDATE:
        	// In UPDATE the name is shown in display form and locked, since the existing class is
        	// being altered, not renamed.
        	String job_class_name_d  = ObjectNameValidator.displayName(job_class_name) ;
            nameBac=new NameBoxActionControl(NAME, SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), job_class_name_d);  
            nameBac.setEditable(false);
            descBac=new TextBoxActionControl(COMMENTS, SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"), comments); 
            svcNameBac= new SqlComboBoxActionControl(SERVICE, SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"), connection, getQuery(connection, "SERVICE_LIST_WITH_NULL"), service);
            // The spinner allows 0 to 1000000 in steps of 1, starting from the loaded history
            // value.
            logRetBac=new SpinnerActionControl(LOG_HISTORY, SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"), log_history, 0, 1000000, 1);  
            resConGroupBac=new SqlComboBoxActionControl(RESOURCE_CONSUMER_GROUP, SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"), connection, getQuery(connection, "RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"), resource_consumer_group);
            // A null or unknown keyword gives a null preselection through getLocalLoggingLevel.
            schJCLevelBac=new ComboBoxActionControl(LOGGING_LEVEL, SchedulerArb.getString("JOBCLASSPANEL_LOGLEV_LABEL"), loggingLevels, getLocalLoggingLevel(logging_level));   
            break;
        case CREATE_LIKE:
            // CREATE_LIKE starts with a blank name but copies every other loaded setting.
            nameBac=new NameBoxActionControl(NAME, SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), ""); 
            descBac=new TextBoxActionControl(COMMENTS, SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"), comments); 
            svcNameBac= new SqlComboBoxActionControl(SERVICE, SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"), connection, getQuery(connection, "SERVICE_LIST_WITH_NULL"), service);
            logRetBac=new SpinnerActionControl(LOG_HISTORY, SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"), log_history, 0, 1000000, 1);  
            resConGroupBac=new SqlComboBoxActionControl(RESOURCE_CONSUMER_GROUP, SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"), connection, getQuery(connection, "RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"), resource_consumer_group);
            schJCLevelBac=new ComboBoxActionControl(LOGGING_LEVEL, SchedulerArb.getString("JOBCLASSPANEL_LOGLEV_LABEL"), loggingLevels, getLocalLoggingLevel(logging_level));   
            break;
        case CREATE_NEW:
        default:
            // The two list combos are guarded here: if building either one throws, a plain text
            // box with the same key is used instead, so the form still opens.
            nameBac=new NameBoxActionControl(NAME, SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"), job_class_name);  
            descBac=new TextBoxActionControl(COMMENTS, SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"), comments); 
            try {
            	svcNameBac= new SqlComboBoxActionControl(SERVICE, SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"), connection, getQuery(connection, "SERVICE_LIST_WITH_NULL"), service);
            }
            catch (Exception e) {
            	svcNameBac=new TextBoxActionControl(SERVICE, SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"), service);	
            }
            logRetBac=new SpinnerActionControl(LOG_HISTORY, SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"), log_history, 0, 1000000, 1);  
            try {
            	resConGroupBac=new SqlComboBoxActionControl(RESOURCE_CONSUMER_GROUP, SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"), connection, getQuery(connection, "RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"), resource_consumer_group);
            }
            catch (Exception e) {
            	resConGroupBac=new TextBoxActionControl(RESOURCE_CONSUMER_GROUP, SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"), resource_consumer_group);	
            }
            schJCLevelBac=new ComboBoxActionControl(LOGGING_LEVEL, SchedulerArb.getString("JOBCLASSPANEL_LOGLEV_LABEL"), loggingLevels, getLocalLoggingLevel(logging_level));   
            break;
        }

        List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(nameBac);        
        controls.add(descBac);
        controls.add(schJCLevelBac);
        controls.add(logRetBac);
        controls.add(svcNameBac);
        // The resource consumer group control is left out of the list when the connection has the
        // "xe" feature enabled.
        if(!DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(connection),"xe")){
            controls.add(resConGroupBac);
        }
        return controls;
    }

    /**
     * Reads the form, normalizes each value, records which ones differ from the loaded job class,
     * and hands both to the generator template for the current mode.
     */
    protected String getScript(ActionDialog.Values values) {
        Operation cd =getOperation();
        
        String version = getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        
        String name = ObjectNameValidator.validateName(values.get(NAME));
        String desc = values.get(COMMENTS);
        String svcName = values.get(SERVICE);
        String log_history = values.get(LOG_HISTORY);
        String resConGrp = values.get(RESOURCE_CONSUMER_GROUP);
        // The selected label maps back to its keyword; a label missing from the map gives null.
        String logging_level = localToLogLevelMap.get(values.get(LOGGING_LEVEL));

        // An empty name counts as no name, so the trim and identifier step below run only for a
        // real value.
        if (name != null) {
            if (name.length() == 0) {
                name = null;
            }
        }
        
        if (name != null) {
        	name = name.trim();
        	IdentifierImpl id = new IdentifierImpl(name);
        	name = id.getId();
        }
        
        if (svcName != null) {
            // Both an empty string and the literal text "null" from the combo count as no service.
            if (svcName.length() == 0 || svcName.equals("null")) {
                svcName = null;
            }
        }
        
        if (log_history != null) {
	        if (log_history.length() == 0) {
	            log_history = null;
	        }
        }
        
        if (desc != null) {
            if (desc.length() == 0) {
            	desc = null;
            }
        }
        
        if (resConGrp != null) {
            // Same rule as the service: empty or the text "null" means no group.
            if (resConGrp.length() == 0 || resConGrp.equals("null")) {
            	resConGrp = null;
            }
        }
        
        if (logging_level != null) {
            if (logging_level.length() == 0) {
            	logging_level = null;
            }
        }
         
        // Holds the values the template writes into the script; a null entry marks a setting with
        // no value.
        Map<String, Object> model =new TreeMap<String, Object>();
        model.put(NAME, name);
        model.put(SERVICE, svcName);
        model.put(LOG_HISTORY, log_history);
        model.put(RESOURCE_CONSUMER_GROUP, resConGrp);
        model.put(LOGGING_LEVEL, logging_level);
        // Single quotes are doubled for a SQL string literal, so "it's" becomes "it''s"; changes
        // below are still judged on the undoubled text.
        model.put(COMMENTS, desc == null ? null : desc.replace("'", "''"));
        
        // One flag per setting, true when the form value differs from the loaded one. For example,
        // a loaded service "SVC1" left as "SVC1" gives false, while clearing it to null gives
        // true.
        Map<String, Object> changes = new TreeMap<String, Object>();
        changes.put(NAME, !equals(name, job_class_name));
        changes.put(SERVICE, !equals(svcName, service));
        // The field is compared as a String with the String from the form. LOG_HISTORY is also
        // marked changed when the form value is null, because the field text is never null.
        changes.put(LOG_HISTORY, !equals(log_history, String.valueOf(this.log_history)));
        changes.put(LOGGING_LEVEL, !equals(logging_level, this.logging_level));
        changes.put(RESOURCE_CONSUMER_GROUP, !equals(resConGrp, resource_consumer_group));
        changes.put(COMMENTS, !equals(desc, comments));
 
        Map<String, Object> args = new TreeMap<String, Object>();
        // The schema argument is fixed to SYS for every template.
        args.put("schema", "SYS");
        args.put("model", model);
        args.put("changes", changes);

        String script = null;
        // Chooses JOB_CLASS_UPDATE, JOB_CLASS_CREATE_LIKE or JOB_CLASS_CREATE; all three get the
        // same model and changes.
        switch (cd) {
        case UPDATE:
            script = generator.generate(version, "JOB_CLASS_UPDATE", args);
            break;
        case CREATE_LIKE:
            script = generator.generate(version, "JOB_CLASS_CREATE_LIKE", args);
            break;
        case CREATE_NEW:
        default:
            script = generator.generate(version, "JOB_CLASS_CREATE", args);
            break;
        }

        return script;
    }

    /**
     * Null-safe equals comparison.
     */
    private static Boolean equals(Object lhs, Object rhs) {
        // Two nulls are equal, one null is not, and otherwise Object.equals decides; for example
        // ("OFF", "OFF") gives TRUE and (null, "OFF") gives FALSE.
        if (lhs == null && rhs == null) {
            return Boolean.TRUE;
        }
        if (lhs == null || rhs == null) {
            return Boolean.FALSE;
        }
        return lhs.equals(rhs);
    }

    /**
     * Enabled only when the connection passes the 10g version check and the base class also allows
     * it.
     */
    public boolean isEnabled(Context context) {
        Version valid = DBUtil.ORACLE10g_VERSION;
        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, valid)
                && super.isEnabled(context);
    }

    /**
     * Register the help topic for context sensitive help and extend the
     * dialog's button mask.
     */
    protected void initializeValues(JEWTDialog dialog) 
    {
        // ORs 4 into the existing mask, so the buttons already set stay in place.
        dialog.setButtonMask(dialog.getButtonMask() | 4);
        // Attaches the help topic id to the dialog content for context help.
        HelpSystem.getHelpSystem().registerTopic((JComponent)dialog.getContent()
                                                 , "f1_newJobClassDialog_html");
    }
    
    /**
     * Returns null for a null keyword, and the map also yields null for a keyword it does not
     * hold.
     */
    private String getLocalLoggingLevel(String lClassLoggingLevel) {
        return lClassLoggingLevel != null ?
                LogLevelTolocalMap.get(lClassLoggingLevel) :
                null;
    }

    /**
     * Runs with no GUI and fetches all job class names for the dialog's name handling.
     */
    private class ListTask extends DatabaseQueryTask<List<String>> {

        public ListTask() {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        public String getConnectionName() {
            return getDBObject().getConnectionName();
        }

        /**
         * Builds the list query from the DB object's version and promotes it for that object's
         * connection, as the outer getQuery does for a given connection.
         */
        public String getQuery() {
            String ddlVersion = getDBObject().getDBVersion();
            String query = DBMSSchedulerCodeGenerator.getInstance().generate(
                    ddlVersion, "JOB_CLASS_LIST", null);
            query = QueryUtils.promoteToDba(query, getDBObject().getConnection());
            return query;
        }

        @Override
        protected List<String> doWork() throws TaskException {
            // Names are added in the order the query returns them.
            List<String> names = new Vector<String>();
            Connection conn = getDBObject().getConnection();
            // The lock is released in the outer finally whether the query succeeds or fails.
            LockManager.lock(conn);
            try {
                String name;
                DBUtil dbu = DBUtil.getInstance(conn);
                dbu.setRaiseError(true);
                ResultSet rs = dbu.executeOracleQuery(getQuery(), null);
                // The inner finally closes the result set even when reading a row throws.
                try {
                    while (rs.next()) {
                        name = rs.getString("JOB_CLASS_NAME");
                        names.add(name);
                    }
                } finally {
                    DBUtil.closeResultSet(rs);
                }
            } catch (Throwable e) {
                throw new TaskException(e);
            } finally {
                LockManager.unlock(conn);
            }
            return names;
        }
    }

}
