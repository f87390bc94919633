/*
 * Renders each cell of a chain-rule property table by building a new Swing component on every
 * call. The kind of component is chosen by row index rather than column: the condition row gets a
 * CompletionTextField and every other row gets a JTextField. Foreground, background and border are
 * then copied from the table's default String renderer, so the cell follows selection and focus
 * styling.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import oracle.javatools.controls.completionfield.CompletionTextField;

public class ChainRuleCellRenderer implements TableCellRenderer {
	/**
	 * These indices are compared against the row, not the column, in the switch below.
	 */
	public static final int COL_OWNER = 0;
	public static final int COL_CHAIN_NAME = 1;
	public static final int COL_RULE_OWNER = 2;
	public static final int COL_RULE_NAME = 3;
	public static final int COL_CONDITION = 4;
	public static final int COL_ACTION = 5;
	public static final int COL_COMMENTS = 6;

	private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
	protected static Border noFocusBorder = DEFAULT_NO_FOCUS_BORDER;
	
	JComponent renderer = null;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// True only for rows 4, 5 and 6; for example, row 3 (rule name) is read-only.
		boolean editable = row == COL_CONDITION || row == COL_ACTION || row == COL_COMMENTS;

		switch (row) {
		case COL_CONDITION:
			CompletionTextField completionTextField = new CompletionTextField();
			// A null value is shown as the literal text "NULL".
			completionTextField.setText(value == null ? "NULL" : value.toString()); //$NON-NLS-1$
			completionTextField.setEditable(true);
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
		
        // The default renderer is called only to read its colours and border for the current
        // selection and focus state.
        Component c = table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (c != null) {
            renderer.setForeground(c.getForeground());
            renderer.setBackground(c.getBackground());
            if( c instanceof JComponent)
            	renderer.setBorder(((JComponent)c).getBorder());
        } 

		return renderer;
	}

	/**
	 * Selects the upper-cased value, so "true" selects "TRUE" when that string is in the data.
	 */
	protected static JComponent getListBox(Object value, boolean editable, String... data) {
		JComboBox<String> ret = new JComboBox<String>(data);
		if (value != null)
			ret.setSelectedItem(value.toString().toUpperCase());
		ret.setEditable(editable);
		return ret;
	}

	/**
	 * A Boolean is selected directly; any other value is parsed from its upper-cased text, so
	 * "yes" selects FALSE.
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
