/*
 * Renders every cell as a new JTextField holding the value's string form, or the literal <<NULL>>
 * for null, ignoring selection and focus.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class EnabledBooleanCellRenderer  implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		JTextField tb = null;
		if (value!=null){
	      tb = new JTextField(value.toString());
		}else{
		  tb = new JTextField(new String("<<NULL>>"));
		}
		return tb;
	}
}
