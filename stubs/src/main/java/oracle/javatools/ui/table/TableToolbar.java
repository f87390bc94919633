/* Stand-in for the IDE platform's TableToolbar: the tool bar over a table (an Add button, and
   whatever the caller puts in it). */
package oracle.javatools.ui.table;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class TableToolbar extends JToolBar {
    private final JButton add = new JButton("+");
    private final JButton delete = new JButton("-");
    private final JLabel label = new JLabel();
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
}
