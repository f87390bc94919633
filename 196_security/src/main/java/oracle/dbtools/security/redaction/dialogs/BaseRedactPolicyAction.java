/*
 * Builds the controls for a data redaction policy dialog: a read-only expression editor with an
 * edit button beside it, a function-type combo box, and a titled card panel with one card per
 * function type. The Partial card holds a parameters text box, and the Regexp card holds pattern,
 * replace string, position, occurrence and match parameter inputs. initializeControls first fills
 * the value fields, either from redactModel for an ALTER of a table, view, materialized view or
 * column, or from defaults for any other operation. It then creates each control from those values
 * and registers redactController as a property-change listener on the controls that report
 * changes. Subclasses supply getArgs and getOperationalContext, which pick the branch.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.ButtonActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.security.SecurityArb;
import oracle.ide.Context;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ArrayMap;

public abstract class BaseRedactPolicyAction extends CoreRedactPolicyAction 
{
private boolean            redactionEnabled = false;
    
private String             redactionExpression = null;
private String             functionParameters = null;
private String             functionParametersFunctionTypeNone = null;
private String             functionParametersFunctionTypePartial = null;
private String             functionParametersFunctionTypeFull = null;
private String             functionParametersFunctionTypeRandom = null;
private String             regExpPattern = null;
private String             regExpReplaceString = null;
/**
 * Default of 1 survives only on the non-ALTER path, where the model is not read; it seeds a
 * spinner whose range is 1 to 100.
 */
private Integer            regExpPosition = new Integer(1);
/**
 * Default of 0 likewise seeds the occurrence spinner, whose range is 0 to 100.
 */
private Integer            regExpOccurrence = new Integer(0);
private String             regExpMatchParameter = null;

// Dialog Controls
protected EditorActionControl            expressionEditorCtl = null;
protected SideBySideActionControl        expressionEditorIconCtl = null;
protected ButtonActionControl            expressionIconCtl = null;
protected ComboBoxActionControl          functionTypeCtl = null;
/**
 * Holds the simple function-type name, not the DBMS_REDACT form; it sets both the combo box value
 * and the visible card, so it must match a key of functionTypeCards.
 */
private String                           functionType = null; 
protected OptionalActionControl          optionalRegexpPatternCtl = null;
protected TextBoxActionControl           regExpPatternCtl = null;
protected OptionalActionControl          optionalRegexpReplaceStringCtl  = null;
protected TextBoxActionControl           regExpReplaceStringCtl = null;
protected SpinnerActionControl           regExpPositionCtl = null;
protected SpinnerActionControl           regExpOccurrenceCtl = null;
protected OptionalActionControl          optionalRegexpMatchParameterCtl = null;
protected TextBoxActionControl           regExpMatchParameterCtl = null;
protected TextBoxActionControl           functionParametersFunctionTypeNoneCtl = null;
protected TextBoxActionControl           functionParametersFunctionTypeFullCtl = null;
protected TextBoxActionControl           functionParametersFunctionTypePartialCtl = null;
protected TextBoxActionControl           functionParametersFunctionTypeRandomCtl = null;
protected CardLayoutActionControl        whatFunctionTypeCtl = null;

/**
 * Reads the inherited redactModel and redactController, so both must be non-null when this runs;
 * all fields filled here feed the controls built further down.
 */
