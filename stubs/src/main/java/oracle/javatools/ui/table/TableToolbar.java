/* Stand-in for the IDE platform's TableToolbar: the tool bar over a table (an Add button, and
   whatever the caller puts in it). */
package oracle.javatools.ui.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class TableToolbar extends JToolBar {
    private final JButton add = new JButton("+");
    private final JButton delete = new JButton("-");
    private final JButton clear = new JButton("Clear");
    private final JButton copy = new JButton("Copy");
    private final JButton paste = new JButton("Paste");
    private final JButton duplicate = new JButton("Duplicate");
    private final JLabel label = new JLabel();
    /** The table the bar's own actions work on (set by ReorderableTableWithTitleBar). */
    JTable table;

    /** The bar's own actions. */
    public enum ToolAction { ADD_ROW, DELETE_ROW, DUPLICATE_ROW, CLEAR, COPY, PASTE }
    private Action defaultAddAction;
    private Action[] addMenuActions = new Action[0];

    public TableToolbar() {
        setFloatable(false);
        add.setVisible(false);
        add(add);
    }

    /** Shows the Add button (again, if the bar was emptied). */
    public void setAddVisible(boolean visible) {
        if (add.getParent() != this) {
            add(add, 0);
        }
        add.setVisible(visible);
    }

    /** The label at the bar's start. */
    public void setLabel(String text) {
        label.setText(text);
        if (label.getParent() != this) {
            add(label, 0);
        }
    }

    /** The action the Add button runs. */
    public void setDefaultAddAction(Action action) {
        defaultAddAction = action;
        add.setAction(action);
        add.setText("+");
    }

    public Action getDefaultAddAction() {
        return defaultAddAction;
    }

    /** The actions of the Add button's menu (opened by a right click on it). */
    public void setAddMenuActions(Action[] actions) {
        addMenuActions = actions;
        JPopupMenu menu = new JPopupMenu();
        for (Action a : actions) {
            menu.add(new JMenuItem(a));
        }
        add.setComponentPopupMenu(menu);
    }

    public Action[] getAddMenuActions() {
        return addMenuActions;
    }

    /** Shows the Delete button. */
    public void setDeleteVisible(boolean visible) {
        if (delete.getParent() != this) {
            add(delete);
        }
        delete.setVisible(visible);
    }

    /** The action the Delete button runs. */
    public void setDefaultDeleteAction(Action action) {
        delete.setAction(action);
        delete.setText("-");
    }

    public void setClearVisible(boolean visible) {
        show(clear, visible);
    }

    public void setDefaultClearAction(Action action) {
        clear.setAction(action);
    }

    public void setCopyVisible(boolean visible) {
        show(copy, visible);
    }

    public void setDefaultCopyAction(Action action) {
        copy.setAction(action);
    }

    public void setPasteVisible(boolean visible) {
        show(paste, visible);
    }

    public void setDefaultPasteAction(Action action) {
        paste.setAction(action);
    }

    public void setDuplicateVisible(boolean visible) {
        show(duplicate, visible);
    }

    public void setDefaultDuplicateAction(Action action) {
        duplicate.setAction(action);
    }

    private void show(JButton button, boolean visible) {
        if (button.getParent() != this) {
            add(button);
        }
        button.setVisible(visible);
    }

    /**
     * The bar's own action of that kind on its table's model (an EditableTableModel): add a row,
     * delete or duplicate the selected rows, clear all rows; the stand-in has no copy or paste
     * (null).
     */
    public Action getDefaultAction(ToolAction kind) {
        if (kind == ToolAction.COPY || kind == ToolAction.PASTE) {
            return null;
        }
        return new AbstractAction(kind.name()) {
            public void actionPerformed(ActionEvent e) {
                if (table == null || !(table.getModel() instanceof EditableTableModel)) {
                    return;
                }
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                EditableTableModel model = (EditableTableModel) table.getModel();
                int[] rows = table.getSelectedRows();
                if (kind == ToolAction.ADD_ROW) {
                    model.addRow(new Object[table.getModel().getColumnCount()]);
                } else if (kind == ToolAction.CLEAR) {
                    for (int i = table.getModel().getRowCount() - 1; i >= 0; i--) {
                        model.removeRow(i);
                    }
                }
                for (int i = rows.length - 1; i >= 0; i--) {
                    int row = table.convertRowIndexToModel(rows[i]);
                    if (kind == ToolAction.DELETE_ROW) {
                        model.removeRow(row);
                    } else if (kind == ToolAction.DUPLICATE_ROW) {
                        model.duplicateRow(row, row + 1);
                    }
                }
            }
        };
    }
}
