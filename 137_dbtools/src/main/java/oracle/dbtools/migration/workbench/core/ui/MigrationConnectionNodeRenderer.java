/*
 * Lets list cells show a migration model's node by its short label instead of the node's own
 * string form.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;

/** Shows a migration model's node in a list by its label. */
public class MigrationConnectionNodeRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Any other value passes through unchanged for DefaultListCellRenderer to show as it
        // normally would.
        Object text = value instanceof MigrationConnectionNode ? ((MigrationConnectionNode) value).getShortLabel() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
