/*
 * Base dialog action for creating, copying or editing a scheduler group; subclasses supply the
 * group type, the object type, the schema flag and the member query. For copy or update,
 * createControls reads the operation from the action arguments and loads the group's name, enabled
 * flag, comments and comma-joined member list while holding a connection lock. Those fields then
 * act both as control defaults and as the baseline for detecting changes. getScript reads the
 * dialog values back, normalizes them, and passes a "model" map and a "changes" map to the
 * GROUP_CREATE or GROUP_UPDATE template. ListTask separately lists the existing groups of the
 * subclass's type.
 */
package oracle.dbtools.scheduler.panels.groups;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Identifier;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;

abstract public class GroupCreateAction extends ActionDialogBase {
	/**
	 * The constant names must match the action's argument string exactly, because getOperation
	 * resolves it with Operation.valueOf, which throws on an unknown or null name.
	 */
	protected enum Operation {
		CREATE_NEW, CREATE_LIKE, UPDATE;

		private static final long serialVersionUID = 1L;
	};

	// constants used in the model
	public final static String SCHEMA = "schema";
	public final static String INCLUDE_SCHEMA = "include_schema";
	public final static String GROUP_NAME = "group_name";
	public final static String GROUP_TYPE = "group_type";
	public final static String MEMBER = "member";
	public final static String OLD_MEMBER_NAME = "old_member_name";
	public final static String COMMENTS = "comments";
	public final static String ENABLED = "enabled";
	public final static String OWNER = "owner";

	/**
	 * createControls fills these fields with the group as loaded from the database, and getScript
	 * compares the dialog values against them, so createControls must run first. enabled starts as
	 * true, so a new group defaults to enabled.
	 */
	Connection conn;
	String schemaName;
	String member = null;
	String group_name = null;
	Boolean enabled = true;
	String comments = null;

	NameBoxActionControl group_nameCtl = null;
	MemberListActionDialogTab memberTab = null;
	ActionControl enabledCtl = null;
	ActionControl commentsCtl = null;

	public GroupCreateAction() {
		setScriptEditingEnabled(false);
	}

	protected abstract String getType();

	protected abstract String getObjectType();

	protected abstract boolean isSchemaIncluded();
	
	protected abstract String getMemberListQuery();

	protected String getSchema() {
		return schemaName;
	}

	protected Operation getOperation() {
		return Operation.valueOf(getArgs());
	}

	/**
	 * Generates the named query for the connection's canonical database version, not the DB
	 * object's version string that getScript uses, and then promotes it with promoteToDba.
	 */
	protected String getQuery(Connection conn, String queryName) {
		String v = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
		String qry = DBMSSchedulerCodeGenerator.getInstance().generate(v, queryName, null);
		qry = QueryUtils.promoteToDba(qry, conn);
		return qry;
	}

	/**
	 * member is read at call time, so the tab shows the loaded members only if createControls has
	 * already filled that field.
	 */
	protected List<ActionDialogTab> createAdditionalTabs() {
		List<ActionDialogTab> lstLists = new Vector<ActionDialogTab>();
		
	    memberTab = new MemberListActionDialogTab(MEMBER, SchedulerArb.get("GROUP_MEMBER_LIST_TAB_TITLE"), member, getMemberListQuery(), getType());
		lstLists.add(memberTab);

		return lstLists;
	}

