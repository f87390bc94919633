/*
 * Renders the global scheduler attributes grid by choosing a component for each row from the
 * attribute name in column 0 and loading the cell value into it. Known attributes reuse one shared
 * component each, and any other name gets a new text field.
 */
package oracle.dbtools.scheduler.oviewer.globalattributes;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.scheduler.oviewer.common.VComboBox;
import oracle.dbtools.scheduler.oviewer.common.VSpinner;
import oracle.dbtools.scheduler.oviewer.common.VSpinnerNullNumberModel;
import oracle.dbtools.scheduler.oviewer.common.VSpinnerNumberModel;
import oracle.dbtools.scheduler.oviewer.common.VTextField;
import oracle.dbtools.scheduler.oviewer.common.ValuedComponent;

public class GlobalAttributesCellRenderer implements TableCellRenderer {

	/**
	 * Static, so all renderer instances share these six components, and a combo box or
	 * ValuedComponent among them takes the new value on each render. CURRENT_OPEN_WINDOW,
	 * FILE_WATCHER_COUNT and LAST_OBSERVED_EVENT have no entry and fall through to a text field.
	 */
	static Map<String, JComponent> attCompMap = new Hashtable<String, JComponent>(){
		private static final long serialVersionUID = 1L;

		{
		put(GlobalAttributesActionUpdate.ROW_DEFAULT_TIMEZONE, new VComboBox());
		put(GlobalAttributesActionUpdate.ROW_EMAIL_SENDER, new VTextField());
		put(GlobalAttributesActionUpdate.ROW_EMAIL_SERVER, new VTextField());
		put(GlobalAttributesActionUpdate.ROW_EVENT_EXPIRY_TIME, new VSpinner(new VSpinnerNullNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1))));
		put(GlobalAttributesActionUpdate.ROW_LOG_HISTORY, new VSpinner(new VSpinnerNumberModel(30, 0, 999, 1)));
		put(GlobalAttributesActionUpdate.ROW_MAX_JOB_SLAVE_PROCESSES, new VSpinner(new VSpinnerNullNumberModel(1, 1, 999, 1)));
	}};

	
	
	
	/**
	 * returns the component registered for the attribute named in the
	 * first column, or a plain text field for unknown attributes
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
	 	Object rowKey = table.getValueAt(row, 0);
	 	// A null name becomes an empty key, which has no entry, so that row renders as a text
	 	// field.
	 	String key = rowKey==null?"":rowKey.toString();
		JComponent comp = attCompMap.get(key);
		// A combo box gets a one-item model holding the value, with null shown as the string NULL,
		// which ValueUtil.getValue turns back into null.
		if (comp instanceof JComboBox) {
			((JComboBox)comp).setModel(new DefaultComboBoxModel(new Object[]{value==null?"NULL":value}));
		}
		if (comp instanceof ValuedComponent) {
			((ValuedComponent)comp).setVValue(value);
		} else if (comp == null) {
			comp = new JTextField(value==null?null:value.toString());
		}
		return comp;
	}


}
