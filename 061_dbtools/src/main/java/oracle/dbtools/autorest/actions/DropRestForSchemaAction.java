/*
 * Builds the dialog that drops a schema's REST service. createControls resolves the owning schema
 * and shows it read-only above a confirmation label. getScript then passes that owner and a commit
 * flag to the SCHEMA_DROP_REST_SERVICE template of AutoRestCodeGenerator, using the object's
 * database version. getScript reads the objectOwner field that createControls fills, so the
 * controls must be created first.
 */
package oracle.dbtools.autorest.actions;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class DropRestForSchemaAction extends ActionDialog {

	private final static String SCHEMA_NAME = "name";
	private final static String DROP_MSG = "msg";
	private final static String COMMIT = "commit";
	String objectOwner;

	public DropRestForSchemaAction() {
		setScriptEditingEnabled(false);
	}

	@Override
	protected String getHelpId() {
		return "f1_rest_schema_drop_html";
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {

		try {
			// Prefers the dialog's schema name and falls back to the object's own schema; any
			// exception leaves objectOwner unchanged, possibly null.
			objectOwner = getDBObjectSchemaName();
			if (objectOwner == null) {
				objectOwner = getDBObject().getSchemaName();
			}
		} catch (Exception e) {
		}
		TextBoxActionControl schemaControl = new TextBoxActionControl(SCHEMA_NAME,
				AutoRestArb.getString("SCHEMA_REST_DROP_NAME_LABEL"), objectOwner);
		LabelActionControl dropLabel = new LabelActionControl(DROP_MSG, AutoRestArb.getString("SCHEMA_REST_DROP_LABEL"));
		List<ActionControl> items = new Vector<ActionControl>();
		schemaControl.setEditable(false);
		items.add(schemaControl);
		items.add(dropLabel);
		return items;
	}

	@Override
	protected String getScript(Values values) {
		final String version = getDBObject().getDBVersion();
		// A missing commit value means commit; otherwise only the string "true", ignoring case,
		// gives true and every other string gives false.
		boolean commit = (values.get(COMMIT) == null ? true : Boolean.valueOf(values.get(COMMIT)).booleanValue());
		String templatename = "SCHEMA_DROP_REST_SERVICE";
		AutoRestCodeGenerator agen = AutoRestCodeGenerator.getInstance();
		TreeMap<String, Object> m = new TreeMap<String, Object>();
		m.put(SCHEMA_NAME, objectOwner);
		m.put(COMMIT, commit);
		// Attributes are nested under "model", so the template refers to them as model.name and
		// model.commit.
		Map<String, Object> model = new TreeMap<>();
		model.put("model", m);
		final String template = null;
		// model is declared as a Map, so this call picks the Map overload of generate rather than
		// the varargs one.
		String script = agen.generate(version, templatename, model);
		return script;
	}

	@Override
	protected String getTitle() {
		String title = AutoRestArb.getString("SCHEMA_REST_DROP_ACTION");
		return title;
	}

	/**
	 * Turns an empty string into null and returns null or non-empty values unchanged.
	 */
	public static String checkNull(String val) {
		if (val != null && val.length() == 0) {
			val = null;
		}
		return val;
	}

	public static String checkQuotes(String val) {
		String v = checkNull(val);
		if (v != null && v.length() > 0) {
			// Doubles each single quote so the value can sit inside a SQL string literal, e.g. a'b
			// becomes a''b.
			v = v.replace("'", "''");
		}
		return v;
	}


}
