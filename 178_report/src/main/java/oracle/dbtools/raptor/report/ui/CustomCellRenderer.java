package oracle.dbtools.raptor.report.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cells of the report dialog's tables (binds, drill-downs, query versions): the value's text,
 * which is also its tool tip, so a long value can be read whole.
 */
class CustomCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setToolTipText(value == null || value.toString().isEmpty() ? null : value.toString());
        return this;
    }
}
