/*
 * Extends DefaultCellEditor, built on a new check box that is left-aligned to match
 * CheckBoxCellRenderer; the model passed in is kept in tableModel.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

class CheckBoxCellEditor extends DefaultCellEditor {

	CGCTableColsTableModel tableModel;
	JCheckBox checkBox = null;

	public CheckBoxCellEditor(CGCTableColsTableModel tableModel) {
		super(new JCheckBox());
		this.tableModel = tableModel;
		((JCheckBox) editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
	}

}
