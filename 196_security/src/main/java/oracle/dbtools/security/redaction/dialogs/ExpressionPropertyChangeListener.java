/*
 * Routes property changes from the expression dialog's controls to RedactController and back into
 * ExpressionActionDialog. Each event's property name is the id a control was created with. Its new
 * value is unwrapped from ActionControl.Value, and updateColumnControl then tests that id against
 * each known id in turn. Checkbox values arrive as the string "true" or something else. Empty text
 * and combo values are ignored, so clearing a field leaves the built expression unchanged.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.security.redaction.controller.RedactController;
import oracle.dbtools.security.redaction.model.RedactModel;

public class ExpressionPropertyChangeListener implements PropertyChangeListener  {

    RedactController redactController = null;
    RedactModel redactModel = null; 
    ExpressionActionDialog expressionActionDialog = null;
    
    public ExpressionPropertyChangeListener( ExpressionActionDialog expressionActionDialog, RedactModel redactModel , RedactController redactController )
    {     
        this.expressionActionDialog = expressionActionDialog;
    	this.redactController = redactController;
		this.redactModel = redactModel;      
    }	
	
	@Override
	public void propertyChange( PropertyChangeEvent e )
	{

		Object newValue = e.getNewValue();
        Object oldValue = e.getOldValue();
        
        String propertyName = e.getPropertyName();
        String sourceControlName = e.getSource().getClass().getName();    

        if ( propertyName == null ) {   
            return;
        }   

        // The new value is assumed to be an ActionControl.Value. A null Value is passed on as
        // null, which updateColumnControl ignores.
        ActionControl.Value val = (ActionControl.Value) e.getNewValue();
        if ( val != null ) {
            updateColumnControl( propertyName , ( val.get()));
        } else {
             updateColumnControl( propertyName , null );
        }       
	}
	
	 public void updateColumnControl( String propertyName, Object newValue )
	 {    
		 if ( propertyName == null ) 
		      return; 
		 
		 // A null value changes nothing: the expression controls have no say in the action type.
		 if ( newValue == null ) {
			 return;
		}	      
		
		// Ticking the default box locks the advanced inputs and stores 1=1. Unticking it reopens
		// them and clears both the stored expression and the default editor.
		if ( propertyName.equals( "EXPRESSION_BUILDER_EDITOR_DEFAULT_CHECKBOX" ) )
		{
			if ( ((String)newValue).equals("true")) 
			{
				expressionActionDialog.setDefaultExpression();
				redactController.setExpression("1=1");
				expressionActionDialog.expressionEditorDefaultCtl.set("1=1");
			} 
			else 
			{
				expressionActionDialog.unsetDefaultExpression();
				redactController.setExpression("");
				expressionActionDialog.expressionEditorDefaultCtl.set("");
			}
		}
		 
		// createUserPolicyExpression already enables the advanced editor, so the call after it
		// only repeats that step.
		if ( propertyName.equals( "EXPRESSION_BUILDER_EDITOR_ENABLE_CHECKBOX" ) )
		{
			if ( ((String)newValue).equals("true")) 
			{
				expressionActionDialog.createUserPolicyExpression();
				expressionActionDialog.enableAdvancedEditor();
			} 
			else 
			{
				expressionActionDialog.disableAdvancedEditor();
			}
		}

		
		// A non-empty name is stored first and the expression is rebuilt from it; the session and
		// condition branches below follow the same pattern.
		if ( propertyName.equals( "EXPRESSION_BUILDER_OTHER_SCHEMA_NAME" ) )
		{
	        String otherUser = ((String)newValue);
	        if ( otherUser != null && otherUser.length() > 0)
	        {
	        	redactController.setOtherUser(otherUser);
	        	expressionActionDialog.createUserPolicyExpression();
	        }
		}
		
		if ( propertyName.equals( "EXPRESSION_BUILDER_SESSION" ) )
		{
	        String session = ((String)newValue);
	        if ( session != null && session.length() > 0)
	        {
	        	redactController.setUserEnv(session);
	        	expressionActionDialog.createUserPolicyExpression();
	        }
		}
	
		if ( propertyName.equals( "EXPRESSION_BUILDER_SESSION_CHOICE" ) )
		{
	        String choice = ((String)newValue);
	        if ( choice != null && choice.length() > 0)
	        {
	        	redactController.setConditionChoice(choice);
	        	expressionActionDialog.createUserPolicyExpression();
	        }
		}
		
		
		if ( propertyName.equals( "EXPRESSION_BUILDER_ADVANCED_EDITOR" ) )
		{
			String advancedValue = 	(String)newValue;
	        if ( advancedValue != null && advancedValue.length() > 0)
	        {
	        	// Typed text is stored as the expression directly, without going through
	        	// createUserPolicyExpression.
	        	redactController.setExpression(advancedValue);
	        }
		}
		
	   if ( propertyName.equals( "EXPRESSION_BUILDER_TYPE_CARD_PANEL" ) )
       {
           String value = ((String)newValue);
           if ( value != null &&  value.length() > 0)
           {               
	           // Only the default and advanced ids act here. Any other value, such as the apex
	           // type, changes neither the type nor the expression.
	           if ( value.equals(RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE))
	           {
	        	 redactController.setExpressionType(RedactConstants.REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE);
	        	   redactController.setDefaultExpression();
	           }
	           if ( value.equals(RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE))
	           {
	        	   redactController.setExpressionType(RedactConstants.REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE);
	        	   // Switching back to advanced has the controller restore its previous advanced
	        	   // expression rather than rebuild one.
	        	   redactController.setPreviousAdvancedExpression();
	        	   
	           }
           }
       }
    }

}
