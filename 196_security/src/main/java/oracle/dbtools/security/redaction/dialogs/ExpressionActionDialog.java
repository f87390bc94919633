/*
 * Builds the dialog for editing a redaction expression, made of a card panel with a default card
 * and an advanced card. The default card shows a fixed 1=1 in a read-only editor. On the advanced
 * card, a session attribute, a condition and a user name are combined into a SYS_CONTEXT
 * expression, which then appears in an editor the user can enable. Control changes go to
 * ExpressionPropertyChangeListener, which calls back into the public methods here and into
 * RedactController. The model, controller and listener are shared state that invoke sets before
 * calling super.invoke, and createControls dereferences all three.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.security.SecurityArb;
import oracle.dbtools.security.redaction.controller.RedactController;
import oracle.dbtools.security.redaction.model.RedactModel;
import oracle.javatools.util.ArrayMap;

/**
 * Returns no script and no args; the built expression leaves only through RedactController.
 */
public class ExpressionActionDialog extends oracle.dbtools.raptor.ui.actions.SimpleActionDialog    
    
{
    protected EditorActionControl  expressionEditorDefaultCtl = null;
    protected EditorActionControl  expressionEditorAdvancedCtl = null;
    protected EditorActionControl  expressionEditorApexCtl = null;
        
    protected BooleanCheckBoxActionControl editCheckCtl = null;
    protected BooleanCheckBoxActionControl defaultEditCheckCtl = null;
    
    protected SideBySideActionControl expressionEditorCheckCtl = null;
   
    protected ComboBoxActionControl userenvCtl = null;
    protected ComboBoxActionControl conditionChoiceCtl = null;
    protected TextBoxActionControl otherSchemaCtl = null;
  
    protected ComboBoxActionControl apexUserCtl = null;
    protected ComboBoxActionControl apexConditionCtl = null;
    protected TextBoxActionControl apexOtherUserCtl = null;
    
    /**
     * Values copied from the model at the start of createControls; the value decides which card
     * starts selected.
     */
    protected String redactionExpressionValue = null;
    protected String redactionExpressionType = null;
    
    protected RedactModel redactModel = null;
    protected RedactController redactController = null;
    
    /**
     * Holds the two cards; its id EXPRESSION_BUILDER_TYPE_CARD_PANEL is the property name the
     * listener reacts to.
     */
    private CardLayoutActionControl whatExpressionTypeCtl = null;
    
    protected ExpressionPropertyChangeListener expressionPropertyChangeListener = null;
        
    /**
     * The first entries of the session and condition lists act as defaults for both the combos and
     * the model.
     */
    private String defaultSession = RedactConstants.EXPRESSION_BUILDER_SESSION_LIST[0];
    private String defaultSessionChoice = RedactConstants.EXPRESSION_BUILDER_SESSION_CHOICE_LIST[0];
    private String otherUserName = "";

    private String expressionDefaultType = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_DEFAULT_TYPE");
    private String expressionAdvancedType = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_ADVANCED_TYPE");
    private String expressionApexType = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_APEX_TYPE");
    
    @Override
    public void setArgs(String s)
    {

    }