	protected List<ActionControl> createControls(Connection conn) {
		final Operation operation = getOperation();
		this.conn = conn;
		// If the object name or the schema cannot be read, the literal text "null" is used in its
		// place and sent as a bind value.
		String object_name;
		try {
			object_name = getObjectName();
		} catch (Exception e) {
			object_name = "null";
		}
		try {
			schemaName = getDBObjectSchemaName();
			// When the action gives no schema, the DB object's own schema is used.
			if (schemaName == null) {
				schemaName = getDBObject().getSchemaName();
			}
		} catch (Exception e) {
			schemaName = "null";
		}

		// Only copy and update need the existing data. If the connection lock is not obtained,
		// nothing is loaded and the controls open with the defaults.
		if (operation != Operation.CREATE_NEW) {
			if (Connections.getInstance().lock(conn)) {
				ResultSet rset = null;
				try {
					// The same three binds feed both the GROUP_DATA and the GROUP_MEMBER_DATA
					// queries.
					Map<String, Object> binds = new HashMap<String, Object>();
					binds.put("OBJECT_NAME", object_name);
					binds.put("OBJECT_OWNER", getSchema());
					binds.put("INCLUDE_SCHEMA", isSchemaIncluded());
					DBUtil util = DBUtil.getInstance(conn);
					util.setRaiseError(true);
					String sql = getQuery(conn, "GROUP_DATA");
					rset = util.executeOracleQuery(sql, binds);

					if (rset != null) {
						// Only the first row is read. ENABLED maps null to null, "true" in any
						// case to true, and any other text to false.
						if (rset.next()) {
							group_name = rset.getString("GROUP_NAME");
							enabled = (rset.getString("ENABLED") == null) ? null
									: rset.getString("ENABLED").equalsIgnoreCase("true") ? true : false;
							comments = rset.getString("COMMENTS");
						}

						DBUtil.closeResultSet(rset);
					}

					sql = getQuery(conn, "GROUP_MEMBER_DATA");
					rset = util.executeOracleQuery(sql, binds);
					if (rset != null) {
						String mem = "";
					
						// Rows A and B build "A,B,", and the trim below leaves "A,B". With no
						// rows, member stays null.
						while (rset.next()) {
							mem += rset.getString("MEMBER_NAME") + ",";
						}

						// drop the trailing comma
						if (mem.length() > 0) {
							member = mem.substring(0, mem.length() - 1);
						}
					}
				} catch (Exception e) {
					// Failures are logged at WARNING with their first stack frame, and the dialog
					// goes on with whatever was read before the failure.
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); //$NON-NLS-1$
				} finally {
					// The lock is released here even when a query failed.
					DBUtil.closeResultSet(rset);
					Connections.getInstance().unlock(conn);
				}
			}
		}

