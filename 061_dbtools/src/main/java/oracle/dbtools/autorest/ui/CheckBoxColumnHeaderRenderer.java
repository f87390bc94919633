package oracle.dbtools.autorest.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The header of a column of check boxes: its name beside a check box that is ticked while every
 * row of the column is.
 */
public class CheckBoxColumnHeaderRenderer extends JCheckBox implements TableCellRenderer {
    public CheckBoxColumnHeaderRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        boolean all = table != null && table.getRowCount() > 0;
        for (int r = 0; table != null && r < table.getRowCount() && all; r++) {
            all = Boolean.TRUE.equals(table.getValueAt(r, column));
        }
        setSelected(all);
        if (table != null && table.getTableHeader() != null) {
            setFont(table.getTableHeader().getFont());
            setBackground(table.getTableHeader().getBackground());
        }
        setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
