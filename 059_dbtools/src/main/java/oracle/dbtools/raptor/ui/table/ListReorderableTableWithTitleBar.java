package oracle.dbtools.raptor.ui.table;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.TransferHandler;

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
        table.setDragEnabled(true); // a row dragged to another place moves there (the model's moveRow)
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                return MOVE;
            }

            protected Transferable createTransferable(JComponent c) {
                return new StringSelection(String.valueOf(model.getSelectedRow()));
            }

            public boolean canImport(TransferSupport support) {
                return support.isDrop() && model.isEditable() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
            }

            public boolean importData(TransferSupport support) {
                try {
                    int from = Integer.parseInt((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    int to = ((JTable.DropLocation) support.getDropLocation()).getRow();
                    to = to < model.getRowCount() ? table.convertRowIndexToModel(to) : model.getRowCount();
                    to = to > from ? to - 1 : to;
                    if (from >= 0 && to != from) {
                        model.moveRow(from, from, to);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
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
