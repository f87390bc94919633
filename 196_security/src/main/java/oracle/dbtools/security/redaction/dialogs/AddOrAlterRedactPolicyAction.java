/*
 * Builds a redaction policy dialog that works as either a create dialog or an alter dialog,
 * depending on whether the selected object already has a policy. createControls checks this with
 * doesPolicyExist, rewrites the "ADD_OR_ALTER" argument to the resolved form, then builds either
 * the add layout or the alter layout. In alter mode an action combo is added, and listener
 * instances keep the column, function and expression controls in step with it. getScript and
 * getTitle use the same objectHasPolicy flag, so they must run after createControls has set it.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.security.SecurityArb;
import oracle.ide.Context;

/**
 * REDACT ACTION
 * 
 */
public class AddOrAlterRedactPolicyAction extends BaseRedactPolicyAction {
	/**
	 * Created only in createAlterControls, so it stays null in add mode.
	 */
	protected  ComboBoxActionControl alterActionCtl    = null;

	/**
	 * Chooses the controller's create or alter code template according to objectHasPolicy, which
	 * createControls sets.
	 */
	protected String getScript(ActionDialog.Values values)   {
        if (!objectHasPolicy) {      
        	return this.redactController.genCode("redaction_code_create");
        } else {
        	return this.redactController.genCode("redaction_code_alter");
        }
	}
	
	protected String getTitle() {
          if (!objectHasPolicy) {      
        	return SecurityArb.getString("SECURITY_REDACTION_CREATE_DIALOG_TITLE");
          } else {
  	        return SecurityArb.getString("SECURITY_REDACTION_ALTER_DIALOG_TITLE");
          }
	}

	@Override
	public void setArgs(String classArgs) {
		super.setArgs(classArgs);
		// The value is also kept in this class's own field, which getArgs returns, so the rewrite
		// in createControls is seen by later getArgs checks.
		this.classArgs = classArgs;
	}

	@Override
	public String getArgs() {
		return classArgs;
	}

	@Override
	public String getOperationalContext() {
		return "OPERATIONAL_CONTEXT_ALTER";
	}
	
	/**
	 * Default selection for the full action list. In the "ALTER,COLUMN" case it is replaced with
	 * the first modify/drop entry before the combo is built.
	 */
	private String alterAction = RedactConstants.REDACTION_ALTER_ACTION_TYPES[0];
	
	/**
	 * Returns true for every context.
	 */
	public @Override boolean isEnabled(Context context) {
		boolean args = true;
		return args;
	}

