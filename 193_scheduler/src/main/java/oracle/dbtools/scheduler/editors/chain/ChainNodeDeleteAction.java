/*
 * Builds a dialog that drops a chain step or a chain rule. createControls first looks up the owner
 * of the named object, then shows schema, chain name and object name read-only, plus a Force
 * checkbox. getScript turns the entered values into a model and asks the scheduler code generator
 * for the matching delete template. setChainName, setObjectName and setIsRule must be called
 * before the controls are built, because the owner query binds, the object label and the template
 * choice all read those fields. owner stays unset if the connection lock fails or the query
 * returns no row.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ChainNodeDeleteAction extends ActionDialog {
	/**
	 * Control keys: createControls registers each control under one of these keys, and getScript
	 * reads the value back by the same key, so changing only one side loses the value.
	 */
	private static final String SCHEMA = "schema";
	private static final String OBJECT_NAME = "Object Name";
	private static final String CHAIN_NAME = "Chain Name";
	private static final String FORCE_CHECK = "Force";

	// Info from node that is selected
	private String chain_name;
	private String object_name;
	/**
	 * Chooses the owner query, the label of the object field and the delete template.
	 */
	private boolean isRule;

	// Extra info get from DBs
	private String owner;

	/**
	 * The post-run object action is set to reload the object but not its parent.
	 */
	public ChainNodeDeleteAction() {
		super();
		ObjectAction objAction = new ObjectAction();
		objAction.setReloadParent(false);
		objAction.setReload(true);
		setObjectAction(objAction);
	}

	protected List<ActionControl> createControls(Connection conn) {
		
		// Initialize
		if(Connections.getInstance().lock(conn)) {
			ResultSet rset = null;
			try {
				HashMap<String, String> bind = new HashMap<String, String>();
				bind.put("OBJECT_NAME", object_name);
				bind.put("CHAIN_NAME", chain_name);
				DBUtil	dbUtil = DBUtil.getInstance(conn);
				// Errors are raised so a failing query reaches the catch block below, leaving
				// owner unset while the dialog is still built.
				dbUtil.setRaiseError(true);
				// Uses the rule-owner query when isRule is set and the step-owner query otherwise;
				// both bind OBJECT_NAME and CHAIN_NAME.
				rset = dbUtil.executeOracleQuery(getQuery(conn, isRule ? "getRuleOwner" : "getStepOwner" ),  bind);//$NON-NLS-1$
				if(rset != null && rset.next()) {
					// Only the first row is read; further rows are ignored.
					owner = rset.getString("OWNER");} //$NON-NLS-1$
			} catch (Exception e) {			
				// Logs the exception with its top stack frame as the message and carries on with
				// owner null.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// Runs on success and on failure, closing the result set and releasing the lock
				// taken above.
				DBUtil.closeResultSet(rset);
				Connections.getInstance().unlock(conn);
			}
		}
		
		// Create actions components
		ActionControl schemaTextBoxControl = new TextBoxActionControl(SCHEMA, Messages.getString("ChainStepCreateAction.4"), owner);   //$NON-NLS-1$
		// These fields are read-only because their values come from the selected node, not from
		// the user.
		schemaTextBoxControl.setEditable(false);
		ActionControl chainTxtBoxCtrll = new TextBoxActionControl(CHAIN_NAME, Messages.getString("ChainStepCreateAction.6"), chain_name);
		chainTxtBoxCtrll.setEditable(false);
		ActionControl targetTxtBoxCtrll = new TextBoxActionControl(OBJECT_NAME, isRule?Messages.getString("ChainNodeDeleteAction.Rule_Name"):Messages.getString("ChainNodeDeleteAction.Step_Name"), object_name);
		targetTxtBoxCtrll.setEditable(false);
		// Force starts unchecked.
		BooleanCheckBoxActionControl bCheckBoxCtrll = new BooleanCheckBoxActionControl(FORCE_CHECK, Messages.getString("ChainNodeDeleteAction.Force"), false);
		
		// Collect controls
		List<ActionControl> controlList = new ArrayList<ActionControl>();
		controlList.add(schemaTextBoxControl);
		controlList.add(chainTxtBoxCtrll);
		controlList.add(targetTxtBoxCtrll);
		controlList.add(bCheckBoxCtrll);

		return controlList;
	}

	protected String getScript(Values values) {
		String version = getDBObject().getDBVersion();
		DBMSSchedulerCodeGenerator codeGeneratorInstance = DBMSSchedulerCodeGenerator.getInstance();

		String value = values.get(SCHEMA);
		String object_name_value = values.get(OBJECT_NAME);
		String chain_name_value = values.get(CHAIN_NAME);
		String force = values.get(FORCE_CHECK);

		// Empty strings become null so the template sees an absent value; for example, an empty
		// schema box puts schema null into the model.
		if (value != null && value.length() == 0) {value = null;}
		if (object_name_value != null && object_name_value.length() == 0) {object_name_value = null;}
		if (chain_name_value != null && chain_name_value.length() == 0) {chain_name_value = null;}
		if (force != null && force.length() == 0) {force = null;}
		
		// Code generation
		Map<String, Object> model = new TreeMap<String, Object>();
		model.put("schema", value);//$NON-NLS-1$
		model.put("object_name", object_name_value);//$NON-NLS-1$
		model.put("force", force);
		model.put("chain_name", chain_name_value);//$NON-NLS-1$

		Map<String, Object> context = new TreeMap<String, Object>();
		context.put("model", model); //$NON-NLS-1$
		final String userProgram = null;
		String script = null;
		// Both templates get the same model, so the object_name key carries a rule name or a step
		// name depending on isRule.
		if(isRule)
			script = codeGeneratorInstance.generate(version, "CHAIN_RULE_DELETE", context); //$NON-NLS-1$
		else
			script = codeGeneratorInstance.generate(version, "CHAIN_STEP_DELETE", context); //$NON-NLS-1$
		return script;
	}

	protected String getTitle() {
		return Messages.getString("ChainEditorDelete");
	}
	
	public void setIsRule(boolean b) {
		this.isRule = b;
	}
	
	public void setChainName(String s) {
		this.chain_name = s;
	}

	public void setObjectName(String s) {
		this.object_name = s;
	}

}
