/*
 * Drives a dialog that creates, copies or alters a scheduler database destination, with the mode
 * taken from the action's argument string. createControls reads the existing destination's row for
 * the copy and update modes and keeps those values in fields, then builds the input controls.
 * getScript later compares the submitted input against those same fields to build a change map,
 * and passes the model and change maps to a code generator template. Because getScript reads
 * ownerCtl directly, createControls must have run first. ListTask separately lists existing
 * destinations in the background as OWNER.DESTINATION_NAME strings.
 */
package oracle.dbtools.scheduler.panels.dbdestination;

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
 * DB Destinations wizard.
 *  
 */
public class DBDestinationCreateAction extends ActionDialogBase {
	// Constants
	public final static String OWNER = "owner";
	/**
	 * Keys naming each control; the same keys index the submitted values and the model and changes
	 * maps that are passed to the generator.
	 */
	public final static String NAME = "destination_name";
	public final static String CONNECT_INFO = "connect_info";
	public final static String AGENT = "agent";
	public final static String ENABLED = "enabled";
	public final static String COMMENTS = "comments";
	// Properties for Page Validation
	public final static String NAME_VALID_MSG = "namevalidmsg";
	public final static String AGENT_VALID_MSG = "agentvalidmsg";
	public final static String CONNECT_INFO_VALID_MSG = "connect_infovalidmsg";
	public final static String SCHEMA_LIST = "schemaList";
	// Defaults
	boolean showOwner = false;
	// Default Values
	String owner = null;
	/**
	 * Values loaded from the existing destination, or defaults for a new one; getScript compares
	 * the submitted input with these to decide which change flags are set.
	 */
	String dest_name = null;
	String connect_info = null;
	String agent = null;
	/**
	 * Starts as TRUE so a new destination's checkbox is ticked; when loaded from the database, a
	 * null ENABLED column leaves this null.
	 */
	Boolean enabled = Boolean.TRUE;
	String comments = null;
	// Controls
	ActionControl ownerCtl = null;
	/**
	 * Controls are kept in fields because getScript reads the owner straight from ownerCtl rather
	 * than from the submitted values.
	 */
	NameBoxActionControl nameCtl = null;
	ActionControl conInfoCtl = null;
	ActionControl agentCtl = null;
	ActionControl enabledCtl = null;
	ActionControl commentsCtl = null;

	public DBDestinationCreateAction() {
		super();
		// disable edit script
		setScriptEditingEnabled(false);
	}

	protected String getTitle() {
		return SchedulerArb.getString("DB_DESTINATION_CREATE_TITLE"); //$NON-NLS-1$
	}

	/**
	 * Background task which lists the existing DB destinations.
	 */
	@Override
	protected DatabaseQueryTask<List<String>> getListTask() {
		return new ListTask();
	}

	@Override
	protected String getObjectType() {
		return "SCHDBDESTINATION"; //$NON-NLS-1$
	}

	/**
	 * The constant names must match the action's argument string exactly, because getOperation
	 * resolves them with Enum.valueOf.
	 */
	private enum Operation {
		CREATE_NEW, CREATE_LIKE, UPDATE;
	}

	/**
	 * Determines the operation named by this action's arguments.
	 * 
	 * @return the operation for this wizard.
	 */
	private Operation getOperation() {
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for null; both createControls and getScript call this.
		return Operation.valueOf(getArgs());
	}

	/**
	 * Generates the named query for the database version of the connection and promotes it to DBA views.
	 * 
	 * @param connection the Connection object to the database with which the query will be run against.
	 * @param name the CodeGeneratorModel Query Name to use to generate the query.
	 * @return the generated query.
	 */
	@Override
	protected String getQuery(Connection connection, String name) {
		// Here the template version comes from the live connection, whereas getScript and ListTask
		// use the version recorded on the DB object.
		String version = RaptorVersionTracker.getDbVersion(connection).toCanonicalString();

		String query = DBMSSchedulerCodeGenerator.getInstance().generate(version, name, null);

		return QueryUtils.promoteToDba(query, connection);
	}