protected void initializeControls() 
{
  
  // Args take the form "OPERATION,OBJECT", for example "ALTER,TABLE"; a null value would throw on
  // the equals calls below.
  String args = getArgs();
  
  if (args.equals("ALTER,TABLE") || args.equals("ALTER,VIEW") || 
      args.equals("ALTER,MATERIALIZED_VIEW"))
  {
    redactionExpression = redactModel.getExpression();
    // redactModel.getFunctionType must return one of the five DBMS_REDACT names handled by the
    // converter, because the equals calls below dereference the result.
    functionType = convertFunctionTypeFromDBMSToSimple(redactModel.getFunctionType());
    // Only the parameter field for the matching type receives the model's parameters; for example
    // a "DBMS_REDACT.PARTIAL" policy fills only the Partial field, which seeds the Partial text
    // box.
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_NONE))
      functionParametersFunctionTypeNone = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_FULL))
      functionParametersFunctionTypeFull = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL))
      functionParametersFunctionTypePartial = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM))
      functionParametersFunctionTypeRandom = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP))
    {
    }
    // Regexp values are copied whatever the function type, so the Regexp card shows the model's
    // values even when another card is selected.
    regExpPattern = redactModel.getRegexpPattern();
    regExpReplaceString = redactModel.getRegexpReplaceString(); 
    regExpPosition = new Integer(redactModel.getRegexpPosition()); 
    // Raises position to the spinner minimum; a model position of 0 becomes 1, while occurrence
    // below is taken as is.
    if (regExpPosition.intValue() < 1)
      regExpPosition = 1;
    regExpOccurrence = new Integer(redactModel.getRegexpOccurrence()); 
    regExpMatchParameter = redactModel.getRegexpMatchParameter();
  }
  else if (args.equals("ALTER,COLUMN"))
  {
    // Same steps as the table and view branch, applied to a column policy.
    redactionExpression = redactModel.getExpression();
    functionType = convertFunctionTypeFromDBMSToSimple(redactModel.getFunctionType());
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_NONE))
      functionParametersFunctionTypeNone = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_FULL))
      functionParametersFunctionTypeFull = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL))
      functionParametersFunctionTypePartial = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM))
      functionParametersFunctionTypeRandom = redactModel.getFunctionParameters();
    if (functionType.equals(RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP))
    {
    }
    regExpPattern = redactModel.getRegexpPattern();
    regExpReplaceString = redactModel.getRegexpReplaceString(); 
    regExpPosition = new Integer(redactModel.getRegexpPosition()); 
    if (regExpPosition.intValue() < 1)
      regExpPosition = 1;
    regExpOccurrence = new Integer(redactModel.getRegexpOccurrence()); 
    regExpMatchParameter = redactModel.getRegexpMatchParameter();
  }
  else // any other operation
  {
    // New policies start with the expression "1=1", and the value is pushed to redactController so
    // it holds the same text the editor shows.
    redactionExpression = "1=1";
    redactController.setExpression(redactionExpression);
    // The first entry of REDACTION_FUNCTION_TYPES is the default type, which also picks the first
    // card shown.
    functionType = RedactConstants.REDACTION_FUNCTION_TYPES[0];
  }
  
 // ---------------------------------------------------------------
 // Create controls to be used in rendering
 // ---------------------------------------------------------------
 
  // Expression editor
  expressionEditorCtl = new EditorActionControl("redaction_expression",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_LABEL"),
      redactionExpression,
      "x.pls");
  expressionEditorCtl.addPropertyChangeListener(redactController);
  // The editor text cannot be typed into; the button built next to it is registered with
  // redactController as well.
  expressionEditorCtl.setEditable(false);
  expressionEditorCtl.setSpringVertical(true);
  expressionEditorCtl.setFillVertical(true);

  // Wraps the single edit button in a panel so it can sit to the right of the editor inside the
  // side-by-side control.
  PropertyPanelActionControl ctl = new PropertyPanelActionControl("REDACTION_EXPRESSION_ICON_PANEL", null);
  expressionIconCtl = new ButtonActionControl("redaction_expression_icon", "", "", OracleIcons.getIcon("edit.png"), true);  
  expressionIconCtl.addPropertyChangeListener(redactController);
  
  // Double-brace initialization creates an anonymous ArrayList subclass whose initializer adds the
  // button.
  ArrayList<ActionControl> controlList = new ArrayList<ActionControl>()
  {{
    add(expressionIconCtl);
  }};
  ctl.addChildControls(controlList);
  
  // Combines the editor and the button panel into one row that stretches vertically with the
  // dialog.
  expressionEditorIconCtl = new SideBySideActionControl("redaction_expression_icon_sidebyside", 
      SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_LABEL"),
      expressionEditorCtl, ctl, 1);
  expressionEditorIconCtl.setSpringVertical(true);
  expressionEditorIconCtl.setFillVertical(true);
  
  // Function Type
  functionTypeCtl = new ComboBoxActionControl("redaction_function_type",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_LABEL"),
      RedactConstants.REDACTION_FUNCTION_TYPES, functionType, false); 
  functionTypeCtl.addPropertyChangeListener(redactController);
  
  // Function Parameters (None type)
  PropertyPanelActionControl functionTypeNoneCtl = new PropertyPanelActionControl(
      "redaction_function_type_none_panel",
      null);

  // Function Parameters (Partial type)
  PropertyPanelActionControl functionTypePartialCtl = new PropertyPanelActionControl(
      "redaction_function_type_partial_panel",
      null);
  
  // Partial is the only non-regexp card given a child control; the None, Full and Random panels
  // stay empty, so their text box fields remain null.
  functionParametersFunctionTypePartialCtl = new TextBoxActionControl("redaction_function_parameters_partial",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_PARAMETERS"),
      functionParametersFunctionTypePartial, null, true);
  
  ArrayList<ActionControl> functionTypePartialControls = new ArrayList<ActionControl>()
  {{
    add(functionParametersFunctionTypePartialCtl);
  }};
  functionTypePartialCtl.addChildControls(functionTypePartialControls);
  functionParametersFunctionTypePartialCtl.addPropertyChangeListener(redactController);
  
  // Function Parameters (Full type)
  PropertyPanelActionControl functionTypeFullCtl = new PropertyPanelActionControl(
      "redaction_function_type_full_panel",
      null);
  
  // Function Parameters (Random type)
  PropertyPanelActionControl functionTypeRandomCtl = new PropertyPanelActionControl(
      "redaction_function_type_random_panel",
      null);

  // Function Parameters (Regexp type)
  PropertyPanelActionControl functionTypeRegexpCtl = new PropertyPanelActionControl(
      "redaction_function_type_regexp_panel",
      null);

  regExpPatternCtl = new TextBoxActionControl("redaction_regexp_pattern",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_REGEXP_PATTERN_LABEL"),
      regExpPattern, null, true);
  regExpPatternCtl.addPropertyChangeListener(redactController);
  optionalRegexpPatternCtl = new OptionalActionControl(false, regExpPatternCtl);
  
  regExpReplaceStringCtl = new TextBoxActionControl("redaction_regexp_replace_string",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_REGEXP_REPLACE_STRING_LABEL"),
      regExpReplaceString, null, true);
  regExpReplaceStringCtl.addPropertyChangeListener(redactController);
  optionalRegexpReplaceStringCtl = new OptionalActionControl(false, regExpReplaceStringCtl);
  
  // Position spinner runs from 1 to 100 in steps of 1, starting from the clamped regExpPosition.
  regExpPositionCtl = new SpinnerActionControl("redaction_regexp_position", 
      SecurityArb.getString("SECURITY_REDACTION_POLICY_REGEXP_POSITION_LABEL"), 
      regExpPosition, 1, 100, 1, true);
  regExpPositionCtl.addPropertyChangeListener(redactController);

  // Occurrence spinner runs from 0 to 100 in steps of 1.
  regExpOccurrenceCtl = new SpinnerActionControl("redaction_regexp_occurrence", 
      SecurityArb.getString("SECURITY_REDACTION_POLICY_REGEXP_OCCURENCE_LABEL"), 
      regExpOccurrence, 0, 100, 1, true);
  regExpOccurrenceCtl.addPropertyChangeListener(redactController);

  regExpMatchParameterCtl = new TextBoxActionControl("redaction_regexp_match_parameter",
      SecurityArb.getString("SECURITY_REDACTION_POLICY_REGEXP_MATCH_PARAMETER_LABEL"),
      regExpMatchParameter, null, true);
  regExpMatchParameterCtl.addPropertyChangeListener(redactController);
  optionalRegexpMatchParameterCtl = new OptionalActionControl(false, regExpMatchParameterCtl);

  // Order of this list is the order the regexp inputs are added to the Regexp card.
  ArrayList<ActionControl> regexpControls = new ArrayList<ActionControl>()
  {{
    add(optionalRegexpPatternCtl);
    add(optionalRegexpReplaceStringCtl);
    add(regExpPositionCtl);
    add(regExpOccurrenceCtl);
    add(optionalRegexpMatchParameterCtl);
  }};
  
  functionTypeRegexpCtl.addChildControls(regexpControls);
 
  // Keys are the simple type names that convertFunctionTypeFromDBMSToSimple returns and the combo
  // box offers, so each type selects its own card.
  ArrayMap functionTypeCards = new ArrayMap<String, ActionControl>()
  {{
    put(RedactConstants.REDACTION_FUNCTION_TYPE_NONE, functionTypeNoneCtl);
    put(RedactConstants.REDACTION_FUNCTION_TYPE_FULL, functionTypeFullCtl);
    put(RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL, functionTypePartialCtl);
    put(RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM, functionTypeRandomCtl);
    put(RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP, functionTypeRegexpCtl);
  }};

  // Card layout panel that displays function type panels
  whatFunctionTypeCtl = new CardLayoutActionControl("redaction_function_type_card_panel", 
      null, 
      CardLayoutPanel.Type.TITLE_BORDER,  
      SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PANEL_TITLE"), 
      functionTypeCards, 
      true);
  // Shows the card for the starting type; the listener added below lets redactController receive
  // property changes from the card panel.
  whatFunctionTypeCtl.setSelected(functionType);
  whatFunctionTypeCtl.setSpringVertical(true);
  whatFunctionTypeCtl.setFillVertical(true);
  whatFunctionTypeCtl.addPropertyChangeListener(redactController);
}

