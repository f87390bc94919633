/*
 * Draws the chain property sheet, where each table row holds one property and the row index, not
 * the column, picks the component. A new Swing component is built on every call. Names and owners
 * get read-only text fields, the two counts get disabled spinners, the enabled flag gets a
 * True/False combo, and the interval and comments get text fields.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellRenderer;

/**
 * @see TableCellRenderer
 * 
 */
public class ChainPropCellRenderer implements TableCellRenderer {

	public final static int ROW_OWNER = 0;
	public final static int ROW_NAME = 1;
	public final static int ROW_RULE_SET_OWNER = 2;
	public final static int ROW_RULE_SET_NAME = 3;
	public final static int ROW_NUMBER_OF_RULES = 4;
	public final static int ROW_NUMBER_OF_STEPS = 5;
	public final static int ROW_ENABLED = 6;
	public final static int ROW_EVALUATION_INTERVAL = 7;
	public final static int ROW_USER_RULE_SET = 8;
	public final static int ROW_COMMENTS = 9;

	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		JComponent renderer = null;
		// A row index above ROW_COMMENTS matches no case, so null is returned as the renderer.
		switch (row){
		case ROW_NAME:
		case ROW_OWNER:
		case ROW_RULE_SET_OWNER:
		case ROW_RULE_SET_NAME:
		case ROW_USER_RULE_SET:
			renderer = new JTextField(value == null ? null : value.toString());
			((JTextField)renderer).setEditable(false);
			break;
		case ROW_NUMBER_OF_RULES:
		case ROW_NUMBER_OF_STEPS:
			// Counts accept a Number or parsable text: "7" gives 7, while "abc" or null gives 0.
			// The spinner range is 0 to Integer.MAX_VALUE with step 1.
			int val = 0;
			
			if (value instanceof Number) {
				val = ((Number)value).intValue();
			} else if(value != null) {
				try{
					val = Integer.valueOf(value.toString());
				} catch (NumberFormatException e) {
					val = 0;
				} 
			} 
			renderer = new JSpinner(new SpinnerNumberModel(val,0,Integer.MAX_VALUE,1));
			((JSpinner)renderer).setEnabled(false);
			
			break;
		case ROW_ENABLED:
			renderer = getBoolean(value, true);
			break;
		case ROW_EVALUATION_INTERVAL:
			renderer = new JTextField(value == null ? null : value.toString());
			((JTextField)renderer).setEditable(true);
			break;
		case ROW_COMMENTS:
			// The comments field keeps JTextField's default editable state.
			renderer = new JTextField(value == null ? null : value.toString());
			break;
		}

		return renderer;
		
	}
	

	
  /**
   * Boolean.valueOf ignores case, so a non-Boolean value selects TRUE only when its text is "true"
   * in any case, such as "True", and "yes" selects FALSE. A null value leaves the combo's first
   * item, TRUE, selected.
   */
  private static JComponent getBoolean(Object dflt, boolean editable){
	  JComboBox renderer = new JComboBox(new Object[]{Boolean.TRUE, Boolean.FALSE});		 
	  if(dflt != null) {
		  if (dflt instanceof Boolean) {
			  renderer.setSelectedItem(dflt);
		  } else {
			  renderer.setSelectedItem(Boolean.valueOf(dflt.toString().toUpperCase()));
		  }
	  }
	  renderer.setEditable(editable);
	  return renderer;
  }  

}