		// UPDATE shows the name through ObjectNameValidator.displayName and makes it read-only.
		// CREATE_LIKE starts with a blank name but keeps the loaded enabled flag, comments and
		// members.
		switch (operation) {
		case CREATE_NEW:
			group_nameCtl = new NameBoxActionControl(GROUP_NAME, SchedulerArb.getString("GROUP_GROUP_NAME_LABEL"), group_name);
			enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("GROUP_ENABLED_LABEL"), enabled, false);
			commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("GROUP_COMMENTS_LABEL"), comments);
			break;
		case UPDATE:
			String nameVal = ObjectNameValidator.displayName(group_name);
			group_nameCtl = new NameBoxActionControl(GROUP_NAME, SchedulerArb.getString("GROUP_GROUP_NAME_LABEL"), nameVal);
			group_nameCtl.setEditable(false);
			enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("GROUP_ENABLED_LABEL"), enabled, false);
			commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("GROUP_COMMENTS_LABEL"), comments);
			break;
		case CREATE_LIKE:
			// names cannot be the same
			group_nameCtl = new NameBoxActionControl(GROUP_NAME, SchedulerArb.getString("GROUP_GROUP_NAME_LABEL"), "");
			enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("GROUP_ENABLED_LABEL"), enabled, false);
			commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"), comments);
			break;
		default:
			break;
		}

		// The controls always appear in this order: name, enabled, comments.
		List<ActionControl> lstControls = new ArrayList<ActionControl>();
		lstControls.add(group_nameCtl);
		lstControls.add(enabledCtl);
		lstControls.add(commentsCtl);
		return lstControls;
	}

	protected String getScript(ActionDialog.Values values) {
		final Operation operation = getOperation();
		final String dbVersion = getDBObject().getDBVersion();
		final DBMSSchedulerCodeGenerator dbmssCodeGen = DBMSSchedulerCodeGenerator.getInstance();

		final String group_name = values.get(GROUP_NAME);
		// Members are read from the MEMBER tab's lookup rather than from the main values.
		ActionDialog.Lookup lkup = values.getTabLookup(MEMBER);
		String member_name = lkup.get(MEMBER);
		// A missing ENABLED value counts as false; otherwise only "true" in any case is true.
		final Boolean enabled = (values.get(ENABLED) == null) ? false : values.get(ENABLED).equalsIgnoreCase("true");
		String comments = values.get(COMMENTS);

		String new_group_name = group_name;

		// The name is checked by ObjectNameValidator, trimmed, and normalized through
		// IdentifierImpl.getId. The result is the form compared against the loaded name.
		if (new_group_name != null && group_name != null) {
			String validName = ObjectNameValidator.validateName(new_group_name);
			validName = validName.trim();
			Identifier new_group_nameIdentifier = new IdentifierImpl(validName);

			new_group_name = new_group_nameIdentifier.getId();
		}

		// Empty member and comment strings become null, so the templates receive no value rather
		// than an empty one.
		if (member_name != null && member_name.length() == 0)
			member_name = null;

		if (comments != null && comments.length() == 0)
			comments = null;

		Map<Object, Object> schemaModel = new TreeMap<Object, Object>();
		schemaModel.put(SCHEMA, getSchema());
		// OWNER and GROUP_NAME pass through IdentifierImpl.getId(true), while SCHEMA keeps the raw
		// schema text.
		schemaModel.put(OWNER, new IdentifierImpl(getSchema()).getId(true));
		schemaModel.put(INCLUDE_SCHEMA, isSchemaIncluded());
		schemaModel.put(GROUP_NAME, new IdentifierImpl(new_group_name).getId(true));
		schemaModel.put(GROUP_TYPE, getType());
		schemaModel.put(MEMBER, member_name);
		schemaModel.put(ENABLED, enabled);
		// Single quotes are doubled so the text can sit inside a SQL string literal, e.g. it's
		// becomes it''s. The changes map below compares the unescaped text.
		schemaModel.put(COMMENTS, comments == null ? null : comments.replace("'", "''"));

		Map<Object, Object> changeSchemaModel = new TreeMap<Object, Object>();

		// Each flag is true when the dialog value differs from the loaded one. Because equals
		// treats any null as unequal, a field that is null on both sides is also flagged as
		// changed.
		changeSchemaModel.put(GROUP_NAME, !equals(new_group_name, this.group_name));
		changeSchemaModel.put(MEMBER, !equals(member_name, this.member));
		changeSchemaModel.put(ENABLED, !equals(enabled, this.enabled));
		changeSchemaModel.put(COMMENTS, !equals(comments, this.comments));

		Map<Object, Object> rootModel = new TreeMap<Object, Object>();
		rootModel.put("model", schemaModel);
		rootModel.put("changes", changeSchemaModel);

		// New and copy both generate GROUP_CREATE. Only UPDATE adds OLD_MEMBER_NAME, the member
		// list loaded when the dialog opened, before generating GROUP_UPDATE.
		String query = null;
		switch (operation) {
		case CREATE_NEW:
			query = dbmssCodeGen.generate(dbVersion, "GROUP_CREATE", rootModel);
			break;
		case CREATE_LIKE:
			query = dbmssCodeGen.generate(dbVersion, "GROUP_CREATE", rootModel);
			break;
		case UPDATE:
			schemaModel.put(OLD_MEMBER_NAME, this.member);
			query = dbmssCodeGen.generate(dbVersion, "GROUP_UPDATE", rootModel);
			break;
		default:
			break;
		}

		return query;
	}

	/**
	 * Returns o.equals(o2) only when both values are non-null; when either one is null, including
	 * both, it returns false.
	 */
	protected static Boolean equals(Object o, Object o2) {
		if (o != null && o2 != null)
			return o.equals(o2);
		return Boolean.FALSE;
	}

	// Don't close this dialog if we have problems
	protected boolean isCloseOnError() {
		return false;
	}

	@Override
	protected DatabaseQueryTask<List<String>> getListTask() {
		return new ListTask();
	}

	/**
	 * Background task, run without a GUI, that lists the existing groups of this action's type.
	 */
	protected class ListTask extends DatabaseQueryTask<List<String>> {
		public ListTask() {
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		public String getQuery() {
			final DBMSSchedulerCodeGenerator dbmssCodeGen = DBMSSchedulerCodeGenerator.getInstance();
			final Map<Object, Object> values = new Hashtable<Object, Object>();
			// The "type" entry restricts the GROUP_LIST template to the subclass's group type.
			values.put("type", GroupCreateAction.this.getType()); //$NON-NLS-1$
			return QueryUtils.promoteToDba(dbmssCodeGen.generate(getDBObject().getDBVersion(), "GROUP_LIST", values),
					getDBObject().getConnection());
		}

		@Override
		protected List<String> doWork() throws TaskException {
			final List<String> list = new Vector<String>();
			final Connection conn = getDBObject().getConnection();
			// The LockManager lock is held for the whole query and released in the finally block,
			// whether or not the query fails.
			LockManager.lock(conn);

			try {
				String query = getQuery();
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(true);

				final ResultSet rset = dbUtil.executeOracleQuery(query, null);
				if (rset != null) {
					try {
						while (rset.next()) {
							// Each row becomes "OWNER.GROUP_NAME" with no quoting, e.g. SYS and G1
							// give "SYS.G1".
							final String name = rset.getString("OWNER") + "."
									+ rset.getString("GROUP_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
							list.add(name);
						}
					} finally {
						DBUtil.closeResultSet(rset);
					}
				}
			} catch (Throwable e) {
				// Any Throwable, including one from generating the query, is rethrown as a
				// TaskException.
				throw new TaskException(e);
			} finally {
				LockManager.unlock(conn);
			}

			return list;
		}
	};
}
