/* Stand-in for the IDE platform's ReorderableTableWithTitleBar: a table in a scroll pane under
   its tool bar. */
package oracle.javatools.ui.table;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ReorderableTableWithTitleBar extends JPanel {
    private final TableToolbar toolbar = new TableToolbar();
    private final JTable table;

    public ReorderableTableWithTitleBar(JTable table) {
        super(new BorderLayout());
        this.table = table;
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public TableToolbar getTableToolbar() {
        return toolbar;
    }

    public JTable getTable() {
        return table;
    }
}
