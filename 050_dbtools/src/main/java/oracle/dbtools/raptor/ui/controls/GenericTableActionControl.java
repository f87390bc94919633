package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A table of rows of typed cells (named columns, each of its class) in an action dialog; its entry
 * is each column's values as text, as a list under the column's name. With a row factory, rows can
 * be added (after the selected one) and removed.
 */
public class GenericTableActionControl extends ActionControl {

    /** One row of the table. */
    public interface Row {
        Object getValue(int column);

        boolean isValueEditable(int column);

        void setValue(int column, Object value);
    }

    /** Makes the row added at the index; the model holds the rows there are. */
    public interface RowFactory {
        Row createRow(int row, TableActionControlModel model);
    }

    private final Class<?> valueClass;
    private final List<String> columnNames;
    private final List<Class<?>> columnClasses;
    private final List<Row> rows = new ArrayList<Row>();
    private final RowFactory factory;
    private final boolean readOnly;
    private final TableActionControlModel model = new TableActionControlModel();
    private final TablePanel panel;

    /**
     * @param valueClass the class of a cell of a column that names none
     * @param readOnly whether the cells and the rows stay as given
     */
    public GenericTableActionControl(Class<?> valueClass, String name, String label, RowFactory factory,
            List<String> columnNames, List<Class<?>> columnClasses, List<Row> rows, int visibleRows, boolean readOnly) {
        super(name, label);
        this.valueClass = valueClass;
        this.columnNames = new ArrayList<String>(columnNames);
        this.columnClasses = columnClasses;
        this.factory = factory;
        this.readOnly = readOnly;
        if (rows != null) {
            this.rows.addAll(rows);
        }
        panel = new TablePanel(visibleRows, factory != null && !readOnly);
    }

    public List<Row> getRows() {
        return new ArrayList<Row>(rows);
    }

    @Override
    public Value getValue() {
        Value v = new Value();
        for (int c = 0; c < columnNames.size(); c++) {
            List<String> values = new ArrayList<String>();
            for (Row row : rows) {
                Object value = row.getValue(c);
                values.add(value == null ? "" : value.toString());
            }
            v.addList(columnNames.get(c), values);
        }
        return v;
    }

    @Override
    public TablePanel getUI() {
        return panel;
    }

    /** The rows of the control as the table shows them. */
    public class TableActionControlModel extends AbstractTableModel {
        public List<Row> getRows() {
            return rows;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.size();
        }

        @Override
        public String getColumnName(int column) {
            return columnNames.get(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return columnClasses != null && column < columnClasses.size() ? columnClasses.get(column) : valueClass;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return rows.get(row).getValue(column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return !readOnly && isEditable() && rows.get(row).isValueEditable(column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            rows.get(row).setValue(column, value);
            fireTableCellUpdated(row, column);
            fireValueChanged(null, rows);
        }
    }

    /** The control's component: its table, and add/remove buttons where rows may be added. */
    public class TablePanel extends JPanel {
        private final JTable table = new JTable(model);

        TablePanel(int visibleRows, boolean addRemove) {
            super(new BorderLayout());
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new Dimension(500, table.getRowHeight() * (visibleRows + 1) + 4));
            add(scroll, BorderLayout.CENTER);
            if (addRemove) {
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                JButton add = new JButton("+");
                add.addActionListener(e -> addRow());
                JButton remove = new JButton("-");
                remove.addActionListener(e -> removeRow());
                buttons.add(add);
                buttons.add(remove);
                add(buttons, BorderLayout.NORTH);
            }
        }

        public JTable getTable() {
            return table;
        }
    }

    /** Adds a row made by the factory after the selected one (or at the end). */
    void addRow() {
        if (table().isEditing()) {
            table().getCellEditor().stopCellEditing();
        }
        int at = table().getSelectedRow() + 1;
        at = at <= 0 ? rows.size() : at;
        rows.add(at, factory.createRow(at - 1, model));
        model.fireTableRowsInserted(at, at);
        fireValueChanged(null, rows);
    }

    /** Removes the selected row. */
    void removeRow() {
        if (table().isEditing()) {
            table().getCellEditor().cancelCellEditing();
        }
        int at = table().getSelectedRow();
        if (at >= 0) {
            rows.remove(at);
            model.fireTableRowsDeleted(at, at);
            fireValueChanged(null, rows);
        }
    }

    private JTable table() {
        return panel.getTable();
    }
}
