/*
 * Renders combo box items and greys out the items flagged as disabled. The constructor maps each
 * string to its position and marks every item enabled. setEnabled, by name or by index, changes
 * one flag, and rendering reads the flag by the list index being drawn. The strings must be in the
 * same order as the combo box items.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.util.HashMap;

import javax.swing.JList;
import javax.swing.UIManager;

public class CGTypeMenuRenderer extends
		javax.swing.DefaultListCellRenderer {
	/**
	 * Maps each item string to its index; if a string repeats, the later index wins.
	 */
	HashMap _map = new HashMap();
	boolean[] _enabled;

	public CGTypeMenuRenderer(String[] list) {
		int n = list.length;
		_enabled = new boolean[n];
		for (int i = 0; i < n; i++) {
			_enabled[i] = true;
			_map.put(list[i], Integer.valueOf(i));
		}
	}

	void setEnabled(int i, boolean b) {
		_enabled[i] = b;
	}

	/**
	 * A name that is not in the map has no effect, because the exception from the failed lookup is
	 * swallowed.
	 */
	void setEnabled(String s, boolean b) {
		try {
			setEnabled(((Integer) _map.get(s)).intValue(), b);
		} catch (Exception e) {
		}
	}

	public boolean isEnabled(String s) {
		return isEnabled(((Integer) _map.get(s)).intValue());
	}

	public boolean isEnabled(int i) {
		// A negative index counts as disabled.
		return (i >= 0 ? _enabled[i] : false);
	}

	@Override
	public java.awt.Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// The value must be non-null, because its text is taken before any index check.
		setText(value.toString());
		if (index >= 0) {// index=-1 is the combo box display area,
							// which keeps its current colors.
			if (isEnabled(index)) {
				if (isSelected) {
					setForeground(UIManager
							.getColor("ComboBox.selectionForeground"));
					setBackground(UIManager
							.getColor("ComboBox.selectionBackground"));
				} else {
					setForeground(UIManager.getColor("ComboBox.foreground"));
					setBackground(UIManager.getColor("ComboBox.background"));
				}
			} else {
				setForeground(UIManager.getColor("ComboBox.disabledForeground"));
				setBackground(UIManager.getColor("ComboBox.disabledBackground"));
			}
		}
		return this;
	}
}
