package oracle.dbtools.raptor.ui.table;

import java.awt.BorderLayout;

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
        model.setTable(table);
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
