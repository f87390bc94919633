/*
 * Builds a dialog that creates a rule in a scheduler chain. createControls looks up the chain
 * owner, then builds rule name, condition, action and comment fields, prefilled from the source
 * and target steps and the start and end flags. The condition field offers ChainGraphModel's
 * reserved words as completions. getScript validates the rule name, turns empty entries into null,
 * doubles single quotes in the condition and comments, and asks the scheduler code generator for
 * CHAIN_CREATE_RULE. The setters must be called before createControls, because the prefills read
 * those fields.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.CompletionTextAction;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.javatools.controls.completionfield.FieldInsightProvider;
import oracle.javatools.ui.search.SearchMatcher;

public class ChainRuleCreateAction extends ActionDialog {
	private static final String SCHEMA = "schema";
	private static final String SOURCE_STEP = "Source Step";
	private static final String CHAIN_NAME = "Chain Name";
	private static final String PROGRAM = "Program";
	private static final String TARGET_STEP = "Target Step";
	private static final String CONDITION = "Condition";
	private static final String ACTION = "Action";
	private static final String RULE_NAME = "Rule Name";
	private static final String COMMENTS = "Comments";
	
	// Info from node that is selected
	private String chain_name;
	/**
	 * Null unless set; the condition and action prefills fall back to other text when these are
	 * null.
	 */
	private String targetStep = null;
	private String sourceStep = null;
	
	// Extra info get from DBs
	private String owner;
	// Kind of rule being created
	private boolean isStartRule = false;
	/**
	 * When set, the action is prefilled with the bare target step instead of a START clause.
	 */
	private boolean isEndRule = false;

	/**
	 * The post-run object action is set to reload the object but not its parent.
	 */
	public ChainRuleCreateAction() {
		super();
		ObjectAction objAction = new ObjectAction();
		objAction.setReloadParent(false);
		objAction.setReload(true);
		setObjectAction(objAction);
	}


	protected List<ActionControl> createControls(Connection conn) {
		
		// Initialize
		String chain_name_orig = this.chain_name;
		// Get chain owner
		if(Connections.getInstance().lock(conn)) {
			ResultSet rset = null;
			try {
				HashMap<String, String> bind = new HashMap<String, String>();
				bind.put("CHAIN_NAME", chain_name_orig);
				DBUtil	dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(true);
				// Binds only CHAIN_NAME; the owner is read from the first row's owner column.
				rset = dbUtil.executeOracleQuery(getQuery(conn, "getChainOwner" ),  bind);//$NON-NLS-1$
				if(rset != null && rset.next()) {
					owner = rset.getString("owner");} //$NON-NLS-1$
			} catch (Exception e) {			
				// Logs the exception with its top stack frame as the message; owner then stays
				// null, and so does the schema control's initial value.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// Closes the result set and releases the lock whether or not the query succeeded.
				DBUtil.closeResultSet(rset);
				Connections.getInstance().unlock(conn);
			}
		}
		
		// Schema control is built but not shown; the schema comes from the DB object
		SqlComboBoxActionControl schemaComboBoxControl = new SqlComboBoxActionControl(SCHEMA, Messages.getString("ChainRuleCreateAction.9"), conn, getQuery(conn, "getUsers"), null, owner);   //$NON-NLS-1$ //$NON-NLS-2$
		schemaComboBoxControl.setEditable(false);
		// Define Chain Name
		ActionControl chainNameTxtBoxCtrll = new TextBoxActionControl(CHAIN_NAME, Messages.getString("ChainRuleCreateAction.11"), chain_name_orig);
		// The chain name comes from the selected chain and cannot be edited here.
		chainNameTxtBoxCtrll.setEditable(false);
		// Define Rule Name
		NameBoxActionControl targetTxtBoxCtrll = new NameBoxActionControl(RULE_NAME, Messages.getString("ChainRuleCreateAction.14"), null);
		// Condition
		ActionControl ruleConditionAutoComplete = null;
		// The condition prefill is "TRUE" for a start rule, an empty string when there is no
		// source step, and otherwise "\"S1\" COMPLETED" for source step S1.
		ruleConditionAutoComplete = new CompletionTextAction(CONDITION, Messages.getString("ChainRuleCreateAction.15"), isStartRule?"TRUE":(sourceStep==null?"":("\"" + sourceStep + "\" COMPLETED")), new FieldInsightProvider() {
			private Logger logger =  Logger.getLogger(this.getClass().getName());
			
			public void completeInsight(Document doc, int offset, Object o) {
			    try{
				    String docStr = doc.getText(0, offset);
				    // Example: for text "TRUE AND ST" with the caret at 11, the last space is at
				    // 8, so remove(9, 2) drops "ST" and the choice is inserted at 9. A space only
				    // at index 0 fails the > 0 test and takes the else branch.
				    if(docStr.length()>0 && docStr.lastIndexOf(" ") >0){ //$NON-NLS-1$
				    	//prevent string concat
				    	if(Character.isWhitespace(docStr.charAt(docStr.length()-1)))
				    		doc.insertString(offset, (String)o, null);
				    	else if (offset - 1 > -1){
				    		// Deletes from just after the last space up to the caret,
				    		// then inserts the choice at that point, replacing the partial word.
				    		doc.remove(docStr.lastIndexOf(" ")+1, offset-docStr.lastIndexOf(" ")-1); //$NON-NLS-1$ //$NON-NLS-2$
				    		doc.insertString(docStr.lastIndexOf(" ")+1, (String) o, null);//$NON-NLS-1$
				    	}
				    } else {
				    	// Text before the caret with no space after index 0 is replaced by the chosen word.
				    	doc.remove(0, offset);
				    	doc.insertString(0, (String) o, null);//$NON-NLS-1$
				    }
			    }catch(BadLocationException ble){
			   	 	logger.log(Level.WARNING, "", ble); //$NON-NLS-1$
			    }				
			}

			// Created on the first call and reused after that.
			private DefaultListCellRenderer _renderer;

		    public ListCellRenderer getCellRenderer()
		    {
		      if ( _renderer == null )
		      {
		        _renderer = new DefaultListCellRenderer();
		      }
		      return _renderer;
		    }

			// Reads only the text before the caret and filters the reserved words against it.
			public Object[] getInsightData(Document doc, int offset) {
		    	ArrayList<String> insights = new ArrayList<String>();
		    	try{
		        	String docStr = doc.getText(0, offset);
		        	List<String> reservedList = Arrays.asList(ChainGraphModel.getReservedWords());
		        	if(reservedList != null){
		        		for(String item : reservedList){
		        			// no partial word typed: offer every word
		        			if(docStr.length()==0 || Character.isWhitespace(docStr.charAt(docStr.length()-1))){
		        				// check prefix matcher the first to put in the first. 
		        				if(SearchMatcher.getPrefixMatcher(docStr,true,true).matches(item))
		        					insights.add(0,item);
		        				else
		        					insights.add(item);
		        			} else {
			        			// With no space this stays -1, so the filter starts at the
			        			// first character.
			        			int searchStartIndex = -1;
			        			// prevent words which contains white space which can result in duplicated filter and space
			        			if(docStr.lastIndexOf(" ")>=0&&docStr.lastIndexOf(" ")<docStr.length())//$NON-NLS-1$ //$NON-NLS-2$
			        				searchStartIndex = docStr.lastIndexOf(" ");// get the last part and not contains the space. //$NON-NLS-1$
		        				// Only the last word is matched; for example, for "X AND COM" the
		        				// substring "COM" is tested against each reserved word.
		        				if(SearchMatcher.getSubstringMatcher(docStr.substring(searchStartIndex+1, docStr.length()),true).matches(item)){
		        					insights.add(item);
		        				}
		        			}
		        		}
		    		}
		    	}catch(BadLocationException ble){
		    		logger.log(Level.WARNING, "", ble); //$NON-NLS-1$
		    	}
		    	// Returns an empty array when nothing matches, or when the document offset is bad.
		    	return insights.toArray();	
			}

			// Every position is accepted, so completion is offered anywhere in the field.
			public boolean handlesInsight(Document d, int offset) {
				return true;
			}

			// Every typed character may open the popup.
			public boolean isAutoPopupChar(char char0) {
				return true;
			}
		});

		// Action
		ActionControl targetComboBoxControl = new TextBoxActionControl(ACTION, Messages.getString("ChainRuleCreateAction.16"), isEndRule?targetStep:("START "+(targetStep!=null?("\""+targetStep+"\""):""))
		);
		// Comment
		ActionControl commentCtrll  = new TextBoxActionControl(COMMENTS, Messages.getString("ChainRuleCreateAction.20"), null);

		// Collect controls
		List<ActionControl> controlList = new ArrayList<ActionControl>();
		// The schema control is not added, so the dialog never collects a schema value; getScript
		// takes the schema from the DB object instead.
		controlList.add(chainNameTxtBoxCtrll);
		controlList.add(targetTxtBoxCtrll);
		controlList.add(ruleConditionAutoComplete);
		// The action field holds "START \"T2\"" for target T2, "START " with no target, or the
		// bare target name (possibly null) for an end rule.
		controlList.add(targetComboBoxControl);
		controlList.add(commentCtrll);
		return controlList;
	}

	protected String getScript(Values values) {
		String version = getDBObject().getDBVersion();
		DBMSSchedulerCodeGenerator codeGeneratorInstance = DBMSSchedulerCodeGenerator.getInstance();

	    String schema;
	    // Tries the dialog's object schema first, then the DB object's schema; any exception
	    // leaves schema null.
	    try {
	      schema = this.getDBObjectSchemaName();
	      if (schema == null) {
	        schema = getDBObject().getSchemaName();
	      }
	    } catch (Exception e) {
	      schema = null;
	    }

	    String rule_name_value = values.get(RULE_NAME);
	    // The validator runs before the empty check, so whatever it returns is what reaches the
	    // model.
	    rule_name_value = ObjectNameValidator.validateName(rule_name_value);

		String chain_name_value = values.get(CHAIN_NAME);
		String condition = values.get(CONDITION);
		String action = values.get(ACTION);
		String comments = values.get(COMMENTS);
		// Empty strings become null so the template sees an absent value rather than an empty one.
		if (schema != null && schema.length() == 0) {schema = null;}
		if (rule_name_value != null && rule_name_value.length() == 0) {rule_name_value = null;}
		if (chain_name_value != null && chain_name_value.length() == 0) {chain_name_value = null;}
		if (condition != null && condition.length() == 0) {condition = null;}
		if (action != null && action.length() == 0) {action = null;}
		if (comments != null && comments.length() == 0) {comments = null;}
		
		// Code generation
		Map<String, Object> model = new TreeMap<String, Object>();
		model.put("schema", schema);//$NON-NLS-1$
		model.put("rule_name", rule_name_value);//$NON-NLS-1$
		// Doubling quotes lets the text sit inside a single-quoted SQL literal; for example,
		// STATUS = 'A' becomes STATUS = ''A''.
		model.put("condition", condition == null ? null : condition.replace("'", "''"));//$NON-NLS-1$
		model.put("chain_name", chain_name_value);//$NON-NLS-1$
		model.put("action", action);//$NON-NLS-1$
		model.put("comments", comments == null ? null : comments.replace("'", "''"));//$NON-NLS-1$

		Map<String, Object> context = new TreeMap<String, Object>();
		context.put("model", model); //$NON-NLS-1$
		final String userProgram = null;

		// A single template serves start, end and ordinary rules; they differ only in the
		// condition and action text.
		String script = codeGeneratorInstance.generate(version, "CHAIN_CREATE_RULE", context); //$NON-NLS-1$
		return script;
	}

	protected String getTitle() {
		return Messages.getString("ChainRuleCreateAction.28");
	}
	
	/**
	 * Read by createControls for the owner lookup and the chain name field, so it must be set
	 * first.
	 */
	public void setChainName(String s) {
		this.chain_name = s;
	}
	
	/**
	 * Used only to build the default condition text.
	 */
	public void setSourceStep(String s) {
		this.sourceStep = s;
	}
	
	/**
	 * Used only to build the default action text.
	 */
	public void setTargetStep(String s) {
		this.targetStep = s;
	}
	
	public void setIsStartRule(boolean b) {
		isStartRule = b;
	}
	
	/**
	 * Package-private, so only classes in this package can mark a rule as an end rule.
	 */
	void setIsEndRule(boolean b) {
		isEndRule = b;
	}
	
	protected boolean isCloseOnError(){
		return false;
	}
	
}
