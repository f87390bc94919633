/*
 * Keeps the redaction alter dialog's controls and the shared RedactModel in step with two combo
 * boxes: the alter-action choice and the column choice. The dialog registers instances on those
 * combos, and each change event reaches propertyChange, which unwraps the value and hands it to
 * updateColumnControl. For a column choice, the model's column name and description are updated
 * and that column's stored settings are loaded. For an action choice, the controller's action type
 * is set, then controls are enabled, disabled or refilled for that action. updateOldRedactModel
 * copies a column's stored redaction settings into both the function-type panels and the model.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.security.redaction.controller.RedactController;
import oracle.dbtools.security.redaction.model.RedactColumn;
import oracle.dbtools.security.redaction.model.RedactModel;

public class AddOrAlterActionPropertyChangeListener implements PropertyChangeListener {

	private AddOrAlterRedactPolicyAction alterActionDialog = null;
	private RedactController redactController2 = null;
	private RedactModel redactModel2 = null;
	/**
	 * Control references are copied once from the dialog in the constructor, so a control the
	 * dialog replaces later is not seen by this listener.
	 */
	private ComboBoxActionControl columnNameCtl = null;
	private TextBoxActionControl columnDescriptionCtl = null;
	private TextBoxActionControl policyDescriptionCtl = null;
	private EditorActionControl expressionEditorCtl = null;
	private SideBySideActionControl expressionEditorIconCtl = null;
	private CardLayoutActionControl functionCtl = null;

	/**
	 * Reads the dialog's getters at construction time, so the dialog must have built its controls
	 * first; AddOrAlterRedactPolicyAction creates these listeners inside createAlterControls,
	 * after super.createControls has run.
	 */
	public AddOrAlterActionPropertyChangeListener(AddOrAlterRedactPolicyAction dialog,
			RedactController redactController, RedactModel redactModel) {
		alterActionDialog = dialog;
		redactController2 = redactController;
		redactModel2 = redactModel;
		columnNameCtl = alterActionDialog.getColumnCtl();
		columnDescriptionCtl = alterActionDialog.getColumnDescriptionCtl();
		expressionEditorCtl = alterActionDialog.getExpressionEditorCtl();
		expressionEditorIconCtl = alterActionDialog.getExpressionEditorIconCtl();
		policyDescriptionCtl = alterActionDialog.getPolicyDescriptionCtl();
		functionCtl = alterActionDialog.getFunctionTypeCtl();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();

		if (propertyName == null) {
			return;
		}

		// The new value is cast to ActionControl.Value, so a source that fires any other non-null
		// type raises ClassCastException here.
		if ((ActionControl.Value) event.getNewValue() != null) {
			updateColumnControl(propertyName, ((ActionControl.Value) event.getNewValue()).get());
		} else {
			updateColumnControl(propertyName, null);
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public void updateColumnControl(String propertyName, Object value) {

		// Empty fallback list for the column combo when the model returns no column names.
		String[] columnNames = new String[0];
		String columnName = null;

		if (propertyName == null) {
			return;
		}

		// A column pick writes the name into the model, fetches that column's description from the
		// model and shows it, then loads the column's stored redaction settings.
		if (propertyName.equals("redaction_column_name")) {
			columnName = (String) value;
			redactModel2.setColumnName(columnName);
			
			String columnDescription = redactModel2.getColumnDescriptionForGivenColumn(columnName);
			redactModel2.setColumnDescription(columnDescription);
			columnDescriptionCtl.set(columnDescription);
			
			// Has an effect only if the model holds stored details for this column; otherwise the
			// description just set stays in place.
			updateOldRedactModel(redactModel2, columnName);
		}

		// Logic to enable/disable the controls depending on the selection
		if (propertyName.equals("redaction_alter_action")
				&& value instanceof String) {
			String value_temp = (String) value;

			// An empty selection clears the controller's action type and returns before any
			// control is changed.
			if (value_temp != null && value_temp.length() == 0) {
				// No value selected resetting action to null
				String actionType = null;
				redactController2.setActionType(null);
				return;
			}

			// DBMS_REDACT.ADD_COLUMN
			if ((value_temp != null)
					&& value_temp
							.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN)) {
				// The controller receives the DBMS_REDACT procedure name, while the combo value is
				// compared against a RedactConstants entry.
				String actionType = "DBMS_REDACT.ADD_COLUMN";
				redactController2.setActionType(actionType);

				// enable function and related functionCtl
	            functionCtl.enableUI(true);

				// enable column name and set editable
				columnNameCtl.enableUI(true);
				columnNameCtl.setEditable(true);

				// set expression editor to non-editable
				expressionEditorCtl.setEditable(false);

				// set columnCtl to non-redacted columns in underlying table
				String[] nonRedactedColumnNames = redactModel2.getNonRedactedColumnNames();
				if (nonRedactedColumnNames != null) {
					columnNameCtl.reset(nonRedactedColumnNames);
					columnName = nonRedactedColumnNames[0];
					
					// The first offered column is recorded as the old column name. No stored
					// settings are loaded for it, unlike the modify and drop branches.
					redactModel2.setOldColumnName(columnName);
				} else {
					columnNameCtl.reset(columnNames);
					
					// An empty string, not null, marks that no column is available.
					redactModel2.setOldColumnName("");
				}

				// set columnDescriptionCtl to editable
				columnDescriptionCtl.setEditable(true);

				// set policyDescritionCtl to editable
				policyDescriptionCtl.enableUI(true);
				policyDescriptionCtl.setEditable(true);

				// set expressionEditorIconCtl to non-editable
				expressionEditorIconCtl.enableUI(false);
				expressionEditorIconCtl.setEditable(false);

				// Disables the expression editor's child controls as well as the container, so
				// none of them can be edited for this action.
				Iterator expEditorChildControls = expressionEditorIconCtl.getChildControls().iterator();
				while (expEditorChildControls.hasNext()) {
					ActionControl expEditorChildControl = (ActionControl) expEditorChildControls.next();
					expEditorChildControl.enableUI(false);
					expEditorChildControl.setEditable(false);
				}

				// A new redacted column starts with full redaction. The database-style name is
				// converted to the model's constant before being selected in the card-layout
				// control.
				String stringValue = "FULL REDACTION";
				stringValue = redactModel2.convertDatabaseToModelConstant(stringValue);
				functionCtl.setSelected(stringValue);
			}

			// DBMS_REDACT.MODIFY_COLUMN
			if ((value_temp != null)
					&& value_temp
							.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN)) {
				// Modify offers only columns that already have redaction, then loads the first
				// one's stored function and parameters so the user starts from the current
				// settings.
				String actionType = "DBMS_REDACT.MODIFY_COLUMN";
				redactController2.setActionType(actionType);

				// enable function and related functionCtl
				functionCtl.enableUI(true);

				// enable column name and set editable
				columnNameCtl.enableUI(true);
				columnNameCtl.setEditable(true);

				// set columnCtl to redacted columns in underlying table
				String[] redactedColumnNames = redactModel2.getRedactedColumnNames();
				if (redactedColumnNames != null) {
					columnNameCtl.reset(redactedColumnNames);
					columnName = redactedColumnNames[0];
					
					redactModel2.setOldColumnName(columnName);
				} else {
					columnNameCtl.reset(columnNames);
					
					redactModel2.setOldColumnName("");
				}

				// set columnDescriptionCtl to editable
				columnDescriptionCtl.setEditable(true);

				// set expressionEditorCtl to non-editable
				expressionEditorCtl.setEditable(false);
				// set expressionEditorIconCtl to non-editable
				expressionEditorIconCtl.enableUI(false);
				expressionEditorIconCtl.setEditable(false);

				Iterator expEditorChildControls = expressionEditorIconCtl.getChildControls().iterator();
				while (expEditorChildControls.hasNext()) {
					ActionControl expEditorChildControl = (ActionControl) expEditorChildControls.next();
					expEditorChildControl.enableUI(false);
					expEditorChildControl.setEditable(false);
				}

				// get value for selected column
				// call method with column name value to lookup data in
				// oldRedactModel
				// convert and return function processed oldFunctionType,
				// parameters and functionTypeCtr contents
				updateOldRedactModel(redactModel2, columnName);
			}

			// DBMS_REDACT.DROP_COLUMN
			if ((value_temp != null)
					&& value_temp
							.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN)) {
				// Drop lists redacted columns like modify does. The column and policy descriptions
				// are made read-only because only the column choice matters for this action.
				String actionType = "DBMS_REDACT.DROP_COLUMN";
				redactController2.setActionType(actionType);

				// enable function and related functionCtl
				functionCtl.enableUI(true);

				// enable column name and set editable
				columnNameCtl.enableUI(true);
				columnNameCtl.setEditable(true);

				// set expressionEditorIconCtl to non-editable
				expressionEditorIconCtl.enableUI(false);

				// A null list leaves the combo empty and the old column name set to "", and the
				// later load finds nothing to copy.
				String[] redactedColumnNames = redactModel2.getRedactedColumnNames();

				if (redactedColumnNames != null) {
					columnNameCtl.reset(redactedColumnNames);
					columnName = redactedColumnNames[0];
					redactModel2.setOldColumnName(columnName);
				} else {
					columnNameCtl.reset(columnNames);
					redactModel2.setOldColumnName("");
				}

				// set columnDescriptionCtl to non-editable
				columnDescriptionCtl.setEditable(false);

				// set policyDescritionCtl to non-editable
				policyDescriptionCtl.setEditable(false);

				// set expressionEditorIconCtl to non-editable
				expressionEditorIconCtl.enableUI(false);
				expressionEditorIconCtl.setEditable(false);

				Iterator expEditorChildControls = expressionEditorIconCtl.getChildControls().iterator();
				while (expEditorChildControls.hasNext()) {
					ActionControl expEditorChildControl = (ActionControl) expEditorChildControls.next();
					expEditorChildControl.enableUI(false);
					expEditorChildControl.setEditable(false);
				}

				// get value for selected column
				// call method with column name value to lookup data in
				// oldRedactModel
				// convert and return function processed oldFunctionType,
				// parameters and functionTypeCtr contents
				updateOldRedactModel(redactModel2, columnName);

			}

			// DBMS_REDACT.MODIFY_EXPRESSION
			if ((value_temp != null)
					&& value_temp
							.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION)) {
				// Modify-expression is the only action that opens the expression editor. It
				// enables its children and their children, skipping null grandchildren.
				String actionType = "DBMS_REDACT.MODIFY_EXPRESSION";
				redactController2.setActionType(actionType);

				// enable expression editor controls and set editable
				Iterator expEditorChildControls = expressionEditorIconCtl.getChildControls().iterator();
				while (expEditorChildControls.hasNext()) {
					ActionControl expEditorChildControl = (ActionControl) expEditorChildControls.next();
					expEditorChildControl.enableUI(true);
					expEditorChildControl.setEditable(true);
					
					List<ActionControl> expEditorChildChildControls = expEditorChildControl.getChildControls();
					if (expEditorChildChildControls != null) {
						Iterator expEditorChildChildControlsIter = expEditorChildChildControls.iterator();
						while (expEditorChildChildControlsIter.hasNext()) {
							ActionControl expEditorChildChildControl = (ActionControl) expEditorChildChildControlsIter.next();
							if (expEditorChildChildControl != null) {
								expEditorChildChildControl.enableUI(true);
								expEditorChildChildControl.setEditable(true);
							}
						}
					}
				}

				// set columnDescriptionCtl to non-editable
				columnDescriptionCtl.setEditable(false);

				// set policyDescritionCtl to editable
				policyDescriptionCtl.setEditable(true);

				// The function is forced to full redaction and then disabled, so the user cannot
				// choose another function while editing the expression.
				String stringValue = "FULL REDACTION";
				stringValue = redactModel2.convertDatabaseToModelConstant(stringValue);
				functionCtl.setSelected(stringValue);

				// disable function and related functionCtl
				functionCtl.enableUI(false);

				// The old function type is stored in DBMS-constant form, matching the conversion
				// updateOldRedactModel uses for a column's stored type.
				redactModel2.setOldFunctionType(redactModel2.convertToDMBS_Constant("FULL REDACTION"));
			}
		}
	}

	/**
	 * Looks up the column's stored details and pushes them into the function controls and the
	 * model; nothing happens when no stored details exist. The parameter shadows the field of the
	 * same name, but both refer to the same model.
	 */
	private void updateOldRedactModel(RedactModel redactModel2, String columnName) {
		// get value for selected column
		// call method with column name value to lookup data in oldRedactModel
		// convert and return function processed oldFunctionType, parameters and
		// functionTypeCtr contents

		RedactColumn oldRedactColumn = redactModel2.findOldColumnDetails(columnName);
		if (oldRedactColumn != null) {
			columnDescriptionCtl.set(oldRedactColumn.getDescription());

			// The stored function type is converted twice: to the model constant so it can be
			// selected in the card-layout control, and to a DBMS constant for setOldFunctionType.
			String stringValue = oldRedactColumn.getFunctionType();
			stringValue = redactModel2.convertDatabaseToModelConstant(stringValue);
			functionCtl.setSelected(stringValue);

			String oldFunctionTypeConstant = oldRedactColumn.getFunctionType();
			oldFunctionTypeConstant = redactModel2.convertToDMBS_Constant(oldFunctionTypeConstant);
			redactModel2.setOldFunctionType(oldFunctionTypeConstant);

			// Walks the child panels of the function-type control and matches them by name. Every
			// panel is visited, not only the selected one, so each branch below can run on every
			// call.
			List<ActionControl> controlList = functionCtl.getChildControls();

			if (controlList != null) {
				Iterator controlListIter = controlList.iterator();
				while (controlListIter.hasNext()) {
					ActionControl ctl = (ActionControl) controlListIter.next();

					if (ctl != null) { // not null
						// For the partial panel, the stored parameter string is copied into the
						// text box whose name matches and into the model.
						if (ctl.getName().equals("redaction_function_type_partial_panel")) {
							List<ActionControl> chilControlList = ctl.getChildControls();

							if (chilControlList != null) {
								Iterator chilControlListIter = chilControlList.iterator();
								while (chilControlListIter.hasNext()) {
									ActionControl chilCtl = (ActionControl) chilControlListIter.next();

									if (chilCtl.getName().equals("redaction_function_parameters_partial")) {
										((TextBoxActionControl) chilCtl).set(oldRedactColumn.getFunctionParameters());
										redactModel2.setFunctionParameters(oldRedactColumn.getFunctionParameters());
									}
								}
							}
						} else {
							// Random, none and full panels take no parameters, so the model's
							// function parameters are cleared. Because every panel is visited,
							// this can clear parameters that the partial branch set earlier in the
							// same loop.
							if (ctl.getName().equals("redaction_function_type_random_panel")
									|| ctl.getName().equals("redaction_function_type_none_panel")
									|| ctl.getName().equals("redaction_function_type_full_panel")) {
								redactModel2.resetFunctionParameters();
							} else {
								if (ctl.getName().equals("redaction_function_type_regexp_panel")) {
									List<ActionControl> chilControlList = ctl.getChildControls();

									if (chilControlList != null) {
										Iterator chilControlListIter = chilControlList.iterator();
										while (chilControlListIter.hasNext()) {
											ActionControl regexpCtl = (ActionControl) chilControlListIter.next();

											// Each optional regexp field is switched on when the
											// stored value is non-null. Its first child is then
											// treated as the text box that receives the value, and
											// the same value is written into the model.
											if (regexpCtl.getName().equals("redaction_regexp_pattern")) {
												if (oldRedactColumn.getRegexpPattern() != null) {
													((OptionalActionControl) regexpCtl).set(new Boolean(true));
													List<ActionControl> regexpPatternChildren = ((OptionalActionControl) regexpCtl).getChildControls();
													
											        if (regexpPatternChildren != null) {
											        	Iterator regexpPatternChildrenInterator = regexpPatternChildren.iterator();
											            if (regexpPatternChildrenInterator != null) {
											              ((TextBoxActionControl) regexpPatternChildrenInterator.next()).set(oldRedactColumn.getRegexpPattern());
											              redactModel2.setRegexpPattern(oldRedactColumn.getRegexpPattern());
											            }
											        }
												} else {
													((OptionalActionControl) regexpCtl).set(new Boolean(false));
													List<ActionControl> regexpPatternChildren =  ((OptionalActionControl) regexpCtl).getChildControls();
													
											        if (regexpPatternChildren != null) {
											        	Iterator regexpPatternChildrenIter = regexpPatternChildren.iterator();
											            if (regexpPatternChildrenIter != null) {
											              TextBoxActionControl textBoxActionControl = (TextBoxActionControl)regexpPatternChildrenIter.next();
											              BooleanCheckBoxActionControl booleanCheckBoxActionControl = (BooleanCheckBoxActionControl)regexpPatternChildrenIter.next();
											            }
											        }
												}
											}
											// Same pattern for the replacement string: switched on
											// and filled when stored, otherwise switched off.
											if (regexpCtl.getName().equals("redaction_regexp_replace_string")) {
												if (oldRedactColumn.getRegexpReplaceString() != null) {
													((OptionalActionControl) regexpCtl).set(new Boolean(true));
													List<ActionControl> regexpReplaceStringChildren = ((OptionalActionControl) regexpCtl).getChildControls();											
											        if (regexpReplaceStringChildren != null) {
											        	Iterator regexpReplaceStringChildrenIterator = regexpReplaceStringChildren.iterator();
											            if (regexpReplaceStringChildrenIterator != null) {
											              TextBoxActionControl textBoxActionControl = 
											                (TextBoxActionControl)regexpReplaceStringChildrenIterator.next();
											              textBoxActionControl.set(oldRedactColumn.getRegexpReplaceString());
											              redactModel2.setRegexpReplaceString(oldRedactColumn.getRegexpReplaceString());
											            }
											        }	
												} else {
													((OptionalActionControl) regexpCtl).set(new Boolean(false));
													List<ActionControl> replaceStringChindren = ((OptionalActionControl) regexpCtl).getChildControls();	
											        if (replaceStringChindren != null) {
											        	Iterator replaceStringChindrenIterator = replaceStringChindren.iterator();
											            if (replaceStringChindrenIterator != null) {
											              TextBoxActionControl textBoxActionControl = 
											                (TextBoxActionControl)replaceStringChindrenIterator.next();
											              BooleanCheckBoxActionControl booleanCheckBoxActionControl = 
											                (BooleanCheckBoxActionControl)replaceStringChindrenIterator.next();
											            }
											        }	
												}
											}
											
											// The stored position is a string parsed to int for
											// the spinner. A null or non-numeric value throws
											// NumberFormatException. The model keeps the original
											// string.
											if (regexpCtl.getName().equals("redaction_regexp_position")) {
												((SpinnerActionControl) regexpCtl).set(Integer.parseInt(oldRedactColumn.getRegexpPosition()));
												redactModel2.setRegexpPosition(oldRedactColumn.getRegexpPosition());
											}
											// The occurrence value follows the same parse rule as
											// the position.
											if (regexpCtl.getName().equals("redaction_regexp_occurrence")) {
												((SpinnerActionControl) regexpCtl).set(Integer.parseInt(oldRedactColumn.getRegexpOccurrence()));
												redactModel2.setRegexpOccurrence(oldRedactColumn.getRegexpOccurrence());
											}
											// The match parameter follows the pattern and
											// replace-string rule: switched on and copied into the
											// first child when stored, switched off otherwise.
											if (regexpCtl.getName().equals("redaction_regexp_match_parameter")) {
												if (oldRedactColumn.getRegexpMatchParameters() != null) {
													((OptionalActionControl) regexpCtl).set(new Boolean(true));

													List<ActionControl> regexpMatchParameterChildren = ((OptionalActionControl) regexpCtl).getChildControls();
											        if (regexpMatchParameterChildren != null) {
											        	Iterator regexpMatchParameterChildrenIterator = regexpMatchParameterChildren.iterator();
											            if (regexpMatchParameterChildrenIterator != null) {
											              ((TextBoxActionControl) regexpMatchParameterChildrenIterator.next()).set(oldRedactColumn.getRegexpMatchParameters());
											              redactModel2.setRegexpMatchParameter(oldRedactColumn.getRegexpMatchParameters());
											            }
											        }
												} else {
													((OptionalActionControl) regexpCtl).set(new Boolean(false));
													List<ActionControl> regexpMatchParameterChildren = ((OptionalActionControl) regexpCtl).getChildControls();
											        if (regexpMatchParameterChildren != null) {
											        	Iterator regexpMatchParameterChildrenIterator = regexpMatchParameterChildren.iterator();
											            if (regexpMatchParameterChildrenIterator != null) {
											              TextBoxActionControl textBoxActionControl = (TextBoxActionControl)regexpMatchParameterChildrenIterator.next();
											              BooleanCheckBoxActionControl booleanCheckBoxActionControl = (BooleanCheckBoxActionControl)regexpMatchParameterChildrenIterator.next();
											            }
											        }
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
