/*
 * Dialog action that drops one scheduler group. createControls builds a quoted, schema-qualified
 * group name, shows it read-only beside a force checkbox and a message, and keeps it in groupName.
 * getScript passes that stored name and the checkbox value to the GROUP_DROP template, so it
 * relies on createControls having run first.
 */
package oracle.dbtools.scheduler.panels.groups;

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

public class GroupDropAction extends ActionDialog {
	public GroupDropAction() {
		super();

		setScriptEditingEnabled(false);
	}

	private static final String GROUP_NAME = "name";
	private static final String FORCE = "force";
	private static final String DROP_MSG = "msg";

	private String groupName;
	private boolean force = false;

	/**
	 * If the object name cannot be read, no control list is returned at all.
	 */
	protected List<ActionControl> createControls(Connection conn) {
		try {
			// For example, name G1 in schema HR becomes "HR"."G1", while a null or empty schema
			// leaves just "G1". Any exception while reading the schema is ignored, which leaves
			// the name unqualified.
			groupName = "\"" + getObjectName() + "\"";
		} catch (Exception e) {

			return null;
		}

		try {
			String schemaName = getDBObjectSchemaName();
			if (schemaName == null) {
				schemaName = getDBObject().getSchemaName();
			}
			if (oracle.dbtools.scheduler.dbobjects.SCHWindowGroup.TYPE.equals(getDBObject().getObjectType()))
				schemaName = "SYS"; // a window group is SYS's, as WindowGroupCreateAction.getSchema() names it
			if (checkNull(schemaName) != null)
				groupName = "\"" + schemaName + "\"" + "." + groupName;
		} catch (Exception e) {
		}

		final TextBoxActionControl nameCtl = new TextBoxActionControl(GROUP_NAME, SchedulerArb.getString("GROUP_DROP_NAME_LABEL"),
				groupName);
		final LabelActionControl msgCtl = new LabelActionControl(DROP_MSG, SchedulerArb.getString("GROUP_DROP_LABEL"));
		final ActionControl forceCtl = new BooleanCheckBoxActionControl(FORCE, SchedulerArb.getString("GROUP_DROP_FORCE_LABEL"), force);

		final List<ActionControl> lstControls = new Vector<ActionControl>();
		nameCtl.setEditable(false);
		lstControls.add(nameCtl);
		lstControls.add(forceCtl);
		lstControls.add(msgCtl);

		return lstControls;
	}

	protected String getScript(ActionDialog.Values values) {
		final String dbVersion = getDBObject().getDBVersion();
		final DBMSSchedulerCodeGenerator dbmssCodeGen = DBMSSchedulerCodeGenerator.getInstance();
		// force is passed on as the checkbox's string value and is not converted to a boolean.
		final String force = values.get(FORCE);

		Map<Object, Object> schemaModel = new TreeMap<Object, Object>();
		schemaModel.put(GROUP_NAME, groupName);
		schemaModel.put(FORCE, force);
		Map<Object, Object> rootModel = new TreeMap<Object, Object>();
		rootModel.put("model", schemaModel);

		String query = null;
		query = dbmssCodeGen.generate(dbVersion, "GROUP_DROP", rootModel);

		return query;
	}

	protected String getTitle() {
		return SchedulerArb.getString("GROUP_DROP_ACTION_TITLE");
	}

	/**
	 * Turns an empty string into null and returns null or non-empty values unchanged.
	 */
	public static String checkNull(String value) {
		if (value != null && value.length() == 0) {
			value = null;
		}
		return value;
	}

	/**
	 * Null or empty input gives null. Otherwise single quotes are doubled for use in a SQL
	 * literal, e.g. it's becomes it''s.
	 */
	public static String checkQuotes(String value) {
		String nullcheckedValue = checkNull(value);

		String quotedValue = nullcheckedValue;
		if (nullcheckedValue != null && nullcheckedValue.length() > 0) {
			quotedValue = quotedValue.replace("'", "''");
		}
		return quotedValue;
	}
}
