/*
 * Keeps the redaction alter dialog's controls and its RedactModel in step when the user picks an
 * alter action or a column. AlterRedactPolicyAction registers one instance on its action combo and
 * another on its column combo, so both kinds of events arrive through propertyChange.
 * propertyChange unwraps the new value and passes it to updateColumnControl. For an action choice,
 * updateColumnControl tells the controller which DBMS_REDACT procedure applies, enables or locks
 * controls and refills the column list. For modify or drop actions, and for every column change,
 * updateOldRedactModel then loads that column's existing redaction settings into the function
 * controls and the model.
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

public class AlterActionPropertyChangeListener implements PropertyChangeListener {
	// member variables
	private AlterRedactPolicyAction alterActionDialog = null;
	/**
	 * Receives the chosen DBMS_REDACT procedure name, or null when the action is cleared.
	 */
	private RedactController redactController         = null;
	/**
	 * Shared with the dialog and the controller; this listener writes the column name,
	 * descriptions, the old column and function type, and the function parameters.
	 */
	private RedactModel redactModel                   = null;
    /**
     * The dialog's controls are read once in the constructor, so the dialog must have built them
     * before this listener is created; AlterRedactPolicyAction does so after super.createControls.
     */
    private ComboBoxActionControl columnNameCtl       = null;
    private TextBoxActionControl columnDescriptionCtl = null;
    private TextBoxActionControl policyDescriptionCtl = null;
    private EditorActionControl expressionEditorCtl   = null;
    private SideBySideActionControl expressionEditorIconCtl = null;
    /**
     * A card layout whose child panels are told apart by name
     * ("redaction_function_type_partial_panel", "..._regexp_panel" and so on);
     * updateOldRedactModel walks them by those names.
     */
    private CardLayoutActionControl functionCtl       = null;
    
	/**
	 * Keeps the dialog, controller and model and caches their controls; nothing is registered
	 * here, since the dialog adds the listener itself.
	 */
	public AlterActionPropertyChangeListener(AlterRedactPolicyAction actionDialog, 
			                                 RedactController controller,
			                                 RedactModel model) {
		
		alterActionDialog = actionDialog;
		redactController = controller;
		redactModel = model;
		
		// get the GUI controls 
		columnNameCtl = alterActionDialog.getColumnCtl();
		columnDescriptionCtl = alterActionDialog.getColumnDescriptionCtl();
		expressionEditorCtl = alterActionDialog.getExpressionEditorCtl();
		expressionEditorIconCtl = alterActionDialog.getExpressionEditorIconCtl();	
		policyDescriptionCtl = alterActionDialog.getPolicyDescriptionCtl();
		functionCtl = alterActionDialog.getFunctionTypeCtl();
		
	}
	
	/**
	 * Both combos fire through here, and the property name tells updateColumnControl which one
	 * changed.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		event.getNewValue();
		event.getOldValue();
		// Name of the parameter that was changed
		String eventName = event.getPropertyName();
		// Bean that fired the event.
		event.getSource().getClass().getName();
		
		// Events without a property name are ignored, so no control or model change happens.
		if(eventName == null) return;
		
		// Control events carry an ActionControl.Value wrapper; get() unwraps the plain value, e.g.
		// the selected action string.
		if((ActionControl.Value)event.getNewValue() != null) {
			updateColumnControl(eventName, (Object)((ActionControl.Value)event.getNewValue()).get());
		} 
		else {
			// A null new value is passed on unchanged. For the action event it then fails the
			// instanceof test and nothing happens; for the column event the model's column name
			// becomes null.
			updateColumnControl(eventName, null);

		}
	}
	
	/**
	 * Method to update the Column section with the new redaction value
	 * @param eventName
	 * @param newEventValue
	 */
	public void updateColumnControl(String eventName, Object newEventValue) {
		String columnName = null;
		// An empty choice list, used to clear the column combo when the model returns no column
		// names.
		String[] defaultColumn = new String[0];
		
		if(eventName == null) return;
		
		// event value is the column name so update the alter redaction model
		if(eventName.equals("redaction_column_name")) {			
			// The column combo's value is its selected name and is cast straight to String.
			columnName = (String)newEventValue;
			// update the new values 
			redactModel.setColumnName(columnName);
			// The description is looked up for the chosen column and written to both the model and
			// the text box, so the generated script and the screen show the same text.
			String redactionColumnDescription = redactModel.getColumnDescriptionForGivenColumn(columnName);
			redactModel.setColumnDescription(redactionColumnDescription);
			columnDescriptionCtl.set(redactionColumnDescription);
			
			// Update the old column attributes             
            updateOldRedactModel(redactModel, columnName);
		}
		
		// event value is the alter action type 		
		if(eventName.equals("redaction_alter_action") && newEventValue instanceof String) {
			// Despite its name, this holds the action the user has just selected.
			String oldActionType = (String)newEventValue;
			
			// reset the action
			if(oldActionType != null && oldActionType.length() == 0) {
				oldActionType = null;
				redactController.setActionType(null);
				return;
			}
			
			// add new column   
			if(oldActionType.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN)) {
				// Adding a column works only on columns that are not yet redacted, so there are no
				// old settings to load and updateOldRedactModel is not called in this branch.
				redactController.setActionType("DBMS_REDACT.ADD_COLUMN");
				
	            // update the GUI
				functionCtl.enableUI(true);
	            columnNameCtl.enableUI(true);
	            columnNameCtl.setEditable(true);
	            // The expression is not edited when adding a column, so the editor is locked.
	            expressionEditorCtl.setEditable(false);
	            
	            // get the non redact columns names as the new column might be one of these
	            String[] nonRedactedColumnNames = redactModel.getNonRedactedColumnNames();
	            if(nonRedactedColumnNames != null) {
		            columnNameCtl.reset(nonRedactedColumnNames);
		            // set the model up, as the selected column should be set when this change
		            // listener is called
		            redactModel.setOldColumnName(nonRedactedColumnNames[0]);
	            }
	            else {
		            columnNameCtl.reset(defaultColumn);
		            // With no candidate columns the combo is emptied and the old column name is
		            // set to the empty string.
		            redactModel.setOldColumnName("");
	            }
	            columnDescriptionCtl.setEditable(true);
	            policyDescriptionCtl.enableUI(true);
	            policyDescriptionCtl.setEditable(true);
	            // The expression icon panel and each of its children are disabled, so no
	            // expression can be entered for an added column.
	            expressionEditorIconCtl.enableUI(false);
	            expressionEditorIconCtl.setEditable(false);
	           
	            // disable the expression editor child controls
	            List<ActionControl> childControls = expressionEditorIconCtl.getChildControls();
	            for(ActionControl childControl : childControls) {
	            	childControl.enableUI(false);
	            	childControl.setEditable(false);
	            }
	            
	            // New columns default to full redaction; the function control stays enabled so the
	            // user can pick another type.
	            String functionType = redactModel.convertDatabaseToModelConstant("FULL REDACTION");
	            // update the combo box with the value
				functionCtl.setSelected(functionType);
				
			}
			
			// modify column  
			if(oldActionType.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN)) {
				// Modify column works only on columns that already have redaction, so the combo is
				// refilled with redacted names.
				redactController.setActionType("DBMS_REDACT.MODIFY_COLUMN");
				
				// update the GUI
				functionCtl.enableUI(true);
				columnNameCtl.enableUI(true);
	            columnNameCtl.setEditable(true);
	            
	            // get the redacted columns name as only the modify column actions on actual redact columns
	            String[] redactedColumnNames = redactModel.getRedactedColumnNames();
	            if(redactedColumnNames != null) {
		            columnNameCtl.reset(redactedColumnNames);
		            // set the model up, as the selected column should be set when this change
		            // listener is called
		            columnName = redactedColumnNames[0];
		            redactModel.setOldColumnName(columnName);
	            }
	            else {
		            columnNameCtl.reset(defaultColumn);
		            redactModel.setOldColumnName("");
	            }
	            columnDescriptionCtl.setEditable(true);
	            // Only the column's redaction is changed here, so the expression editor and its
	            // icons are locked.
	            expressionEditorCtl.setEditable(false);
	            expressionEditorIconCtl.enableUI(false);
	            expressionEditorIconCtl.setEditable(false);
	           
	            // disable the expression editor child controls
	            List<ActionControl> childControls = expressionEditorIconCtl.getChildControls();
	            for(ActionControl childControl : childControls) {
	            	childControl.enableUI(false);
	            	childControl.setEditable(false);
	            }
	            
	            // update the old redact model attributes
	            updateOldRedactModel(redactModel, columnName);
			}		
			
			// drop column  
			if(oldActionType.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN)) {
				// Dropping also takes only redacted columns. The first one is loaded so the user
				// sees what will be removed.
				redactController.setActionType("DBMS_REDACT.DROP_COLUMN");
				
				// update the GUI
				functionCtl.enableUI(true);
				columnNameCtl.enableUI(true);
	            columnNameCtl.setEditable(true);
	            expressionEditorIconCtl.enableUI(false);
	            
	            // get the redacted columns as only redacted columns can be dropped
	            String[] redactedColumnNames = redactModel.getRedactedColumnNames();
	            if(redactedColumnNames != null) {
		            columnNameCtl.reset(redactedColumnNames);
		            // set the model up, as the selected column should be set when this change
		            // listener is called
		            columnName = redactedColumnNames[0];
		            redactModel.setOldColumnName(columnName);
	            }
	            else {
		            columnNameCtl.reset(defaultColumn);
		            redactModel.setOldColumnName("");
	            }
	            // if dropping the column then these are not allowed
	            columnDescriptionCtl.setEditable(false);
	            policyDescriptionCtl.setEditable(false);
	            expressionEditorIconCtl.enableUI(false);
	            expressionEditorIconCtl.setEditable(false);
	           
	            // disable the expression editor child controls
	            List<ActionControl> childControls = expressionEditorIconCtl.getChildControls();
	            for(ActionControl childControl : childControls) {
	            	childControl.enableUI(false);
	            	childControl.setEditable(false);
	            }
	            
	            // update the old redact model attributes
	            updateOldRedactModel(redactModel, columnName);
			}				

			// modify expression  
			if(oldActionType.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION)) {
				// Modify expression unlocks the expression panel two levels deep: each child and
				// each grandchild. Null grandchild lists and null entries are skipped.
				redactController.setActionType("DBMS_REDACT.MODIFY_EXPRESSION");	
				
				// update the GUI
	            List<ActionControl> childControls = expressionEditorIconCtl.getChildControls();
	            for(ActionControl childControl : childControls) {
	            	childControl.enableUI(true);
	            	childControl.setEditable(true);
	            	
	            	List<ActionControl> grandChildControls = childControl.getChildControls();
	            	if(grandChildControls != null) {
	        	    	for(ActionControl grandChildControl : grandChildControls) {
		        	    	if(grandChildControl != null) {
		        	            grandChildControl.enableUI(true);
	        	                grandChildControl.setEditable(true);
	        	    		}
	                    }
	            	}
	            }
	            
	            // the column description is not editable when modifying the expression
	            columnDescriptionCtl.setEditable(false);
	            policyDescriptionCtl.setEditable(true);
	            
	            // modifying expression so set the default function type and it is not editable
	            String functionType = redactModel.convertDatabaseToModelConstant("FULL REDACTION");
	            // update the combo box with the value
				functionCtl.setSelected(functionType);
				// The function type is set to full redaction and then disabled, so the user cannot
				// change it for this action.
				functionCtl.enableUI(false);	
				// The same text is converted twice: into the combo's model constant for display,
				// and into the DBMS constant kept as the old function type.
				redactModel.setOldFunctionType(redactModel.convertToDMBS_Constant("FULL REDACTION"));

			}							
		}
	}	

	/**
	 * This method is used to update the old redact model properties 
	 * with the current column properties
	 * @param redactModel the redact model
	 * @param columnName the column name to get the values from.
	 */
	private void updateOldRedactModel(RedactModel redactModel, String columnName) {
		// update the Function type and parameters with the column that is about to be modified
        RedactColumn redactColumn = redactModel.findOldColumnDetails(columnName);
        // When the model holds no details for the column, nothing is updated and the controls keep
        // their current values.
        if(redactColumn != null) {
        	// update the column description GUI as this may be different from current one
        	columnDescriptionCtl.set(redactColumn.getDescription());
        	
        	// now update the redaction function type
        	String functionType = redactModel.convertDatabaseToModelConstant(redactColumn.getFunctionType());
        	
        	// update the combo box with the value
			functionCtl.setSelected(functionType);
        	// update the oldmodel
        	redactModel.setOldFunctionType(redactModel.convertToDMBS_Constant(redactColumn.getFunctionType()));
        	
        	// now update any parameters that are not control values 
        	List<ActionControl> childRedactControls = functionCtl.getChildControls();
        	// Each function-type panel is matched by name so that only the parameters of that type
        	// are copied from the stored column.
        	if(childRedactControls != null) {
	        	for(ActionControl childControl : childRedactControls) {
	        		if(childControl != null) {
		        		if(childControl.getName().equals("redaction_function_type_partial_panel")) {
		                    List<ActionControl> gcControls = childControl.getChildControls();
		                    if(gcControls != null) {
		                    for(ActionControl gcControl : gcControls) {				
		                    	// Partial redaction keeps its parameters as a single string; it
		                    	// goes into the text box and the model unchanged.
		                    	if(gcControl.getName().equals("redaction_function_parameters_partial")) {
		      					    ((TextBoxActionControl)gcControl).set(redactColumn.getFunctionParameters());
		      					    redactModel.setFunctionParameters(redactColumn.getFunctionParameters());
		                    	}
		                    }
		                    }
		        		}
		        		else if(childControl.getName().equals("redaction_function_type_random_panel") ||
		        				        		          		childControl.getName().equals("redaction_function_type_none_panel")   ||
		        				                          		childControl.getName().equals("redaction_function_type_full_panel")) {
		        			// these function types have no parameters
		        			redactModel.resetFunctionParameters();
		        		}
		                else if(childControl.getName().equals("redaction_function_type_regexp_panel")) {
		                    // Regexp redaction spreads its settings over separate child controls,
		                    // each handled by name below.
		                    List<ActionControl> gcControls = childControl.getChildControls();
		                    if(gcControls != null) {
		                    for(ActionControl gcControl : gcControls) {				
		                    	if(gcControl.getName().equals("redaction_regexp_pattern")) {
		                    		// A stored pattern ticks the optional control, and its first
		                    		// child text box receives the pattern, which is also written
		                    		// to the model.
		                    		if(redactColumn.getRegexpPattern() != null) {
		    	                    	((OptionalActionControl)gcControl).set(true);
		    	                    	List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		    	                    	if(optionalChildControls != null) {
		    	                    		// Only the first child is read; it must be a
		    	                    		// TextBoxActionControl or the cast throws.
		    	                    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		    	                    		if(itOptionalChildControls != null) {
		    	                    		    TextBoxActionControl textActionControl = (TextBoxActionControl)itOptionalChildControls.next();
		    	                    	        textActionControl.set(redactColumn.getRegexpPattern());
		    	                    	        redactModel.setRegexpPattern(redactColumn.getRegexpPattern());    	                    		
		    	                    		}
		    	                    	}
		                    	    }
		                    		else {
		                    			// set up regexp control
		                    			((OptionalActionControl)gcControl).set(false);
		                    			// With no stored pattern the optional control is unticked;
		                    			// its children are read in order (text box, then check
		                    			// box), but their values are not written.
		                    			List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		                    	    	if(optionalChildControls != null) {
		                    	    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		                    	    		if(itOptionalChildControls != null) {
		                    	    			TextBoxActionControl regexpControl1 = (TextBoxActionControl) itOptionalChildControls.next();
		                    	    			BooleanCheckBoxActionControl regexpControl2 = (BooleanCheckBoxActionControl) itOptionalChildControls.next();
		                    	    		}
		                    	    	}
		                    		}		                    		
		                    	}
		                    	// The replace string follows the same rule as the pattern: present
		                    	// ticks and fills the first child; absent unticks.
		                    	if(gcControl.getName().equals("redaction_regexp_replace_string")) {
		                    		if(redactColumn.getRegexpReplaceString() != null) {
		    	                    	((OptionalActionControl)gcControl).set(true);
		    	                    	List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		    	                    	if(optionalChildControls != null) {
		    	                    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		    	                    		if(itOptionalChildControls != null) {
		    	                    		    TextBoxActionControl textActionControl = (TextBoxActionControl)itOptionalChildControls.next();
		    	                    	        textActionControl.set(redactColumn.getRegexpReplaceString());
		    	                    	        redactModel.setRegexpReplaceString(redactColumn.getRegexpReplaceString());    	                    		
		    	                    		}
		    	                    	}
		                    	    }
		                    		else {
		                    			((OptionalActionControl)gcControl).set(false);
		                    			List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		                    	    	if(optionalChildControls != null) {
		                    	    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		                    	    		if(itOptionalChildControls != null) {
		                    	    			TextBoxActionControl regexpControl1 = (TextBoxActionControl) itOptionalChildControls.next();
		                    	    			BooleanCheckBoxActionControl regexpControl2 = (BooleanCheckBoxActionControl) itOptionalChildControls.next();
		                    	    		}
		                    	    	}
		                    		}	                    		
		                    	}	                    	
		                    	// The spinner needs an int, so the stored text is parsed (e.g. "1"
		                    	// becomes 1). The model keeps the original string, and text that
		                    	// is not a whole number makes parseInt throw
		                    	// NumberFormatException.
		                    	if(gcControl.getName().equals("redaction_regexp_position")) {
		                    		((SpinnerActionControl)gcControl).set(Integer.parseInt(redactColumn.getRegexpPosition()));
			                        redactModel.setRegexpPosition(redactColumn.getRegexpPosition());
		                    	}
		                    	// The occurrence is parsed the same way as the position; e.g. "0"
		                    	// sets the spinner to 0.
		                    	if(gcControl.getName().equals("redaction_regexp_occurrence")) {
		                    		((SpinnerActionControl)gcControl).set(Integer.parseInt(redactColumn.getRegexpOccurrence()));
		                    		redactModel.setRegexpOccurrence(redactColumn.getRegexpOccurrence());
		                    	}	
		                    	// Match parameters follow the optional-control rule too: stored
		                    	// text ticks the control and fills its first text box, and null
		                    	// unticks it.
		                    	if(gcControl.getName().equals("redaction_regexp_match_parameter")) {
		                    		if(redactColumn.getRegexpMatchParameters() != null) {
		    	                    	((OptionalActionControl)gcControl).set(true);
		    	                    	List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		    	                    	if(optionalChildControls != null) {
		    	                    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		    	                    		if(itOptionalChildControls != null) {
		    	                    		    TextBoxActionControl textActionControl = (TextBoxActionControl)itOptionalChildControls.next();
		    	                    	        textActionControl.set(redactColumn.getRegexpMatchParameters());
		    	                    	        redactModel.setRegexpMatchParameter(redactColumn.getRegexpMatchParameters());    	                    		
		    	                    		}
		    	                    	}
		                    	    }
		                    		else {
		                    			((OptionalActionControl)gcControl).set(false);
		                    			List<ActionControl> optionalChildControls = ((OptionalActionControl)gcControl).getChildControls();
		                    	    	if(optionalChildControls != null) {
		                    	    		Iterator<ActionControl> itOptionalChildControls = optionalChildControls.iterator();
		                    	    		if(itOptionalChildControls != null) {
		                    	    			TextBoxActionControl regexpControl1 = (TextBoxActionControl) itOptionalChildControls.next();
		                    	    			BooleanCheckBoxActionControl regexpControl2 = (BooleanCheckBoxActionControl) itOptionalChildControls.next();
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
