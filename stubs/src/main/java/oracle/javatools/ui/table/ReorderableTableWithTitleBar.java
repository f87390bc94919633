/* Stand-in for the IDE platform's ReorderableTableWithTitleBar: a table in a scroll pane under
   its tool bar. */
package oracle.javatools.ui.table;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ReorderableTableWithTitleBar extends JPanel {
    private final TableToolbar toolbar = new TableToolbar();
    private final JTable table;

    public ReorderableTableWithTitleBar(JTable table) {
        this(table, new JScrollPane(table), false, true);
    }

    /** The table shown in content (which holds it), under the tool bar where titleBar is set; the
        stand-in does not let rows be reordered by dragging. */
    public ReorderableTableWithTitleBar(JTable table, JComponent content, boolean reorderable, boolean titleBar) {
        super(new BorderLayout());
        this.table = table;
        toolbar.table = table;
        if (titleBar) {
            add(toolbar, BorderLayout.NORTH);
        }
        add(content, BorderLayout.CENTER);
    }

    public TableToolbar getTableToolbar() {
        return toolbar;
    }

    public JTable getTable() {
        return table;
    }
}
