/*
 * Builds the dialog that creates a new scheduler chain, creates one based on an existing chain, or
 * alters an existing chain, and produces the script for it. The operation comes from the action's
 * argument string. For UPDATE and CREATE_LIKE, createControls reads the existing chain's row into
 * the owner, chain_name, comments and enabled fields before building the controls. getScript later
 * reads ownerCtl and compares the dialog values with those fields to mark what changed, so
 * createControls must run first. Both the queries and the scripts come from
 * DBMSSchedulerCodeGenerator, keyed by database version, and ListTask supplies the existing chain
 * names as OWNER.CHAIN_NAME.
 */
package oracle.dbtools.scheduler.panels.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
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
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

/**
 * Chain generator that is responsible for CREATE CHAIN, ALTER CHAIN
 * and CREATE CHAIN LIKE generation scripts. 
 */
public class ChainCreateAction extends ActionDialogBase
{
	//panel names
	public static final String OWNER = "owner";
	public static final String NAME = "name";
	public static final String COMMENTS = "comments";
	public static final String ENABLED = "enabled";

	// operation fields
	boolean showOwner = false;
	/**
	 * Values loaded from the existing chain, or defaults for a new one; getScript compares the
	 * edited values with these to build its change flags.
	 */
	String owner = null;
	String chain_name = null;
	String comments = null;
	boolean enabled = true;

	// state of current operation
	ActionControl ownerCtl = null;
	/**
	 * Set by createControls; getScript reads ownerCtl directly because it may not be among the
	 * displayed controls.
	 */
	NameBoxActionControl nameCtl = null;
	ActionControl commentsCtl = null;
	ActionControl enabledCtl = null;

	public ChainCreateAction()
	{
		setScriptEditingEnabled(false);
	}

	@Override
	protected String getTitle()
	{
		return SchedulerArb.getString("CHAINCREATEDIALOG_TITLE");
	}

	@Override
	protected String getQuery(Connection conn, String queryName) {
		// The query text is generated for this connection's canonical database version and then
		// passed through QueryUtils.promoteToDba for the same connection.
		String dbVersion = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
		String query = DBMSSchedulerCodeGenerator.getInstance().generate(dbVersion, queryName, null);
		query = QueryUtils.promoteToDba(query, conn);
		return query;
	} 
	
	private enum Operation
	{
		CREATE_NEW, CREATE_LIKE, UPDATE
	}

	/**
	 * @return CREATE_LIKE, CREATE_NEW or UPDATE
	 */
	private Operation getOperation()
	{
		// Enum.valueOf needs the argument string to match a constant name exactly; any other
		// string throws IllegalArgumentException, and null throws NullPointerException.
		return Operation.valueOf(getArgs());
	}

