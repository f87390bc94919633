/*
 * Paints a column header as a plain label: the default cell rendering of the value, then the
 * header's font and colours and the look-and-feel's header border in place of the cell look.
 */
package oracle.dbtools.autorest.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A column header showing the column's name, left aligned, in the table header's look.
 */
public class LabelColumnHeaderRenderer extends DefaultTableCellRenderer {
    public LabelColumnHeaderRenderer() {
        setHorizontalAlignment(SwingConstants.LEADING);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Passing false for selection and focus keeps the selected-cell colours and the focus
        // border off the header.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        JTableHeader header = table == null ? null : table.getTableHeader();
        if (header != null) {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
