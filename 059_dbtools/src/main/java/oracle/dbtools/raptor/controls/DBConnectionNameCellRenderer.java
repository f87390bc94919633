/*
 * Renders each list entry, taken as a connection name, as that connection's display name, drawn in
 * the connection's own color when it has one.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Shows a connection name as the user reads it, in the connection's color if it has one.
 */
@SuppressWarnings("serial")
public class DBConnectionNameCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        String name = value == null ? null : value.toString();
        // A null entry shows as empty text, and no color is looked up for it.
        super.getListCellRendererComponent(list, name == null ? "" : Connections.getDisplayName(name), index, isSelected,
                cellHasFocus);
        Color color = name == null ? null : Connections.getInstance().getConnectionColor(name);
        // Selected rows keep the selection foreground the superclass set, so the highlight stays
        // readable.
        if (color != null && !isSelected) {
            setForeground(color);
        }
        return this;
    }
}
