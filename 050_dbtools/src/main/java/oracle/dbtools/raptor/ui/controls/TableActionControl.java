package oracle.dbtools.raptor.ui.controls;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A table of rows of strings (named columns) in an action dialog; its entry is each column's
 * values, as a list under the column's name. With a row factory, rows can be added and removed.
 */
public class TableActionControl extends ActionControl {

    /** One row of the table. */
    public interface Row {
        String getValue(int column);

        boolean isValueEditable(int column);

        void setValue(int column, String value);
    }

    /** Makes the row added at the index (after the row given, null for none). */
    public interface RowFactory {
        Row createRow(int index, Row row);
    }

    private final List<String> columns;
    private final List<Row> rows = new ArrayList<Row>();
    private final RowFactory factory;
    private final TableModel model = new TableModel();
    private final TableActionControlPanel panel;

    public TableActionControl(String name, List<String> columns, List<? extends Row> rows, int visibleRows) {
        this(name, null, null, columns, rows, visibleRows, false);
    }

    public TableActionControl(String name, String label, List<String> columns, List<? extends Row> rows, int visibleRows) {
        this(name, label, null, columns, rows, visibleRows, false);
    }

    /** addRemove: whether the user may add rows (made by the factory) and remove them. */
    public TableActionControl(String name, String label, RowFactory factory, List<String> columns,
            List<? extends Row> rows, int visibleRows, boolean addRemove) {
        super(name, label);
        this.columns = new ArrayList<String>(columns);
        this.factory = factory;
        if (rows != null) {
            this.rows.addAll(rows);
        }
        panel = new TableActionControlPanel(this, model, visibleRows, factory != null && addRemove);
    }

    public void setRows(List<? extends Row> newRows) {
        rows.clear();
        if (newRows != null) {
            rows.addAll(newRows);
        }
        model.fireTableDataChanged();
        fireValueChanged(null, rows);
    }

    public List<Row> getRows() {
        return new ArrayList<Row>(rows);
    }

    /** Adds a row made by the factory after the selected one (or at the end). */
    void addRow() {
        int at = panel.getTable().getSelectedRow() + 1;
        at = at <= 0 ? rows.size() : at;
        Row row = factory.createRow(at, at > 0 ? rows.get(at - 1) : null);
        rows.add(at, row);
        model.fireTableRowsInserted(at, at);
        fireValueChanged(null, rows);
    }

    /** Removes the selected row. */
    void removeRow() {
        int at = panel.getTable().getSelectedRow();
        if (at >= 0) {
            rows.remove(at);
            model.fireTableRowsDeleted(at, at);
            fireValueChanged(null, rows);
        }
    }

    public void setTitle(String title) {
        panel.setTitle(title);
    }

    @Override
    public Value getValue() {
        Value v = new Value();
        for (int c = 0; c < columns.size(); c++) {
            List<String> values = new ArrayList<String>();
            for (Row row : rows) {
                values.add(row.getValue(c));
            }
            v.addList(columns.get(c), values);
        }
        return v;
    }

    @Override
    public TableActionControlPanel getUI() {
        return panel;
    }

    private final class TableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.get(column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            return rows.get(row).getValue(column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return isEditable() && rows.get(row).isValueEditable(column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            rows.get(row).setValue(column, value == null ? null : value.toString());
            fireTableCellUpdated(row, column);
            fireValueChanged(null, rows);
        }
    }
}
