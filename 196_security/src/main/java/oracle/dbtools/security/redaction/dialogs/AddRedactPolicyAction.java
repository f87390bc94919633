/*
 * Builds a dialog that only creates a redaction policy, always generating the
 * "redaction_code_create" script and using a fixed add layout of policy, object, column,
 * expression and function-type controls.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.security.SecurityArb;
import oracle.ide.Context;

/**
 * REDACT ACTION
 * 
 */
public class AddRedactPolicyAction extends BaseRedactPolicyAction {
	@Override
	public void setArgs( String classArgs) {
		super.setArgs( classArgs );
		this.classArgs = classArgs;
    }
	
	protected String getScript(ActionDialog.Values values)   {
		return this.redactController.genCode("redaction_code_create");
	}
	
	protected String getTitle() {
	    return SecurityArb.getString("SECURITY_REDACTION_CREATE_DIALOG_TITLE");
	}

	@Override
	public String getArgs() {
		return classArgs;
	}

	@Override
	public String getOperationalContext() {
		return "OPERATIONAL_CONTEXT_ADD";
	}

	public @Override boolean isEnabled(Context context) {
		return true;
	}
	
	@SuppressWarnings("null")
	@Override
	protected List<ActionControl> createControls(Connection conn) {
		// The base controls are prepared first, and the inherited fields are then set up and
		// collected in display order.
		super.createControls(conn);
		List<ActionControl>  controls    = new Vector<ActionControl>();
		
		policyNameCtl.setEditable(true);
		schemaNameCtl.setEditable(false);
		objectNameCtl.setEditable(false);

		
		// A dialog opened on a single column keeps that column fixed; for other objects, the user
		// picks the column.
		if (this.getArgs().equals("ADD,COLUMN")) {
			columnNameCtl.setEditable(false);
		} else {
			columnNameCtl.setEditable(true);
		}
		
		controls.add(this.policyNameCtl);
		controls.add(this.policyDescriptionCtl);
		controls.add(this.enabledCtl);
		controls.add(this.schemaNameCtl);
        controls.add(this.objectNameCtl);	
		controls.add(this.columnNameCtl);
		controls.add(this.columnDescriptionCtl);
		controls.add(this.expressionEditorIconCtl);
		controls.add(this.whatFunctionTypeCtl);

	    return controls;
	}
	
}
