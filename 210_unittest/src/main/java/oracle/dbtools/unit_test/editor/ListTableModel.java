package oracle.dbtools.unit_test.editor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.javatools.icons.OracleIcons;

/**
 * A table model over a list of rows (one object a row), shown in one table: the subclass gives
 * each row's cells (the columns' tool tips are not shown). While editable, the selected rows may be removed.
 */
public abstract class ListTableModel<T> extends AbstractTableModel {
    private final String[] _columnNames;
    private List<T> _rows = new ArrayList<T>();
    private JTable _table;
    private boolean _editable = true;

    public ListTableModel(String[] columnNames, String[] columnTooltips) {
        _columnNames = columnNames;
    }

    protected abstract Object getValueAt(T row, int column);

    protected abstract boolean isCellEditable(T row, int column);

    protected abstract void setValueAt(Object value, T row, int column);

    /** Shows the model in the table. */
    public void setTable(JTable table) {
        _table = table;
        table.setModel(this);
    }

    /** The rows (the list itself: a change of it shows when the model is told). */
    public List<T> getRowList() {
        return _rows;
    }

    public void setRowList(List<T> rows) {
        _rows = new ArrayList<T>(rows);
        fireTableDataChanged();
    }

    public void addRow(T row) {
        _rows.add(row);
        fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        _editable = editable;
        fireTableDataChanged();
    }

    public int getSelectedRow() {
        return _table == null ? -1 : _table.getSelectedRow();
    }

    public int getSelectedRowCount() {
        return _table == null ? 0 : _table.getSelectedRowCount();
    }

    /** Removes the selected rows; enabled while the model is editable and rows are selected. */
    public AbstractAction getRemoveSelectedAction() {
        return new AbstractAction("", OracleIcons.getIcon("delete.png")) {
            public void actionPerformed(ActionEvent evt) {
                if (_table.isEditing()) {
                    _table.getCellEditor().stopCellEditing();
                }
                int[] rows = _table.getSelectedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    _rows.remove(rows[i]);
                }
                fireTableDataChanged();
            }

            @Override
            public boolean isEnabled() {
                return _editable && getSelectedRowCount() > 0;
            }
        };
    }

    public int getRowCount() {
        return _rows.size();
    }

    public int getColumnCount() {
        return _columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return _columnNames[column];
    }

    /** The class of the column's value in the first row (so that hooks get their own editor). */
    @Override
    public Class<?> getColumnClass(int column) {
        Object v = _rows.isEmpty() ? null : getValueAt(0, column);
        return v == null ? Object.class : v.getClass();
    }

    public Object getValueAt(int row, int column) {
        return getValueAt(_rows.get(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return _editable && isCellEditable(_rows.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        setValueAt(value, _rows.get(row), column);
        fireTableRowsUpdated(row, row);
    }
}
