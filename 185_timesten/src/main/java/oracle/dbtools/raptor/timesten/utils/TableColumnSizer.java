package oracle.dbtools.raptor.timesten.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes each column of a table to its widest cell (and, when asked, its header).
 */
public class TableColumnSizer {
    private static final int MARGIN = 6;

    private TableColumnSizer() {
    }

    /**
     * @param table the table to size
     * @param includeHeader whether the header text counts towards a column's width
     * @param autoResizeOff whether to switch the table's auto resize off, so the widths hold and a
     *        wide table scrolls
     */
    public static void setColumnsWidthToFit(JTable table, boolean includeHeader, boolean autoResizeOff) {
        if (autoResizeOff) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        JTableHeader header = table.getTableHeader();
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 0;
            if (includeHeader && header != null) {
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null) {
                    renderer = header.getDefaultRenderer();
                }
                Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                width = c.getPreferredSize().width;
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            width += MARGIN;
            column.setPreferredWidth(width);
            if (autoResizeOff) {
                column.setWidth(width);
            }
        }
    }
}