	@Override
    protected List<ActionControl> createControls(Connection connection) {
    	// Reads redactModel, so invoke must already have stored it.
    	redactionExpressionValue = redactModel.getExpression();
    	redactionExpressionType = redactModel.getExpressionType();
    	
	    PropertyPanelActionControl expressionDefaultCtl = new PropertyPanelActionControl(RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE,RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE ); 	

    	expressionEditorDefaultCtl = new EditorActionControl("EXPRESSION_BUILDER_DEFAULT_EDITOR", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_LABEL")
    			, "1=1", "x.pls");
    	
    	expressionEditorDefaultCtl.addPropertyChangeListener(expressionPropertyChangeListener);
    	expressionEditorDefaultCtl.setSpringVertical(true);
    	expressionEditorDefaultCtl.setFillVertical(true);
    	// Disabled and read-only, so the default card can only ever show the fixed 1=1.
    	expressionEditorDefaultCtl.enableUI(false);
    	expressionEditorDefaultCtl.setEditable(false);  
    	
    	redactController.setUserEnv ( "1=1" );
    	  	
    	expressionDefaultCtl.addChildControls(new ArrayList<ActionControl>(){{
        		add(expressionEditorDefaultCtl);
        		}
        	});
    	expressionDefaultCtl.addPropertyChangeListener( redactController );

	    PropertyPanelActionControl expressionAdvancedCtl = new PropertyPanelActionControl(RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE,RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE ); 	  
    	userenvCtl = new ComboBoxActionControl("EXPRESSION_BUILDER_SESSION", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_LABEL"), RedactConstants.EXPRESSION_BUILDER_SESSION_LIST, defaultSession, true);
    	// Seeds the model with the same default the combo shows, so createUserPolicyExpression has
    	// a user env before the user touches the combo.
    	redactModel.setUserEnv( defaultSession  );    	    	
    	userenvCtl.addPropertyChangeListener(expressionPropertyChangeListener);

    	conditionChoiceCtl = new ComboBoxActionControl("EXPRESSION_BUILDER_SESSION_CHOICE", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_LABEL"), RedactConstants.EXPRESSION_BUILDER_SESSION_CHOICE_LIST, defaultSessionChoice, true);
    	// Likewise seeds the condition choice, and setOtherUser below seeds an empty user name.
    	redactModel.setConditionChoice(defaultSessionChoice);    	    	
    	conditionChoiceCtl.addPropertyChangeListener(expressionPropertyChangeListener);

    	otherSchemaCtl = new TextBoxActionControl("EXPRESSION_BUILDER_OTHER_SCHEMA_NAME", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_OTHER_SCHEMA_LABEL"), otherUserName, null, true);
    	redactController.setOtherUser( otherUserName );
    
    	otherSchemaCtl.addPropertyChangeListener(expressionPropertyChangeListener); 	
    	
    	expressionEditorAdvancedCtl = new EditorActionControl("EXPRESSION_BUILDER_ADVANCED_EDITOR", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_LABEL")
    			, redactionExpressionValue, "x.pls");
    	
    	expressionEditorAdvancedCtl.addPropertyChangeListener(expressionPropertyChangeListener);  	
    	expressionEditorAdvancedCtl.setSpringVertical(true);
    	expressionEditorAdvancedCtl.setFillVertical(true);
    	// Starts disabled; ticking editCheckCtl enables it through the listener.
    	expressionEditorAdvancedCtl.enableUI(false);

    	// Unchecked at first, so the advanced editor stays locked until the user asks to edit.
    	editCheckCtl = new BooleanCheckBoxActionControl("EXPRESSION_BUILDER_EDITOR_ENABLE_CHECKBOX", SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_EDIT_CHECKBOX_LABEL") ,false,false, true);
    	editCheckCtl.addPropertyChangeListener(expressionPropertyChangeListener);  	
   	
    	expressionAdvancedCtl.addChildControls(new ArrayList<ActionControl>(){{
		    	add(userenvCtl);
		    	add(conditionChoiceCtl);
		    	add(otherSchemaCtl);
		    	add(editCheckCtl);	    	
		    	add(expressionEditorAdvancedCtl);
    		}
    	});
    	// Both panels also report changes to the controller, besides the per-control listener on
    	// their children.
    	expressionAdvancedCtl.addPropertyChangeListener( redactController );

    	
    	
	    ArrayMap<String, ActionControl>  panels = new ArrayMap<String, ActionControl>(){{
	        // no card is added for the apex type
	    	put(RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE, expressionDefaultCtl);
	    	put(RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE, expressionAdvancedCtl);
	    }};

	    whatExpressionTypeCtl = new CardLayoutActionControl("EXPRESSION_BUILDER_TYPE_CARD_PANEL",null,	
	    		CardLayoutPanel.Type.TITLE_BORDER,SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_TYPE_PANEL_TITLE"), panels,true);

	    // The card is picked by exact text: "1=1" selects default, "apex" selects the apex type,
	    // and anything else, such as a SYS_CONTEXT condition, selects advanced. The model's
	    // expression must be non-null here.
	    if (redactionExpressionValue.equals( "1=1"))
	    	whatExpressionTypeCtl.setSelected(RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE);
	    else if (redactionExpressionValue.equals( "apex"))
	    	whatExpressionTypeCtl.setSelected(RedactConstants.REDACTION_EXPRESSION_BUILDER_APEX_PANEL_TYPE);
	    else
	    	whatExpressionTypeCtl.setSelected(RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE);

	    whatExpressionTypeCtl.setSpringVertical(true);
	    whatExpressionTypeCtl.setFillVertical(true);
	    whatExpressionTypeCtl.addPropertyChangeListener(expressionPropertyChangeListener);
	    
	    // Only the card control is returned at top level; every other control is nested inside one
	    // of its two panels.
	    List<ActionControl> list = new Vector<ActionControl>();
	    list.add(whatExpressionTypeCtl);

	    return list;       
	}
	
	  
	@Override
	protected String getScript(final oracle.dbtools.raptor.ui.actions.SimpleActionDialog.Values values) {
	    return null;
	}		
	
	@Override
	protected String getTitle()
	{
	    return SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER");
	}


	@Override
	public String getArgs() {
        return null;
	}
    
    
    /**
     * The order matters: the model and controller must be stored and the listener built before
     * super.invoke, because createControls uses all three.
     */
    public void invoke( RedactModel redactModel , RedactController redactController)
    {	    
    	this.redactModel = redactModel;
    	this.redactController = redactController;    	

    	this.expressionPropertyChangeListener = new ExpressionPropertyChangeListener(this, this.redactModel , this.redactController) ;
     	super.invoke(this.redactModel.getDBObject());
    }    	

    /**
     * Re-enables the advanced inputs and reloads the advanced editor from the model's stored
     * advanced expression, so leaving the default restores earlier work.
     */
    public void unsetDefaultExpression() {
    	userenvCtl.enableUI(true);
    	conditionChoiceCtl.enableUI(true);
    	otherSchemaCtl.enableUI(true);
    	defaultEditCheckCtl.set(false);
    	editCheckCtl.enableUI(true);
    	editCheckCtl.setEditable(true);
    	expressionEditorAdvancedCtl.set( redactModel.getAdvancedExpression());
    	enableAdvancedEditor();
    }
    
    /**
     * Locks every advanced input and has the controller set its default expression, leaving 1=1 as
     * the only value shown.
     */
    public void setDefaultExpression() {
    	userenvCtl.enableUI(false);
    	conditionChoiceCtl.enableUI(false);
    	otherSchemaCtl.enableUI(false);    	
    	editCheckCtl.enableUI(false);
    	editCheckCtl.setEditable(false);
    	defaultEditCheckCtl.set(true);
    	expressionEditorDefaultCtl.set("1=1");
    	redactController.setDefaultExpression();
    	disableAdvancedEditor();
    }
    
    public void enableAdvancedEditor() {
    	expressionEditorAdvancedCtl.enableUI(true);
    	expressionEditorAdvancedCtl.setEditable(true);
    	
    }
    
    public void disableAdvancedEditor() {
    	expressionEditorAdvancedCtl.enableUI(false);
    	expressionEditorAdvancedCtl.setEditable(false);
    }
    
    /**
     * Rebuilds the advanced expression from the model's current user env, condition choice and
     * other user, then stores it and shows it through the controller and model.
     */
    public void createUserPolicyExpression() {
    	String userEnvName;
    	String conditionOperator;
    	String userEnv = redactModel.getUserEnv();
    	
    	// Display strings from SecurityArb are mapped to SYS_CONTEXT attribute names; an
    	// unrecognised string falls back to SESSION_USER.
    	if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_USER" ) ) )
    		userEnvName = "SESSION_USER";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_ROLE" ) ) )
    		userEnvName = "SYS_SESSION_ROLES";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_APPLICATION" ) ) )
    		userEnvName = "MODULE";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER" ) ) )
    		userEnvName = "CLIENT_IDENTIFIER";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION" ) ) )
    		userEnvName = "CLIENT_INFO";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS" ) ) )
    		userEnvName = "IP_ADDRESS";	
    	else if ( userEnv.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME" ) ) )
    		userEnvName = "HOST";
        else 
        	userEnvName = "SESSION_USER";
    	    		
    	String conditionChoice = redactModel.getConditionChoice(); 
    	
    	// Only the "is" choice yields "="; "is not" and any unrecognised choice yield "!=".
    	if ( conditionChoice.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_ISNOT" ) ) )
    		conditionOperator = "!=";
    	else if (  conditionChoice.equals ( SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_IS" ) ) )
    		conditionOperator = "=";
    	else
    		conditionOperator = "!=";
    		
    	String policyExpression =  ""; 
     	String otherUser = redactModel.getOtherUser();
    	
     	// Each single quote becomes four, matching the doubled quotes around every literal in the
     	// built text; for example, O'BRIEN becomes O''''BRIEN.
     	String otherUserLiteral = otherUser.replace("'", "''''");
    	
    	// The roles branch uses the user name as the SYS_CONTEXT parameter and compares the result
    	// with TRUE. Example: user "HR_ROLE" gives SYS_CONTEXT (  ''SYS_SESSION_ROLES'' ,
    	// ''HR_ROLE'' ) = ''TRUE''.
    	if ( userEnvName.equals ("SYS_SESSION_ROLES") )
    		policyExpression = "SYS_CONTEXT (  ''"+userEnvName + "'' , ''"+ otherUserLiteral + "'' ) " + conditionOperator + " ''TRUE''";
    	else // userenv
    		policyExpression = "SYS_CONTEXT ( ''USERENV'',''"+userEnvName + "'' ) " + conditionOperator + "''"+ otherUserLiteral +"''";

    	// For example, Session User, Is Not and HR give SYS_CONTEXT ( ''USERENV'',''SESSION_USER''
    	// ) !=''HR''. The editor is then refreshed from the model rather than from
    	// policyExpression.
    	redactController.setAdvancedExpression( policyExpression);
    	enableAdvancedEditor();
    	expressionEditorAdvancedCtl.set(redactModel.getAdvancedExpression());     	   
    }
    
	/**
	 * On apply, the work is handed to the controller.
	 */
	protected void processDialogOnApply(JEWTDialog dialog) {
		redactController.updateExpressionOnDialog( );
	}
}
