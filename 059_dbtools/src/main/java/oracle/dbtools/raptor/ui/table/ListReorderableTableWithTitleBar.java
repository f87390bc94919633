package oracle.dbtools.raptor.ui.table;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;

/**
 * A panel showing a {@link ListReorderableTableModel} in a table under its tool bar; subclasses
 * extend {@link #initTablePanel()}, which the constructor runs, to set the tool bar up.
 */
public class ListReorderableTableWithTitleBar<T> extends JPanel {
    private final ListReorderableTableModel<T> model;
    private ReorderableTableWithTitleBar tablePanel;

    public ListReorderableTableWithTitleBar(ListReorderableTableModel<T> model) {
        super(new BorderLayout());
        this.model = model;
        initTablePanel();
    }

    /** Makes the table over the model and its panel. */
    public void initTablePanel() {
        GenericTable table = new GenericTable(model);
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION); // one block of rows, as the tables' actions read it (the cart's Delete)
        model.setTable(table);
        // a row dragged onto another moves there (the model's moveRow); by the mouse, not by a transfer, as a
        // drop target of the table's owner (the cart's) replaces the transfer handler's
        table.addMouseListener(new MouseAdapter() {
            private int from = -1;

            public void mousePressed(MouseEvent e) {
                from = table.rowAtPoint(e.getPoint());
            }

            public void mouseReleased(MouseEvent e) {
                int to = e.getY() >= table.getHeight() ? model.getRowCount() - 1 : table.rowAtPoint(e.getPoint());
                if (from >= 0 && to >= 0 && to != from && model.isEditable()) {
                    model.moveRow(table.convertRowIndexToModel(from), table.convertRowIndexToModel(from), table.convertRowIndexToModel(to));
                }
                from = -1;
            }
        });
        tablePanel = new ReorderableTableWithTitleBar(table);
        add(tablePanel, BorderLayout.CENTER);
    }

    public ReorderableTableWithTitleBar getReorderableTableWithTitleBar() {
        return tablePanel;
    }

    /** The table over the model. */
    public javax.swing.JTable getTable() {
        return model.getTable();
    }

    public ListReorderableTableModel<T> getListTableModel() {
        return model;
    }
}
