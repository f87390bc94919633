package oracle.dbtools.scheduler.editors.chain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.javatools.controls.completionfield.CompletionTextField;
import oracle.javatools.controls.completionfield.FieldInsightProvider;
import oracle.javatools.ui.search.SearchMatcher;

/**
 * Editor for a rule property grid: each table row is one property, so the switch keys on row, not
 * column.
 */
public class ChainRuleCellEditor implements ICellEditor {
	public static final int COL_OWNER = 0;
	public static final int COL_CHAIN_NAME = 1;
	public static final int COL_RULE_OWNER = 2;
	public static final int COL_RULE_NAME = 3;
	public static final int COL_CONDITION = 4;
	public static final int COL_ACTION = 5;
	public static final int COL_COMMENTS = 6;

	JComponent renderer = null;

	public JComponent getComponent(JTable table, Object value, int row, int column) {
		renderer = null;
		System.out.println("ChainRuleCellEditor(" + row + ", " + column + ")");
		// Only condition, action and comments rows (4, 5, 6) are editable; owner, chain and rule
		// name rows are read-only.
		boolean editable = row == COL_CONDITION || row == COL_ACTION || row == COL_COMMENTS;
		switch (row) {
		case COL_CONDITION:
			FieldInsightProvider ruleConditionAutoComplete = new FieldInsightProvider() {
				private Logger logger =  Logger.getLogger(this.getClass().getName());
				
				// Replaces the word being typed with the chosen item; e.g. "A COMP" at offset 6
				// removes "COMP" from index 2 to the caret and inserts the choice there.
				public void completeInsight(Document doc, int offset, Object o) {
				    try{
					    String docStr = doc.getText(0, offset);
					    // A space only at index 0 or none at all falls to the else branch, which
					    // clears the text before the caret and inserts the choice.
					    if(docStr.length()>0 && docStr.lastIndexOf(" ") >0){ //$NON-NLS-1$
					    	//prevent string concat
					    	if(Character.isWhitespace(docStr.charAt(docStr.length()-1)))
					    		doc.insertString(offset, (String)o, null);
					    	else if (offset - 1 > -1){
					    		doc.remove(docStr.lastIndexOf(" ")+1, offset-docStr.lastIndexOf(" ")-1); //$NON-NLS-1$ //$NON-NLS-2$
					    		doc.insertString(docStr.lastIndexOf(" ")+1, (String) o, null);//$NON-NLS-1$
					    	}
					    } else {
					    	doc.remove(0, offset);
					    	doc.insertString(0, (String) o, null);//$NON-NLS-1$
					    }
				    }catch(BadLocationException ble){
				   	 	logger.log(Level.WARNING, "", ble); //$NON-NLS-1$
				    }				
				}

				private DefaultListCellRenderer _renderer;

			    public ListCellRenderer getCellRenderer()
			    {
			      if ( _renderer == null )
			      {
			        _renderer = new DefaultListCellRenderer();
			      }
			      return _renderer;
			    }

				// Reserved words are offered in two ways: after whitespace or on empty text, all
				// words with prefix matches moved to the front; mid-word, only those containing
				// the last partial word.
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
				        			// Start -1 with no space means substring(0) below, so the
				        			// whole text is used as the partial word.
				        			int searchStartIndex = -1;
				        			// prevent words which contains white space which can result in duplicated filter and space
				        			if(docStr.lastIndexOf(" ")>=0&&docStr.lastIndexOf(" ")<docStr.length())//$NON-NLS-1$ //$NON-NLS-2$
				        				searchStartIndex = docStr.lastIndexOf(" ");// get the last part and not contains the space. //$NON-NLS-1$
			        				if(SearchMatcher.getSubstringMatcher(docStr.substring(searchStartIndex+1, docStr.length()),true).matches(item)){
			        					insights.add(item);
			        				}
			        			}
			        		}
			    		}
			    	}catch(BadLocationException ble){
			    		logger.log(Level.WARNING, "", ble); //$NON-NLS-1$
			    	}
			    	return insights.toArray();	
				}

				public boolean handlesInsight(Document d, int offset) {
					return true;
				}

				public boolean isAutoPopupChar(char char0) {
					return true;
				}
			};
			CompletionTextField completionTextField = new CompletionTextField();
			// A null value shows as the text "NULL", which getValue then returns as that literal
			// string for text fields.
			completionTextField.setText(value == null ? "NULL" : value.toString()); //$NON-NLS-1$
			completionTextField.setEditable(true);
			completionTextField.getPopupHandler().registerInsightProvider(ruleConditionAutoComplete);
			renderer = completionTextField;
			break;
		case COL_ACTION:
		case COL_COMMENTS:
			renderer = new JTextField(value == null ? "NULL" : value.toString()); //$NON-NLS-1$
			((JTextField)renderer).setEditable(editable);
			break;
		default:
			renderer = new JTextField(value == null ? "NULL" : value.toString()); //$NON-NLS-1$
			((JTextField)renderer).setEditable(editable);
			break;
		}
		return renderer;
	}

	/**
	 * Returns the text of whichever editor was built last; the combo branch maps "NULL" to null
	 * but the text branches do not.
	 */
	public Object getValue() {
		Object ret = null;
		if (renderer instanceof JTextField ) { 
			ret = ((JTextField)renderer).getText(); 
		} else if (renderer instanceof JComboBox ) { 
			Object tmp = ((JComboBox)renderer).getSelectedItem(); 
			ret = (tmp == null || ! tmp.equals("NULL")) ? tmp : null; //$NON-NLS-1$
		} else if (renderer instanceof JSpinner ) { 
			ret = ((JSpinner)renderer).getValue(); 
		}
		return ret;
	}

	/**
	 * Strings other than "TRUE" (any case) select FALSE.
	 */
	protected static JComponent getBoolean(Object value, boolean editable) {
		JComboBox<Object> ret = new JComboBox<Object>(new Object[] { Boolean.TRUE, Boolean.FALSE });
		if (value != null)
			if (value instanceof Boolean)
				ret.setSelectedItem(value);
			else
				ret.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
		ret.setEditable(editable);
		return ret;
	}
}
