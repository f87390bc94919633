/* Stand-in for the IDE platform's TableToolbar: the tool bar over a table (an Add button, and
   whatever the caller puts in it). */
package oracle.javatools.ui.table;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class TableToolbar extends JToolBar {
    private final JButton add = new JButton("+");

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
}
