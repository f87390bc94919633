/*
 * Renders a term map value cell with the default renderer and adds the value itself as a tooltip,
 * so long values hidden by the column width stay readable.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TermMapValueCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, 
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        setToolTipText(value.toString()); // Set value as tooltip

        return this;
    }
}