/**
 * Runs the superclass setup before initializeControls, which reads the inherited redactModel and
 * redactController.
 */
@Override
protected List<ActionControl> createControls(Connection connection) 
{
  super.createControls(connection);
  
  initializeControls();
  
  // The returned list is empty; the built controls are reached through the protected fields and
  // getExpressionEditorCtl.
  return new Vector<ActionControl>();
}

@Override
public abstract String getArgs();

@Override
public abstract String getOperationalContext();

/**
 * Maps a DBMS_REDACT constant name such as "DBMS_REDACT.FULL" to the simple type name; any other
 * string gives null, and a null argument throws.
 */
private String convertFunctionTypeFromDBMSToSimple(String dbmsFunctionType) {
  if (dbmsFunctionType.equals("DBMS_REDACT.NONE"))
    return RedactConstants.REDACTION_FUNCTION_TYPE_NONE;
  else if (dbmsFunctionType.equals("DBMS_REDACT.PARTIAL"))
    return RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL;
  else if (dbmsFunctionType.equals("DBMS_REDACT.FULL"))
    return RedactConstants.REDACTION_FUNCTION_TYPE_FULL;
  else if (dbmsFunctionType.equals("DBMS_REDACT.RANDOM"))
    return RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM;
  else if (dbmsFunctionType.equals("DBMS_REDACT.REGEXP"))
    return RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP;
  return null;
}

@Override
public boolean isEnabled(Context context)
{ 
  return super.isEnabled(context);
}

public EditorActionControl getExpressionEditorCtl() 
{
  return expressionEditorCtl;
}
}
