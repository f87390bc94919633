package oracle.dbtools.raptor.controls.celleditor;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * A grid cell editor whose subclass picks the editing component by column; the drop-downs it
 * makes take the grid's font and colours, with a "NULL" entry first where the value may be empty.
 */
public abstract class AbstractCustomCellEditor implements ICellEditor {

    public abstract JComponent getComponent(JTable table, Object value, int row, int column);

    /** A TRUE/FALSE drop-down showing value. */
    protected JComboBox getBooleanJComboBox(JTable table, Boolean value, boolean editable, boolean nullable) {
        JComboBox combo = getJComboBox(table, new Object[] { Boolean.TRUE, Boolean.FALSE }, editable, nullable);
        if (value != null) {
            combo.setSelectedItem(value);
        }
        return combo;
    }

    /** A drop-down of items in the grid's style. */
    protected JComboBox getJComboBox(JTable table, Object[] items, boolean editable, boolean nullable) {
        JComboBox combo = new JComboBox();
        if (nullable) {
            combo.addItem("NULL");
        }
        for (Object item : items) {
            combo.addItem(item);
        }
        combo.setEditable(editable);
        if (table != null) {
            combo.setFont(table.getFont());
            combo.setBackground(table.getBackground());
            combo.setForeground(table.getForeground());
        }
        return combo;
    }
}
