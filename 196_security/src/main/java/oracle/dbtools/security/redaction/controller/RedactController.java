/*
 * Connects a redaction dialog to its RedactModel: property-change events from dialog controls
 * become model setter calls, and script requests go to a RedactCodeGeneratorController built over
 * the same model. Because the generator and this controller share one model instance, scripts from
 * genCode reflect whatever updateModel and the expression setters stored before the call.
 * updateExpressionOnDialog needs the two-argument constructor, since it casts the stored dialog to
 * BaseRedactPolicyAction.
 */
package oracle.dbtools.security.redaction.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.security.redaction.dialogs.BaseRedactPolicyAction;
import oracle.dbtools.security.redaction.dialogs.ExpressionActionDialog;
import oracle.dbtools.security.redaction.dialogs.RedactConstants;
import oracle.dbtools.security.redaction.generator.RedactCodeGeneratorController;
import oracle.dbtools.security.redaction.model.RedactModel;

public class RedactController implements PropertyChangeListener {
	RedactModel redactModel = null;
	RedactCodeGeneratorController codeController = null;
	ActionDialog actionDialog = null;
	
	/**
	 * This form leaves actionDialog null, so only instances built with the two-argument
	 * constructor may call updateExpressionOnDialog.
	 */
	public RedactController(RedactModel redactModel) {
		this.redactModel = redactModel;
		this.codeController = new RedactCodeGeneratorController(redactModel);

	}
	
	public RedactController(RedactModel redactModel, ActionDialog actionDialog) {
		this.redactModel = redactModel;
		this.actionDialog = actionDialog;
		this.codeController = new RedactCodeGeneratorController(redactModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object newV = evt.getNewValue();
		Object oldV = evt.getOldValue();
		String key = evt.getPropertyName();
		Class c = evt.getSource().getClass();
		String cName = c.getName();
		// Events with no property name carry no key to dispatch on, so the model is left
		// unchanged.
		if (key == null)
			return;

		// The event's new value must be an ActionControl.Value; the cast throws ClassCastException
		// for any other type, and a null new value throws NullPointerException.
		updateModel(key, ((ActionControl.Value) evt.getNewValue()).get());
	}

	/**
	 * Returns the script for one of four fixed keys, e.g. "redaction_code_drop" gives
	 * getDropRedactScript(); any other key returns null, and a null key throws
	 * NullPointerException.
	 */
	public String genCode(String key) {
		String script = null;
		if (key.equals("redaction_code_create"))
			script = codeController.getCreateRedactScript();
		if (key.equals("redaction_code_alter"))
			script = codeController.getAlterRedactScript();
		if (key.equals("redaction_code_drop"))
			script = codeController.getDropRedactScript();
		if (key.equals("redaction_code_enable_disable"))
			script = codeController.getEnableDisableRedactScript();
		return script;
	}

	/**
	 * Dispatches on the value's runtime type. Strings go to the setter matching the key, and
	 * Integers are stored as decimal text for the two regexp keys only. Values of any other type,
	 * and unknown keys, change nothing; e.g. key "redaction_regexp_position" with value 3 stores
	 * "3".
	 */
	public void updateModel(String key, Object value) {

		if (key == null)
			return;

		String str = null;
		Integer i = null;

		if (value instanceof java.lang.String) {
			str = (String) value;
			// empty input is stored as null
			if (str != null && str.length() == 0)
				str = null;
			if (key.equals("redaction_policy_name"))
				redactModel.setPolicyName(str);
			if (key.equals("redaction_policy_description"))
				redactModel.setPolicyDescription(str);
			if (key.equals("redaction_schema_name"))
				redactModel.setSchemaName(str);
			if (key.equals("redaction_object_name"))
				redactModel.setObjectName(str);
			if (key.equals("redaction_column_name"))
				redactModel.setColumnName(str);
			if (key.equals("redaction_column_description"))
				redactModel.setColumnDescription(str);
			if (key.equals("redaction_policy_enabled"))
				redactModel.setEnabled(str);
			if (key.equals("redaction_expression"))
				redactModel.setExpression(str);
			// Index 4 of REDACTION_FUNCTION_TYPES marks the regexp choice; every other selection
			// sets the flag to "false", and the flag is set before the function type itself.
			if (key.equals("redaction_function_type_card_panel")) {
				if (str.equals(RedactConstants.REDACTION_FUNCTION_TYPES[4]))
					redactModel.setIsRegexp("true");
				else
					redactModel.setIsRegexp("false");
				redactModel.setFunctionType(str);
			}
			if (key.equals("redaction_alter_action"))
				redactModel.setActionType(str);
			if (key.equals("redaction_function_parameters_none"))
				redactModel.setFunctionParameterNone(str);
			if (key.equals("redaction_function_parameters_full"))
				redactModel.setFunctionParameterFull(str);
			if (key.equals("redaction_function_parameters_partial"))
				redactModel.setFunctionParameterPartial(str);
			if (key.equals("redaction_function_parameters_random"))
				redactModel.setFunctionParameterRandom(str);
			if (key.equals("redaction_regexp_pattern"))
				redactModel.setRegexpPattern(str);
			if (key.equals("redaction_regexp_replace_string"))
				redactModel.setRegexpReplaceString(str);
			if (key.equals("redaction_regexp_match_parameter"))
				redactModel.setRegexpMatchParameter(str);
			// Clicking the expression icon opens the expression dialog, handing it the shared
			// model and this controller.
			if (key.equals("redaction_expression_icon")) {
				ExpressionActionDialog ead = new ExpressionActionDialog();
				ead.invoke(redactModel, this);
			}
		}

		if (value instanceof java.lang.Integer) {
			i = (Integer) value;
			str = i.toString();
			if (key.equals("redaction_regexp_position"))
				redactModel.setRegexpPosition(str);
			if (key.equals("redaction_regexp_occurrence"))
				redactModel.setRegexpOccurrence(str);
		}

		return;
	}

	public void setActionType(String actionType) {
		redactModel.setActionType(actionType);
	}

	public void setExpression(String expression) {
		redactModel.setExpression(expression);
	}

	public void setDefaultExpression() {
		redactModel.setDefaultExpression();
	}

	public void setAdvancedExpression(String expression) {
		redactModel.setAdvancedExpression(expression);
	}

	public void setPreviousAdvancedExpression() {
		String previousAdvExpression = redactModel.getAdvancedExpression();
		redactModel.setAdvancedExpression(previousAdvExpression);
	}

	public void setExpressionType(String expressionType) {
		redactModel.setExpressionType(expressionType);
	}

	public void setOtherUser(String user) {
		redactModel.setOtherUser(user);
	}

	public void setUserEnv(String value) {
		redactModel.setUserEnv(value);
	}

	public void setConditionChoice(String value) {
		redactModel.setConditionChoice(value);
	}
	
	/**
	 * The editor is turned on and made editable only around the set call, then disabled and made
	 * read-only again, so the user sees the model's expression but cannot edit it in place.
	 */
	public void updateExpressionOnDialog() {
		EditorActionControl editorCtl = ((BaseRedactPolicyAction) this.actionDialog).getExpressionEditorCtl();
		editorCtl.enableUI(true); 
		editorCtl.setEditable(true);
		editorCtl.set(redactModel.getExpression());
		editorCtl.enableUI(false); 
		editorCtl.setEditable(false);
	}
}
