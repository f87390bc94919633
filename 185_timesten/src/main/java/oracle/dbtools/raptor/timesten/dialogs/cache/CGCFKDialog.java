package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Dialog;

import javax.swing.JComboBox;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.dialogs.TTJPanel;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Defines the foreign key that joins a table to its parent table in the cache group: for each
 * column of the parent's primary key, the table's column that references it.
 */
public class CGCFKDialog extends JEWTDialog {
	private static final long serialVersionUID = 1L;

	private JComboBox<String>[] _columns;

	public CGCFKDialog(Dialog parent, String title) {
		super(parent, title, 3);
	}

	/** Builds the rows; true when the parent table has no primary key to reference. */
	@SuppressWarnings("unchecked")
	public boolean init(CGCTableColsTableModel model, String parentTable, DBObject dbObject) {
		CGCTableColsTableModel parent = model.getParentModel();
		CGCIndexCol[] parentKey = parentTable == null || parent == null ? null : parent.getPKCols();
		if (parentKey == null) {
			return true;
		}
		String[] names = new String[model.getRowCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = model.getCol(i).getColName();
		}
		TTJPanel content = new TTJPanel();
		_columns = new JComboBox[parentKey.length];
		for (int i = 0; i < parentKey.length; i++) {
			_columns[i] = new JComboBox<String>(names);
			if (model.getCol(parentKey[i].getColumn()) != null) {
				_columns[i].setSelectedItem(parentKey[i].getColumn());
			}
			content.addRow(parentTable + "." + parentKey[i].getColumn(), _columns[i]);
		}
		setContent(content);
		pack();
		return false;
	}

	/** The table's columns, in the order of the parent's key columns they reference. */
	public String[] getFKs() {
		if (_columns == null) {
			return null;
		}
		String[] fks = new String[_columns.length];
		for (int i = 0; i < fks.length; i++) {
			fks[i] = (String) _columns[i].getSelectedItem();
		}
		return fks;
	}
}