	@SuppressWarnings("null")
	@Override
	protected List<ActionControl> createControls(Connection conn) {
		List<ActionControl> controls = null;
		objectHasPolicy = doesPolicyExist();

        // Revise classArgs based on whether policy exists for the selected object and column
        if (getArgs().equals("ADD_OR_ALTER,TABLE")) {
        	if (!objectHasPolicy) {
        		setArgs("ADD,TABLE");
        	} else {
        		setArgs("ALTER,TABLE");
        	}
        } else if (getArgs().equals("ADD_OR_ALTER,COLUMN")) {
        	if (!objectHasPolicy) {
        		setArgs("ADD,COLUMN");
        	} else {
        		setArgs("ALTER,COLUMN");
        	}
        } else if (getArgs().equals("ADD_OR_ALTER,VIEW")) {
        	if (!objectHasPolicy) {
        		setArgs("ADD,VIEW");
        	} else {
        		setArgs("ALTER,VIEW");
        	}
        } else if (getArgs().equals("ADD_OR_ALTER,MATERIALIZED_VIEW")) {
        	if (!objectHasPolicy) {
        		setArgs("ADD,MATERIALIZED_VIEW");
        	} else {
        		setArgs("ALTER,MATERIALIZED_VIEW");
        	}            
        }

        // call superclass create controls
		super.createControls(conn);

        // build controls
		if (!objectHasPolicy) {
			// The base class's createControls runs first; its return value is ignored, and this
			// list is built from the inherited control fields.
			controls = createAddControls(conn);
		} else {
			controls = createAlterControls(conn);			
		}
		
		return controls;
	}

	
    /**
     * The add layout includes the enabled flag, which the alter layout omits. The policy name can
     * be edited, but schema and object cannot.
     */
    protected List<ActionControl> createAddControls(Connection conn) {
		List<ActionControl> controls = new Vector<ActionControl>();
		
		policyNameCtl.setEditable(true);
		schemaNameCtl.setEditable(false);
		objectNameCtl.setEditable(false);
		
		// When opened on a column, that column stays fixed. For a table or view, the user picks
		// the column.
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
	
    /**
     * The alter layout puts the action combo after the object fields. Two separate listener
     * instances share the same model and controller, one on the action combo and one on the column
     * combo.
     */
    protected List<ActionControl> createAlterControls(Connection conn) {
		List<ActionControl> controls 	= new Vector<ActionControl>();
		String[]       columnNames 		= null;
		
        // On a single column, only modify and drop are offered. Modify is preselected and also
        // written to the model as the starting action type.
        if ( this.getArgs().equals("ALTER,COLUMN") ) {
        	alterAction = RedactConstants.REDACTION_ALTER_ACTION_COLUMNS_MODIFY_DROP[0];
        	alterActionCtl  = new ComboBoxActionControl("redaction_alter_action", SecurityArb.getString("SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL"), RedactConstants.REDACTION_ALTER_ACTION_COLUMNS_MODIFY_DROP, alterAction, true);        
            redactModel.setActionType(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN);
        } else {
        	alterActionCtl  = new ComboBoxActionControl("redaction_alter_action", SecurityArb.getString("SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL"), RedactConstants.REDACTION_ALTER_ACTION_TYPES,                               alterAction, true);        	
        }
        // The controller is registered before the dialog listener on the same combo.
        alterActionCtl.addPropertyChangeListener(this.redactController);
        alterActionCtl.addPropertyChangeListener(new AddOrAlterActionPropertyChangeListener(this, this.redactController, this.redactModel));

        // Policy
        policyNameCtl.setEditable(false);
		schemaNameCtl.setEditable(false);
		objectNameCtl.setEditable(false);
		
		if (this.getArgs().equals("ALTER,COLUMN")) {
			columnNameCtl.setEditable(false);
		} else {
			columnNameCtl.setEditable(true);
		}
		columnNameCtl.addPropertyChangeListener(new AddOrAlterActionPropertyChangeListener(this, this.redactController, this.redactModel));
  
		controls.add(this.policyNameCtl);
		controls.add(this.policyDescriptionCtl);
		controls.add(this.schemaNameCtl);
        controls.add(this.objectNameCtl);
	    controls.add(alterActionCtl);

		// Columns not yet redacted
		columnNames = redactModel.getNonRedactedColumnNames();
		// In the "ALTER,COLUMN" case the column combo keeps its contents. Otherwise it starts with
		// non-redacted columns, and both column controls are made read-only when the model returns
		// none.
		if (this.getArgs().equals("ALTER,COLUMN")) {
			// The column the dialog was opened on stays fixed.
		} else if (columnNames != null) {
			columnNameCtl.reset(columnNames);
			columnNameCtl.setEditable(true);
			columnDescriptionCtl.setEditable(true);
		} else {
			columnNameCtl.reset(new String[0]);
			columnNameCtl.setEditable(false);
			columnDescriptionCtl.setEditable(false);
		}
		
		controls.add(columnNameCtl); 
		controls.add(columnDescriptionCtl);

		controls.add(this.expressionEditorIconCtl);
        // The expression editor starts read-only and disabled. Only the modify-expression action
        // in AddOrAlterActionPropertyChangeListener enables its children.
        expressionEditorCtl.setEditable(false);
        expressionIconCtl.setEditable(false);
        expressionEditorCtl.enableUI(false);
        expressionIconCtl.enableUI(false);

		controls.add(this.whatFunctionTypeCtl);
        
        return controls;
    }
	
    /**
     * These getters let AddOrAlterActionPropertyChangeListener reach the inherited controls; the
     * function-type getter returns whatFunctionTypeCtl.
     */
    public ComboBoxActionControl getColumnCtl() {
    	return columnNameCtl;
    }
    
    public TextBoxActionControl getColumnDescriptionCtl() {
    	return columnDescriptionCtl;
    }
            
    @Override
    public EditorActionControl getExpressionEditorCtl() {
    	return expressionEditorCtl;
    }

    public SideBySideActionControl getExpressionEditorIconCtl() {
    	return expressionEditorIconCtl;
    }

    public CardLayoutActionControl getFunctionTypeCtl() {
    	return whatFunctionTypeCtl;
    }
}