	@Override
	protected List<ActionControl> createControls(Connection conn)
	{
		Operation operation = getOperation();
		String object_name = null;
		try {
			object_name = getObjectName();
		}
		catch (Exception e) {
			// If the name can't be read, the literal text "null" is used as the bind value and as
			// the fallback name.
			object_name = "null";
		}
		String object_owner = null;
		try {
			object_owner = getDBObjectSchemaName();
			if (object_owner == null) {
				object_owner = getDBObject().getSchemaName();
			}
		}
		catch (Exception e) {
			object_owner = "null";
		}
		
		// fetch data for UPDATE or CREATE LIKE			
		if(operation!=Operation.CREATE_NEW){
			// The lookup runs only if the connection lock is obtained; otherwise the fields keep
			// their defaults: null owner, name and comments, and enabled true.
			if(Connections.getInstance().lock(conn)){
				ResultSet rs = null;
				try {
			        HashMap<String,Object> bindings = new HashMap<String,Object>();
			        bindings.put("OBJECT_NAME",object_name);
			        bindings.put("OBJECT_OWNER",object_owner);
		
					DBUtil dbUtil = DBUtil.getInstance(conn);
					// Errors are raised as exceptions rather than swallowed, so the catch below
					// logs them. The controls are then built from the fields read before the
					// failure, with owner and name taken from the selected object if not read.
					dbUtil.setRaiseError(true);
					rs = dbUtil.executeOracleQuery(getQuery(conn,"CHAIN_DATA"),bindings);
		
					if (rs!=null){
						// Only the first row is read.
						if (rs.next()) {
							owner = rs.getString("OWNER");
							chain_name = rs.getString("CHAIN_NAME");
							comments = rs.getString("COMMENTS");
							final String enabled_possible_empty = rs.getString("ENABLED");
							final String enabled_actual = enabled_possible_empty == null ? null : enabled_possible_empty.toLowerCase();
							// A null ENABLED gives false; otherwise only text equal to "true" in
							// any case gives true, so "TRUE" is true and "YES" is false.
							enabled = enabled_actual == null ? false : Boolean.valueOf(enabled_actual);
						}
					}		        			

				} catch (Exception e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
					if (owner == null) owner = object_owner;
					if (chain_name == null) chain_name = object_name;
				}
				finally {
					DBUtil.closeResultSet(rs);
					// The lock is released in finally so a failed query doesn't leave the
					// connection locked.
					Connections.getInstance().unlock(conn);
				}
			}
		}
		else {		//create new
			// A new chain starts only with the selected object's schema as owner; chain_name stays
			// null, so the name box starts empty.
			owner = object_owner;
		}

		// create controls
		switch (operation)
		{
			case CREATE_LIKE:
				// create
				ownerCtl = new SqlComboBoxActionControl(OWNER,
														SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"),
														conn, getQuery(conn,"SCHEMAS_LIST"), null, owner);
				
				// CREATE_LIKE copies owner, comments and enabled from the source chain but starts
				// with an empty name, so the user must supply the new chain's name.
				nameCtl = new NameBoxActionControl(NAME,
												   SchedulerArb.getString("CHAINPANEL_NAME_LABEL"),
												   "");
				commentsCtl = new TextBoxActionControl(COMMENTS,
													   SchedulerArb.getString("CHAINPANEL_DESC_LABEL"),
													   comments);
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED,
															 SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"),
															 enabled,
															 false);
				
				break;
			case UPDATE:
				// update
				ownerCtl = new TextBoxActionControl(OWNER, SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"), owner);
				// UPDATE alters the chain that was read, so owner and name are shown read-only;
				// the name is first passed through ObjectNameValidator.displayName.
				ownerCtl.setEditable(false);
				final String displayed_chain_name = ObjectNameValidator.displayName(chain_name);
				nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("CHAINPANEL_NAME_LABEL"), displayed_chain_name);
				nameCtl.setEditable(false);
				commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("CHAINPANEL_DESC_LABEL"), comments);
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"), enabled, false);
				break;
			case CREATE_NEW:
				// create
				ownerCtl = new SqlComboBoxActionControl(OWNER,
														SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"),
														conn, getQuery(conn,"SCHEMAS_LIST"), null, owner);
				
