/*
 * Renders a list cell whose value is an Integer index as the label and icon at that index in the
 * two arrays given to the constructor.
 */
package oracle.dbtools.migration.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/** Shows a translator of the list (its index) by its icon and label. */
public class LanguageComboBoxRenderer extends DefaultListCellRenderer {
    private final Icon[] m_icons;
    private final String[] m_labels;

    public LanguageComboBoxRenderer(Icon[] icons, String[] labels) {
        m_icons = icons;
        m_labels = labels;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not an Integer becomes -1, so it shows as its own text with no icon. An
        // index past the end of an array falls back the same way: index 3 with three labels shows
        // "3".
        int i = value instanceof Integer ? (Integer) value : -1;
        JLabel label = (JLabel) super.getListCellRendererComponent(list, i >= 0 && i < m_labels.length ? m_labels[i] : value, index,
                isSelected, cellHasFocus);
        label.setIcon(i >= 0 && i < m_icons.length ? m_icons[i] : null);
        return label;
    }
}
