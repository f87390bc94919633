package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.dialog.JEWTDialog;

/**
 * Picks another unique key of a table as its primary key in the cache group: the table's unique
 * keys other than the current primary key.
 */
public class CGCPKDialog extends JEWTDialog {
	private static final long serialVersionUID = 1L;

	private final JList<String> _keys = new JList<String>();
	private CGCTableColsTableModel _model;

	public CGCPKDialog(CGCTableColsTableModel model, Dialog parent, String title) {
		super(parent, title, 3);
		_model = model;
		_keys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_keys.setVisibleRowCount(8);
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(_keys), BorderLayout.CENTER);
		setContent(content);
	}

	/** Fills the list from the model; true when there is no other unique key to offer. */
	public boolean init(CGCTableColsTableModel model) {
		_model = model;
		List<String> others = new ArrayList<String>();
		for (String key : model.getPKStrings()) {
			if (!key.equals(model.getPKString())) {
				others.add(key);
			}
		}
		_keys.setListData(others.toArray(new String[others.size()]));
		if (!others.isEmpty()) {
			_keys.setSelectedIndex(0);
		}
		return others.isEmpty();
	}

	/** The chosen key's columns, or null. */
	public String[] getPKs() {
		String key = _keys.getSelectedValue();
		if (key == null) {
			return null;
		}
		List<String> cols = new ArrayList<String>();
		for (String col : key.substring(1, key.length() - 1).split(", ")) {
			cols.add(col);
		}
		return cols.toArray(new String[cols.size()]);
	}
}
