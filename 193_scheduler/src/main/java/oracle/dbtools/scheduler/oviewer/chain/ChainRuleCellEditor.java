/*
 * Supplies the editing components for the rules grid of a chain, one call per cell. getComponent
 * builds a text field, editable only in the condition, action and comments columns, and keeps it
 * in the renderer field. getValue then reads from that same field, so it reflects the component
 * most recently handed out.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

/**
 * This is the cell editor for the rules grid of a Chain 
 * 
 */
public class ChainRuleCellEditor implements ICellEditor {
	
	public final static int COL_OWNER = 0;
	public final static int COL_CHAIN_NAME = 1;
	public final static int COL_RULE_NAME = 2;
	public final static int COL_CONDITION = 3;
	public final static int COL_ACTION = 4;
	public final static int COL_COMMENTS = 5;
	/**
	 * Holds the last component from getComponent. It is null until the first call, and getValue
	 * returns null while it is.
	 */
	JComponent renderer = null;
	ChainStepCellRenderer.Version version = ChainStepCellRenderer.Version.V11_2;

	@Override
	public JComponent getComponent(JTable table, Object dflt, int row, int column){
		renderer = null;
		boolean editable = false;
		// A null cell value is shown as the literal text "NULL", and getValue returns it as the
		// string "NULL" rather than null.
		renderer = new JTextField(dflt == null? "NULL" : dflt.toString());
		((JTextField)renderer).setEditable(false);

		editable = (column == COL_CONDITION || column == COL_ACTION || column == COL_COMMENTS);

		switch(column){
		case COL_CONDITION:
		case COL_ACTION:
		case COL_COMMENTS:
			renderer = new JTextField(dflt == null ? "NULL" : dflt.toString());
			((JTextField)renderer).setEditable(editable);
			break;	
			
		default:
			
			renderer = new JTextField(dflt == null ? "NULL" : dflt.toString());
			((JTextField)renderer).setEditable(editable);
			break;	
		}
		return renderer;		
	}

	
	public Object getValue(){
		if (renderer  instanceof JTextField) {
			return ((JTextField)renderer).getText();
		} else if (renderer instanceof JComboBox){
			Object value = ((JComboBox)renderer).getSelectedItem();
			// Only the combo box branch turns a selected "NULL" item back into null.
			if(value != null  && value.equals("NULL")) {value = null;}
			return value;
		} else if (renderer instanceof JSpinner) {
			return ((JSpinner)renderer).getValue();
		}
		return null;
	}
	
	

	/**
	 * Text values map the way Boolean.valueOf does: "TRUE" or "true" selects TRUE, and any other
	 * text selects FALSE. A null value leaves TRUE selected.
	 */
	protected static JComponent getBoolean(Object value, boolean editable){
		JComboBox renderer = new JComboBox(new Object[]{Boolean.TRUE, Boolean.FALSE});		 
		if(value != null) {
			if (value instanceof Boolean) {
				renderer.setSelectedItem(value);
			} else {
				renderer.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
			}
		}
		renderer.setEditable(editable);
		return renderer;		
	}  
	

}
