/*
 * Renders the term map properties cell with the default label renderer and adds the full value as
 * its tooltip, so a summary cut off by the column width can still be read.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TermMapPropertiesCellRenderer  extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        setToolTipText(value.toString()); // Display value as tooltip

        return this;
    }
}
