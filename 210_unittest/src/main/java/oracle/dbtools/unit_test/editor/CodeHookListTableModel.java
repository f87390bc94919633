/*
 * Provides an abstract list table model whose code-hook cells are both drawn and edited by a fresh
 * CodeHookPanel, each given the optional lookup. setTable installs the cell editor and renderer
 * for the CodeHook class and narrows the selector column. The editor writes the hook back into the
 * table model whenever its panel fires a "CODE_HOOK" property change. The remove action wraps the
 * base one and takes its enabled state from it.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.javatools.icons.OracleIcons;

/**
 * Base table model for lists whose cells hold code hooks.
 */
public abstract class CodeHookListTableModel<T> extends ListTableModel<T> {

    /**
     * Column 0 is the selector column, capped at 10 pixels wide in setTable.
     */
    protected static final int SELECTOR = 0;
    /**
     * Handed to every editor and renderer panel; it stays null unless a subclass sets it.
     */
    protected CodeHookLookup _lookup;

    public CodeHookListTableModel(String[] columnNames, String[] columnTooltips) {
        super(columnNames, columnTooltips);
    }

    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        table.getColumnModel().getColumn(SELECTOR).setMaxWidth(10);
        // Editors and renderers are registered by cell class, so only columns reporting CodeHook
        // as their class use these two.
        table.setDefaultEditor(CodeHook.class, new CodeHookCellEditor());
        table.setDefaultRenderer(CodeHook.class, new CodeHookCellRenderer());

        // Lets a keystroke move focus into the editor panel once editing starts.
        table.setSurrendersFocusOnKeystroke(true);
     }

    @Override
    public AbstractAction getRemoveSelectedAction() {
        final AbstractAction removeAction = super.getRemoveSelectedAction();
        AbstractAction action = new AbstractAction("", OracleIcons.getIcon("delete.png")) {
            public void actionPerformed(ActionEvent evt) {
                // no confirmation is asked, so ret stays 1 and the rows are removed
                int ret = 1;
                int row = getSelectedRow();
                int count = getSelectedRowCount();
                for (int i = 0; i < count; i++) {
                    Object value = getValueAt(row+i, 1);
                    if (value instanceof CodeHook) {
                    }
                }
                if (ret != 0) {
                    // The actual row removal is left entirely to the base action.
                    removeAction.actionPerformed(evt);
                }
            }
            @Override
            public boolean isEnabled() {
                return removeAction.isEnabled();
            }
        };
        return action;
    }

    class CodeHookCellEditor extends AbstractCellEditor implements TableCellEditor {

        CodeHookPanel editor;

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) {
            // A new panel is built for each edit, and the field keeps the latest one so
            // getCellEditorValue returns its hook.
            editor = new CodeHookPanel((ICodeHook)value, _lookup);
            editor.setEditable(isEditable());
            // Indices are converted once here so the listener writes to the right model cell even
            // when the table is sorted or its columns are reordered.
            final int modelRow = table.convertRowIndexToModel(row);
            final int modelColumn = table.convertColumnIndexToModel(column);
            editor.addPropertyChangeListener("CODE_HOOK", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Pushes each change into the model at once rather than waiting for editing to
                    // stop.
                    table.getModel().setValueAt(editor.getCodeHook(), modelRow, modelColumn);
                }
            });
            return editor;
        }
        @Override
        public Object getCellEditorValue() {
            // Null only before any cell has been edited.
            return (editor==null)?null:editor.getCodeHook();
        }
    }

    /**
     * One shared empty label is returned for every null cell instead of building a panel.
     */
    private static Component DUMMY_RENDERER = new JLabel();

    class CodeHookCellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, final int rowIndex, int column) {
            if (null == value)
                return DUMMY_RENDERER;
            final CodeHookPanel renderer = new CodeHookPanel((ICodeHook)value, _lookup);
            // The row height is set after the current event; the inequality check keeps each
            // repaint that a height change causes from scheduling yet another change.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    int rowHeight = renderer.getPreferredSize().height;
                    if (table.getRowHeight(rowIndex) != rowHeight) {
                        table.setRowHeight(rowIndex, rowHeight);
                    }
                }
            });
            renderer.setEditable(isEditable());
            // Only the focus border is applied here; selection colours are not.
            if (hasFocus) {
                Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
                if (border != null) {
                    renderer.setBorder(border);
                }
            }
            return renderer;
        }
    }
}
