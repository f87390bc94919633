package oracle.dbtools.raptor.ui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of row objects whose rows the user may reorder: subclasses give a
 * row's value of a column, set it and say whether it may be edited. The model knows the table
 * that shows it (its selection) and may be made read-only as a whole.
 */
public abstract class ListReorderableTableModel<T> extends AbstractTableModel {
    protected List<T> _rowList = new ArrayList<T>();
    private final String[] columnNames;
    private final String[] toolTips;
    private JTable table;
    private boolean editable = true;

    public ListReorderableTableModel(String[] columnNames, String[] toolTips) {
        this.columnNames = columnNames;
        this.toolTips = toolTips;
    }

    protected abstract Object getValueAt(T row, int col);

    protected abstract void setValueAt(Object value, T row, int col);

    protected abstract boolean isCellEditable(T row, int col);

    public void setTable(JTable table) {
        this.table = table;
    }

    public JTable getTable() {
        return table;
    }

    public List<T> getRowList() {
        return _rowList;
    }

    /** The rows, copied into the model's own list (the callers cast it to an ArrayList and add to and remove from it). */
    public void setRowList(List<T> rows) {
        _rowList = new ArrayList<T>(rows);
        fireTableDataChanged();
    }

    public String getToolTip(int col) {
        return toolTips == null || col >= toolTips.length ? null : toolTips[col];
    }

    @Override
    public int getRowCount() {
        return _rowList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /** A column's class is that of its first row's value (a Boolean column shows check boxes). */
    @Override
    public Class<?> getColumnClass(int col) {
        Object value = _rowList.isEmpty() ? null : getValueAt(0, col);
        return value == null ? Object.class : value.getClass();
    }

    @Override
    public Object getValueAt(int row, int col) {
        return getValueAt(_rowList.get(row), col);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        setValueAt(value, _rowList.get(row), col);
        fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return editable && isCellEditable(_rowList.get(row), col);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Appends the rows. */
    @SuppressWarnings("unchecked")
    public void addRow(Object[] rows) {
        int first = _rowList.size();
        for (Object r : rows) {
            _rowList.add((T) r);
        }
        fireTableRowsInserted(first, _rowList.size() - 1);
    }

    public void removeRow(int row) {
        _rowList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /** Moves the rows fromIndex to toIndex (inclusive) to start at deltaIndex (as the map view's layers move from one position to another). */
    public void moveRow(int fromIndex, int toIndex, int deltaIndex) {
        List<T> moved = new ArrayList<T>(_rowList.subList(fromIndex, toIndex + 1));
        _rowList.subList(fromIndex, toIndex + 1).clear();
        _rowList.addAll(deltaIndex, moved);
        fireTableDataChanged();
    }

    public void removeAll() {
        _rowList.clear();
        fireTableDataChanged();
    }

    /** The table's selected row in model terms, or -1. */
    public int getSelectedRow() {
        int row = table == null ? -1 : table.getSelectedRow();
        return row < 0 ? -1 : table.convertRowIndexToModel(row);
    }

    public int getSelectedRowCount() {
        return table == null ? 0 : table.getSelectedRowCount();
    }
}
