package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.migration.translation.SchemaDetails;

/**
 * Renders a chooser whose items are positions into a list of schema details: each position shows
 * the label of its details; the empty details (position 0 of the choosers) show as blank.
 */
public class SchemaDetailsRenderer extends DefaultListCellRenderer {
    private final List<SchemaDetails> m_details;

    public SchemaDetailsRenderer(List<SchemaDetails> details) {
        m_details = details;
    }

    /** The details at the position, or null for a position out of the list. */
    public SchemaDetails getSchemaDetails(Integer index) {
        if (index == null || index < 0 || index >= m_details.size()) {
            return null;
        }
        return m_details.get(index);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value instanceof Integer ? getSchemaDetails((Integer)value) : value;
        String text = shown == null ? "" : shown.toString();
        return super.getListCellRendererComponent(list, text.isEmpty() ? " " : text, index, isSelected, cellHasFocus);
    }
}
