/*
 * Puts a table for the given model in a scroll pane. When addRemove is set, it adds a row of "+"
 * and "-" buttons above the table that call the control's addRow and removeRow.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The component of a {@link TableActionControl}: its table, a title, and add/remove buttons where rows may be added. */
public class TableActionControlPanel extends JPanel {
    private final JTable table;

    TableActionControlPanel(TableActionControl control, TableModel model, int visibleRows, boolean addRemove) {
        super(new BorderLayout());
        table = new JTable(model);
        // The client property makes JTable stop a cell edit when the focus leaves it, so a typed
        // value reaches the model instead of staying in the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JScrollPane scroll = new JScrollPane(table);
        // The height is one row more than visibleRows, plus 4 pixels. For example, a row height of
        // 16 and 5 visible rows give 16*6+4 = 100.
        scroll.setPreferredSize(new Dimension(400, table.getRowHeight() * (visibleRows + 1) + 4));
        add(scroll, BorderLayout.CENTER);
        if (addRemove) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
            JButton add = new JButton("+");
            add.addActionListener(e -> control.addRow());
            JButton remove = new JButton("-");
            remove.addActionListener(e -> control.removeRow());
            buttons.add(add);
            buttons.add(remove);
            add(buttons, BorderLayout.NORTH);
        }
    }

    public JTable getTable() {
        return table;
    }

    public void setTitle(String title) {
        setBorder(title == null ? null : BorderFactory.createTitledBorder(title));
    }
}