	protected List<ActionControl> createControls(Connection connection) {
		List<ActionControl> _list = null;

		Operation operation = getOperation();

		String name = null;
		try {
			name = getObjectName();
		}
		catch (Exception ex) {
			// On failure the name becomes the literal text "null" rather than a Java null, so the
			// data query below is still bound with a string.
			name = "null"; //$NON-NLS-1$
		}

		String schema = null;
		try {
			schema = getDBObjectSchemaName();
			// The schema passed to the dialog takes precedence; the DB object's schema is only the
			// fallback.
			if (schema == null) {
				schema = getDBObject().getSchemaName();
			}
		}
		catch (Exception ex) {
			schema = "null"; //$NON-NLS-1$
		}

		// Set default values
		if (operation == Operation.CREATE_NEW) {
			// For a new destination only the owner is pre-filled, from the selected schema; every
			// other field keeps its default.
			owner = schema;
		}
		else {
			// Existing destination, fetch data using DB_DESTINATION_DATA sql query
			if (Connections.getInstance().lock(connection)) {
				ResultSet rs = null;
				try {
					Map<String, Object> binds = new HashMap<String, Object>();
					binds.put("OBJECT_NAME", name); //$NON-NLS-1$
					binds.put("OBJECT_OWNER", schema); //$NON-NLS-1$

					DBUtil util = DBUtil.getInstance(connection);
					// Raising errors makes a failed query throw, and the catch below logs it as a
					// warning so the dialog still opens with default values.
					util.setRaiseError(true);

					rs = util.executeOracleQuery(getQuery(connection, "DB_DESTINATION_DATA"), binds); //$NON-NLS-1$

					// Only the first row is read; if there is none, the fields keep their
					// defaults.
					if (rs != null && rs.next()) {
						owner = rs.getString("OWNER"); //$NON-NLS-1$
						dest_name = rs.getString("DESTINATION_NAME"); //$NON-NLS-1$
						connect_info = rs.getString("CONNECT_INFO"); //$NON-NLS-1$
						agent = rs.getString("AGENT"); //$NON-NLS-1$
						// ENABLED is read as text: only "true", ignoring case, gives true, any
						// other text gives false, and a null column gives null.
						enabled = rs.getString("ENABLED") == null ? null : rs.getString("ENABLED").equalsIgnoreCase("true"); //$NON-NLS-1$
						comments = rs.getString("COMMENTS"); //$NON-NLS-1$
					}
				}
				catch (Exception ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
				}
				finally {
					DBUtil.closeResultSet(rs);
					Connections.getInstance().unlock(connection);
				}
			}
		}

		// Create Controls
		switch (operation) {
			case CREATE_NEW:
				// CREATE_NEW and CREATE_LIKE differ only in the name. A new destination passes
				// dest_name, which is still null at this point. A copy starts with an empty name,
				// so it must be given a new one while it inherits the other loaded values.
				ownerCtl = new SqlComboBoxActionControl(OWNER, SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), connection, //$NON-NLS-1$
						getQuery(connection, "SCHEMAS_LIST"), null, owner); //$NON-NLS-1$
				nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), //$NON-NLS-1$
						dest_name);
				conInfoCtl = new TextBoxActionControl(CONNECT_INFO, SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"), //$NON-NLS-1$
						connect_info);
				agentCtl = new SqlComboBoxActionControl(AGENT, SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"), connection, //$NON-NLS-1$
						getQuery(connection, "AGENT_LIST"), agent); //$NON-NLS-1$
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), enabled, //$NON-NLS-1$
						false);
				commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"), comments); //$NON-NLS-1$
				break;
			case CREATE_LIKE:
				ownerCtl = new SqlComboBoxActionControl(OWNER, SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), connection, //$NON-NLS-1$
						getQuery(connection, "SCHEMAS_LIST"), null, owner); //$NON-NLS-1$
				nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), ""); //$NON-NLS-1$ //$NON-NLS-2$
				conInfoCtl = new TextBoxActionControl(CONNECT_INFO, SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"), //$NON-NLS-1$
						connect_info);
				agentCtl = new SqlComboBoxActionControl(AGENT, SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"), connection, //$NON-NLS-1$
						getQuery(connection, "AGENT_LIST"), agent); //$NON-NLS-1$
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), enabled, //$NON-NLS-1$
						false);
				commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"), comments); //$NON-NLS-1$
				break;
			case UPDATE:
				// In update mode the owner and name are shown read-only. The name is shown in the
				// form ObjectNameValidator.displayName produces.
				ownerCtl = new TextBoxActionControl(OWNER, SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), owner); //$NON-NLS-1$
				ownerCtl.setEditable(false);
				String displayName = ObjectNameValidator.displayName(dest_name);
				nameCtl = new NameBoxActionControl(NAME, SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), displayName); //$NON-NLS-1$
				nameCtl.setEditable(false);
				conInfoCtl = new TextBoxActionControl(CONNECT_INFO, SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"), //$NON-NLS-1$
						connect_info);
				agentCtl = new SqlComboBoxActionControl(AGENT, SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"), connection, //$NON-NLS-1$
						getQuery(connection, "AGENT_LIST"), agent); //$NON-NLS-1$
				enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), enabled, //$NON-NLS-1$
						false);
				commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"), comments); //$NON-NLS-1$
				break;
		}

		// Add Controls to the list
		_list = new ArrayList<ActionControl>();

		// showOwner starts false, so by default the owner combo built above is discarded. It is
		// replaced by a text box holding owner that is never added to the list, yet getScript
		// still reads the owner from it.
		if (showOwner) {
			_list.add(ownerCtl);
		}
		else {
			ownerCtl = new TextBoxActionControl(OWNER, SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), owner); //$NON-NLS-1$
		}
		_list.add(nameCtl);
		_list.add(enabledCtl);
		_list.add(commentsCtl);
		_list.add(conInfoCtl);
		_list.add(agentCtl);

		return _list;
	}

	/**
	 * Normalizes the submitted values into the "model" map and records per-key Boolean flags in
	 * the "changes" map. UPDATE uses the DB_DESTINATION_UPDATE template, and both create modes use
	 * DB_DESTINATION_CREATE.
	 */
	protected String getScript(ActionDialog.Values values) {
		Operation operation = getOperation();

		String version = getDBObject().getDBVersion();

		DBMSSchedulerCodeGenerator cgm = DBMSSchedulerCodeGenerator.getInstance();

		// validate identifiers and format values
		String inOwner = ownerCtl.getValue().get(); 
		// The owner comes from ownerCtl because that control may not be among the dialog's
		// controls. The name is passed through validateName before it is trimmed and normalized.
		String inName = ObjectNameValidator.validateName(values.get(NAME));
		String inConnectInfo = values.get(CONNECT_INFO);
		String inAgent = values.get(AGENT);
		// A missing ENABLED value becomes false; otherwise only "true", ignoring case, counts as
		// enabled.
		Boolean inEnabled = values.get(ENABLED) == null ? Boolean.FALSE.booleanValue() : values.get(ENABLED).equalsIgnoreCase("true"); //$NON-NLS-1$
		String inComments = values.get(COMMENTS);
		
		// Empty strings become null before identifier handling, so an empty owner or name reaches
		// the model as null and is never passed to IdentifierImpl.
		if (inOwner != null && inOwner.length() == 0) {
			inOwner = null;
		}
		if (inName != null && inName.length() == 0) {
			inName = null;
		}

		if (inOwner != null) {
			inOwner = new IdentifierImpl(inOwner.trim()).getId();
		}
		if (inName != null) {
			inName = new IdentifierImpl(inName.trim()).getId();
		}

		// The free-text fields get the same empty-to-null treatment, but no trimming or identifier
		// handling.
		if (inConnectInfo != null && inConnectInfo.length() == 0) {
			inConnectInfo = null;
		}
		if (inAgent != null && inAgent.length() == 0) {
			inAgent = null;
		}
		if (inComments != null && inComments.length() == 0) {
			inComments = null;
		}

		Map<String, Object> model = new TreeMap<String, Object>();
		model.put(OWNER, inOwner);
		model.put(NAME, inName);
		model.put(CONNECT_INFO, inConnectInfo);
		model.put(AGENT, inAgent);
		model.put(ENABLED, inEnabled);
		// Single quotes are doubled so the comment fits in a quoted SQL literal, for example it's
		// becomes it''s. The change check below uses the undoubled text.
		model.put(COMMENTS, inComments == null ? null : inComments.replace("'", "''"));

		// track changes
		Map<String, Object> changes = new TreeMap<String, Object>();
		// The equals helper treats any null as a difference, so a flag is TRUE even when both
		// sides are null. For example, an empty agent on a new destination, where the loaded agent
		// is null, is flagged as changed.
		changes.put(OWNER, !equals(inOwner, owner));
		changes.put(NAME, !equals(inName, dest_name));
		changes.put(CONNECT_INFO, !equals(inConnectInfo, connect_info));
		changes.put(AGENT, !equals(inAgent, agent));
		changes.put(ENABLED, !equals(inEnabled, enabled));
		changes.put(COMMENTS, !equals(inComments, comments));

		Map<String, Object> tokens = new TreeMap<String, Object>();
		tokens.put("model", model); //$NON-NLS-1$
		tokens.put("changes", changes); //$NON-NLS-1$

		String script = null;
		switch (operation) {
		case UPDATE:
			script = cgm.generate(version, "DB_DESTINATION_UPDATE", tokens); //$NON-NLS-1$
			break;
		case CREATE_LIKE:
			script = cgm.generate(version, "DB_DESTINATION_CREATE", tokens); //$NON-NLS-1$
			break;
		case CREATE_NEW:
			script = cgm.generate(version, "DB_DESTINATION_CREATE", tokens); //$NON-NLS-1$
			break;
		}

		return script;
	}

	/**
	 * Unlike Objects.equals, two nulls compare as unequal here, and the result is boxed as a
	 * Boolean for the changes map.
	 */
	private static Boolean equals(Object objOne, Object objTwo) {
		Boolean result;
		if (objOne == null || objTwo == null) {
			result = Boolean.FALSE;
		}
		else {
			result = objOne.equals(objTwo);
		}

		return result;
	}

	protected boolean isCloseOnError() {
		return false;
	}

	/**
	 * Only available for connections to 11.2 and greater.
	 * 
	 * @param context
	 * @return true if this Action is current enabled, otherwise false.
	 */
	@Override
	public boolean isEnabled(Context context) {
		Version reqVersion = new Version("11.2"); //$NON-NLS-1$

		// Both the connection version check and the superclass check must pass.
		return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, reqVersion) && super.isEnabled(context);
	}

	protected void initializeValues(JEWTDialog dialog) {
		// 4 adds the help button
		dialog.setButtonMask(dialog.getButtonMask() | 4);

		HelpSystem.getHelpSystem().registerTopic((JComponent) dialog.getContent(), "f1_newDBDestinationDialog_html"); //$NON-NLS-1$

	}

	/**
	 * Runs without a GUI. Each row is joined unquoted as OWNER.DESTINATION_NAME; for example,
	 * owner SYS and destination D1 give "SYS.D1". A null column appears as the text "null",
	 * because StringBuilder appends null that way.
	 */
	private class ListTask extends DatabaseQueryTask<List<String>> {

		public ListTask() {
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false); //$NON-NLS-1$
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		public String getQuery() {
			String version = getDBObject().getDBVersion();
			String query = DBMSSchedulerCodeGenerator.getInstance().generate(version, "DB_DESTINATION_LIST", null); //$NON-NLS-1$

			return QueryUtils.promoteToDba(query, getDBObject().getConnection());
		}

		@Override
		protected List<String> doWork() throws TaskException {
			List<String> list = new Vector<String>();

			Connection connection = getDBObject().getConnection();
			// The connection stays locked for the whole query and is unlocked in finally. Any
			// Throwable, including errors raised by the query, is rethrown wrapped in a
			// TaskException.
			LockManager.lock(connection);

			try {
				DBUtil util = DBUtil.getInstance(connection);
				util.setRaiseError(true);

				ResultSet rs = util.executeOracleQuery(getQuery(), null);

				// A null result set yields an empty list rather than an error.
				if (rs != null) {
					try {
						while (rs.next()) {
							String name = new StringBuilder().append(rs.getString("OWNER")).append(".").append(rs.getString("DESTINATION_NAME")) //$NON-NLS-1$ //$NON-NLS-2$
									.toString();
							list.add(name);
						}
					}
					finally {
						DBUtil.closeResultSet(rs);
					}
				}
			}
			catch (Throwable t) {
				throw new TaskException(t);
			}
			finally {
				LockManager.unlock(connection);
			}

			return list;
		}
	}

}