				nameCtl = new NameBoxActionControl(NAME,
												   SchedulerArb.getString("CHAINPANEL_NAME_LABEL"),
												   chain_name);
				commentsCtl = new TextBoxActionControl(COMMENTS,
													   SchedulerArb.getString("CHAINPANEL_DESC_LABEL"),
													   comments);
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED,
															 SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"),
															 enabled,
															 false);
				
				break;
			default:
				break;
		}

		List<ActionControl> controls = new ArrayList<ActionControl>();
		// add controls
		if (showOwner)
		{
			controls.add(ownerCtl);
		} else {
			// When the owner isn't shown, this text box replaces the control built above and still
			// carries the owner, so getScript's ownerCtl.getValue() keeps working.
			ownerCtl = new TextBoxActionControl(OWNER, SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"), owner);	
		}
		// Controls are listed as name, enabled, comments, after the owner when it is shown.
		controls.add(nameCtl);
		controls.add(enabledCtl);
		controls.add(commentsCtl);
		return controls;
	}

	@Override
	protected String getScript(ActionDialog.Values ctlValues)
	{
		String code = null;

		// get version
		Operation operation = getOperation();
		final String version = getDBObject().getDBVersion();

		DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

		// Owner comes from the control itself, not ctlValues, because the owner control is not in
		// the dialog list when showOwner is false.
		final String ownerValue = ownerCtl.getValue().get();
		String nameValue = ObjectNameValidator.validateName(ctlValues.get(NAME));
		String commentsValue = ctlValues.get(COMMENTS);
		
		final String enabled_possible_empty = ctlValues.get(ENABLED);
		
		// Owner and name go through the same steps: an empty string becomes null, otherwise the
		// text is trimmed and normalised by IdentifierImpl.getId; an empty owner therefore reaches
		// the model as null.
		final String ownerMaybeNull = ownerValue != null && ownerValue.length() == 0 ? null : ownerValue;
		final String nameIdCheckedIntegrity = ownerMaybeNull == null ? null : ownerMaybeNull.trim();
		final String ownerId = nameIdCheckedIntegrity == null ? null : new IdentifierImpl(nameIdCheckedIntegrity).getId();
		final String chainNameNull = nameValue != null && nameValue.length() == 0 ? null : nameValue;
		final String nameIdCheckedIntegrityName = chainNameNull== null ? null : chainNameNull.trim();
		nameValue = nameIdCheckedIntegrityName == null ? null : new IdentifierImpl(nameIdCheckedIntegrityName).getId();

		Map<String, Object> model = new TreeMap<String, Object>();
		model.put(OWNER, ownerId);
		model.put(NAME, nameValue);
		// Single quotes are doubled for a SQL string literal, so O'Neil becomes O''Neil.
		model.put(COMMENTS, commentsValue == null ? null : commentsValue.replace("'", "''"));
		// A null checkbox value gives false; otherwise the string is parsed with Boolean.valueOf.
		model.put(ENABLED, enabled_possible_empty == null ? false : Boolean.valueOf(enabled_possible_empty));

		// Change flags cover owner, name and comments only. Because equals returns false when
		// either side is null, comments that were null and are still null count as changed.
		Map<String,Boolean> changes = new TreeMap<String,Boolean>();
		changes.put(OWNER, !equals(ownerId,owner) );
		changes.put(NAME, !equals(nameValue, chain_name) );
		changes.put(COMMENTS, !equals(commentsValue, comments) );

		// generate script
		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("model", model);
		parms.put("changes", changes);
		
		// get generated code based on action
		switch (operation)
		{
			// CREATE_LIKE and CREATE_NEW share the CHAIN_CREATE template; only UPDATE uses
			// CHAIN_UPDATE.
			case CREATE_LIKE:
				code = gen.generate(version, "CHAIN_CREATE", parms);
				break;
			case UPDATE:
				code = gen.generate(version, "CHAIN_UPDATE", parms);
				break;
			case CREATE_NEW:
				code = gen.generate(version, "CHAIN_CREATE", parms);
				break;
		}

		return code;
	}
    
    /**
     * A null on either side yields FALSE, even when both are null; otherwise Object.equals
     * decides.
     */
    private static Boolean equals(final Object s1, final Object s2) { 
        return s1 != null && s2 != null ?
            s1.equals(s2) :
            Boolean.FALSE;
    }
    
	@Override
	protected DatabaseQueryTask<List<String>> getListTask()
	{
		return new ListTask();
	}
	
	/**
	 * Get list of all existing chains
	 */
	private class ListTask extends DatabaseQueryTask<List<String>>
	{
		/**
		 * Runs as a background task with no GUI.
		 */
		public ListTask()
		{
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
		}

		@Override
		public String getConnectionName()
		{
			// get the connection
			return getDBObject().getConnectionName();
		}

		@Override
		public String getQuery() {
			/// fetch the query
			String query = DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "CHAIN_LIST", null);
			query = QueryUtils.promoteToDba(query, getDBObject().getConnection());
			return query;
		}
		
		@Override
		protected List<String> doWork() throws TaskException
		{
			// chain list
			List<String> objectNames = new Vector<String>();
			final Connection connection = getDBObject().getConnection();
			// The connection is locked only around the query and its reading, and unlocked in
			// finally.
			LockManager.lock(connection);
			try {
				final DBUtil dBUtil = DBUtil.getInstance(connection);
				ResultSet rs = dBUtil.executeOracleQuery(getQuery(), null);
				try {
					// populate the chain names
					while (rs.next()) {
						// Each entry is OWNER.CHAIN_NAME joined with a dot and no quoting.
						objectNames.add(rs.getString("OWNER") + "." + rs.getString("CHAIN_NAME"));
					}
				}
				catch (Exception e) {
					// Any failure while reading rows is rethrown as TaskException; the result set
					// is still closed.
					throw new TaskException(e);
				}
				finally {
					DBUtil.closeResultSet(rs);
				}
			} finally {
				LockManager.unlock(connection);
			}

			return objectNames;
		}
	}

	@Override
	protected String getObjectType() {
		return "SCHCHAIN";
	}

	@Override
	protected void initializeValues(JEWTDialog dialog) {
		// add the help button
		dialog.setButtonMask(dialog.getButtonMask() | 4);
		// Registers the chain help topic on the dialog content.
		HelpSystem.getHelpSystem().registerTopic((JComponent) dialog.getContent(), "f1_newChainDialog_html");
	}
	
	@Override
	protected boolean isCloseOnError() {
		return false;
	}

	@Override
	public boolean isEnabled(Context ctx)
	{
		// The action is enabled only when the connection passes RaptorVersionTracker.checkVersion
		// against the minimum version 10.2 and the superclass also enables it.
		Version minVersion = new Version("10.2");
		Connection conn = getDBObject().getConnection();
		if (RaptorVersionTracker.checkVersion(conn, null, minVersion) && super.isEnabled(ctx)) {
			return true;
		}
		return false;
	}
}
