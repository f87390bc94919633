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

// This class provides functionality to Alter the policy
public class AlterRedactPolicyAction extends BaseRedactPolicyAction {

	// additional controls to hold the different alter actions
	protected ComboBoxActionControl alterActionCtl = null;
    /**
     * By default the first alter action type is selected when the dialog opens.
     */
    private String alterAction = RedactConstants.REDACTION_ALTER_ACTION_TYPES[0];

	protected List<ActionControl> createControls(Connection conn) {
		super.createControls(conn);
		 
		// depending on the syntax used to display this dialog set the controls up accordingly
		if(this.getArgs().equals("ALTER,COLUMN")) {
			alterAction =  RedactConstants.REDACTION_ALTER_ACTION_COLUMNS_MODIFY_DROP[0];
		    alterActionCtl = new ComboBoxActionControl("redaction_alter_action", 
						                                   SecurityArb.getString("SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL"), 
						                                   RedactConstants.REDACTION_ALTER_ACTION_COLUMNS_MODIFY_DROP,
						                                   alterAction,
						                                   true);

		    redactModel.setActionType(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN);
		}
		else {
		    alterActionCtl = new ComboBoxActionControl("redaction_alter_action", 
														SecurityArb.getString("SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL"), 
														RedactConstants.REDACTION_ALTER_ACTION_TYPES,
														alterAction,
														true);
		}
			
        // add the controller to as a listener
        alterActionCtl.addPropertyChangeListener(redactController);
        // add the behaviour for dropping and modifying columns 
        alterActionCtl.addPropertyChangeListener(new AlterActionPropertyChangeListener(this,redactController,  redactModel));

		    // Altering keeps the policy name, schema and object fixed.
		    policyNameCtl.setEditable(false);
		    schemaNameCtl.setEditable(false);
		    objectNameCtl.setEditable(false);
		    
            // depending on the syntax used to display this dialog set the controls up accordingly
		    if (this.getArgs().equals("ALTER,COLUMN")) {
		    	// always have modify action so can't change it
		    	columnNameCtl.setEditable(false);  	
		    }
		    else {
		    	columnNameCtl.setEditable(true);
		    }
		    // add the behaviour for dropping and modifying columns 
            columnNameCtl.addPropertyChangeListener(new AlterActionPropertyChangeListener(this,redactController,  redactModel));
            
		    
		    List<ActionControl> controls = new Vector<ActionControl>();
		    controls.add(policyNameCtl);
		    controls.add(policyDescriptionCtl);
		    controls.add(schemaNameCtl);
		    controls.add(objectNameCtl);
		    controls.add(alterActionCtl);
		    // column section depends on the alter action value, this replaces
		    // the default one
		    String[] nonRedactedColumnNames = redactModel.getNonRedactedColumnNames();
		    // update the column part of the GUI
		    if(nonRedactedColumnNames != null) {
		       // in modify column mode the column choice stays fixed
		       if (!this.getArgs().equals("ALTER,COLUMN")) {
		           columnNameCtl.reset(nonRedactedColumnNames);
		           columnNameCtl.setEditable(true);
		       }
		       columnDescriptionCtl.setEditable(true);
		    }
		    else {
		    	// With no non-redacted columns the list is empty and the column fields are locked,
		    	// which overrides the editable setting made above.
		    	columnNameCtl.reset(new String[0]);
		    	columnNameCtl.setEditable(false);
		        columnDescriptionCtl.setEditable(false);		    	
		    }

		    controls.add(columnNameCtl);
		    controls.add(columnDescriptionCtl);     
		    controls.add(expressionEditorIconCtl);
		    // expression icons and edit are not editable
		    expressionEditorCtl.setEditable(false);
		    expressionIconCtl.setEditable(false);
		    
		    expressionEditorCtl.enableUI(false);
		    expressionIconCtl.enableUI(false);
		    
		    // add the function type control
		    controls.add(whatFunctionTypeCtl); 		    
		    return controls;
	}
	
	// overwrite the getScript method
	protected String getScript(ActionDialog.Values values) {
		return redactController.genCode("redaction_code_alter");
	}
	
    protected String getTitle() {
        return SecurityArb.getString("SECURITY_REDACTION_ALTER_DIALOG_TITLE");
    }
    
    // keep the args so getArgs returns them
    @Override
    public void setArgs(String args) {
    	super.setArgs(args);
    	// The args are kept in this class as well, and getArgs returns this copy.
    	this.classArgs = args;
	}
    
    @Override
    public String getArgs() {
    	return this.classArgs;
	}   
	
    // report the alter operational context
	@Override
	public String getOperationalContext() {
		// Tells shared code this dialog is altering a policy.
		return "OPERATIONAL_CONTEXT_ALTER";
	}   
	
    public boolean isEnabled(Context context) {
        return true;
    }
    
    /**
     * Return the column control item
     * @return  GUI Column control
     */
    public ComboBoxActionControl getColumnCtl() {
    	return this.columnNameCtl;
    }
    
    /**
     * Return the column description control item
     * @return GUI Column description control
     */
    public TextBoxActionControl getColumnDescriptionCtl() {
    	return this.columnDescriptionCtl;
    }

    /**
     * Return the expression editor control item    
     * @return the GUI Expression control
     */
	public EditorActionControl getExpressionEditorCtl() {
		return this.expressionEditorCtl;
	}
	
    /**
     * Return the expression editor icon control item
     * @return the GUI expression editor icon control
     */
	public SideBySideActionControl getExpressionEditorIconCtl() {
		return this.expressionEditorIconCtl;
	}	
	
    /**
     * Return the function Type control item
     * @return the GUI function type GUI item
     */
	public CardLayoutActionControl getFunctionTypeCtl() {
		return this.whatFunctionTypeCtl;
	}    
	

}
