/*
 * Acts as both renderer and editor of a Boolean column, with one check box painted for each cell
 * and a second one handed out while a cell is edited. Ticking the editor ends the edit at once,
 * and the table then reads the box's state back as the cell's value.
 */
package oracle.dbtools.autorest.ui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a check box and lets the user tick it.
 */
public class CheckBoxTableCellRendererEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    private final JCheckBox renderer = new JCheckBox();
    private final JCheckBox editor = new JCheckBox();

    public CheckBoxTableCellRendererEditor() {
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        editor.setHorizontalAlignment(SwingConstants.CENTER);
        // Stopping on each click commits the toggled value without the user having to leave the
        // cell.
        editor.addActionListener(e -> stopCellEditing());
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Anything but Boolean.TRUE, null included, shows unticked.
        renderer.setSelected(Boolean.TRUE.equals(value));
        renderer.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        renderer.setEnabled(table.isEnabled() && table.isCellEditable(row, column));
        return renderer;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editor.setSelected(Boolean.TRUE.equals(value));
        editor.setBackground(table.getSelectionBackground());
        return editor;
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(editor.isSelected());
    }
}
