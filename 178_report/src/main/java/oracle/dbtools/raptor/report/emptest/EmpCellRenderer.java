/*
 * Renders each table cell as a new JTextField holding the value's string form, or the marker text
 * <<NULL>> when the value is null; selection, focus, row and column are ignored.
 */
package oracle.dbtools.raptor.report.emptest;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class EmpCellRenderer implements TableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTextField textField = null;
	
		if (value != null) {
			textField = new JTextField(value.toString());
		}
		else {
			textField = new JTextField(new String("<<NULL>>"));
		}

		return textField;
    }	
}
