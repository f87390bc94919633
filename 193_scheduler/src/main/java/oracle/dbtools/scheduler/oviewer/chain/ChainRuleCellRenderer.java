/*
 * Renders the cells of a chain's rules grid. Each call builds a fresh text field, editable only in
 * the condition, action and comments columns. It then copies the foreground, background and border
 * from the table's default String renderer for the same cell, so selection and focus styling
 * follow the table. The static helpers build combo boxes and are not used by the render path
 * itself.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This is the simple cell renderer for the Grid
 * @see TableCellRenderer
 * 
 */
public class ChainRuleCellRenderer implements TableCellRenderer {
	
	/**
	 * Column positions, in the same order as the PROPERTIES keys of ChainRuleUpdateAction, from
	 * "owner" at 0 to "comments" at 5.
	 */
	public final static int COL_OWNER = 0;
	public final static int COL_CHAIN_NAME = 1;
	public final static int COL_RULE_NAME = 2;
	public final static int COL_CONDITION = 3;
	public final static int COL_ACTION = 4;
	public final static int COL_COMMENTS = 5;

	/**
	 * A one-pixel empty border, used as the starting value of noFocusBorder.
	 */
	private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	protected static Border noFocusBorder = DEFAULT_NO_FOCUS_BORDER;

		
	JComponent renderer = null;
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object dflt, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value appears as the text "NULL".
		renderer = new JTextField(dflt == null? "NULL" : dflt.toString());
		((JTextField)renderer).setEditable(false);
		

		boolean editable = (column == COL_CONDITION || column == COL_ACTION || column == COL_COMMENTS);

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

		// The default renderer is asked about the same cell only to borrow its colours and border;
		// its component is not returned. If that component is not a JComponent, the text field
		// keeps its own border.
		Component c = table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, dflt, isSelected, hasFocus, row, column);
		if(c != null){
			renderer.setForeground(c.getForeground());
			renderer.setBackground(c.getBackground());
			if(c instanceof JComponent){
				Border b = ((JComponent)c).getBorder(); 

				renderer.setBorder(b);

			}

		}
		return renderer;
		
	}
	
	
	/**
	 * The value is uppercased before selection, so "enabled" selects an item "ENABLED". The combo
	 * is not yet editable when the item is chosen, so a value matching no item leaves the first
	 * item selected.
	 */
	protected static JComponent getListBox(Object dflt, boolean editable, String... values){
		JComboBox renderer = new JComboBox(values);
		if(dflt != null){
			renderer.setSelectedItem(dflt.toString().toUpperCase());
		}
		renderer.setEditable(editable);
		return renderer;		
	}
	
	/**
	 * Text values map case-insensitively, with "true" giving TRUE and anything else giving FALSE.
	 * A null value keeps TRUE selected.
	 */
	protected static JComponent  getBoolean(Object value, boolean editable){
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
