/*
 * Presents the wrapped model's rows in sorted order without changing the model. The sort keys are
 * kept in sortingColumns in priority order. The view-to-model row array is built lazily by
 * viewToModel(). It is set to null whenever the model fires an event, a sort status changes or a
 * comparator is set, so the next row access rebuilds it. Row-based calls translate a view row
 * through modelIndex, while column indices pass straight through. Once a header is set, clicks on
 * it drive setSortingStatus.
 */
package oracle.dbtools.raptor.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: a click on a column's header sorts by that column, ascending,
 * then descending, then unsorted (with Shift, the column is added to the sort). Columns sort
 * with the comparator set for their class, else comparable values by their order, else by their
 * text.
 */
@SuppressWarnings("serial")
public class TableSorter extends AbstractTableModel {
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private TableModel tableModel;
    private JTableHeader tableHeader;
    /**
     * Earlier entries take priority in compare, and setSortingStatus keeps at most one entry per
     * column.
     */
    private final List<int[]> sortingColumns = new ArrayList<int[]>(); // {column, direction}
    private final Map<Class<?>, Comparator<?>> columnComparators = new HashMap<Class<?>, Comparator<?>>();
    /**
     * Null means the order must be rebuilt from the model's current rows.
     */
    private Integer[] viewToModel;
    private final TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            // The cached order may name rows the model no longer has, so it is dropped before the
            // event reaches the table.
            viewToModel = null;
            // only a change of the model's columns is one of this view's (a row's change keeps the table's columns)
            fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW
                ? new TableModelEvent(TableSorter.this, TableModelEvent.HEADER_ROW) : new TableModelEvent(TableSorter.this));
        }
    };
    private final MouseAdapter headerListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader h = (JTableHeader) e.getSource();
            // Yields -1 for a click outside every column, such as past the last one.
            int viewColumn = h.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Sorting works on model columns, so a column the user has dragged elsewhere still
            // sorts by its own data.
            int column = h.getColumnModel().getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            // The status was read before clearing, so a plain click still steps through that
            // column's own cycle while dropping every other column.
            if (!e.isShiftDown()) {
                sortingColumns.clear();
            }
            // NOT_SORTED goes to ASCENDING, ASCENDING to DESCENDING, and DESCENDING back to
            // NOT_SORTED.
            status = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
            setSortingStatus(column, status);
        }
    };

    public TableSorter() {
    }

    public TableSorter(TableModel tableModel) {
        setTableModel(tableModel);
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this(tableModel);
        setTableHeader(tableHeader);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel model) {
        if (tableModel != null) {
            tableModel.removeTableModelListener(modelListener);
        }
        tableModel = model;
        if (model != null) {
            model.addTableModelListener(modelListener);
        }
        viewToModel = null;
        // A new model may have other columns, so the table rebuilds its structure.
        fireTableStructureChanged();
    }

    public JTableHeader getTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(JTableHeader header) {
        if (tableHeader != null) {
            tableHeader.removeMouseListener(headerListener);
        }
        tableHeader = header;
        if (header != null) {
            header.addMouseListener(headerListener);
        }
    }

    public boolean isSorting() {
        return !sortingColumns.isEmpty();
    }

    public int getSortingStatus(int column) {
        for (int[] d : sortingColumns) {
            if (d[0] == column) {
                return d[1];
            }
        }
        return NOT_SORTED;
    }

    /** Sorts by column, ASCENDING (1) or DESCENDING (-1); NOT_SORTED (0) takes it out of the sort. */
    public void setSortingStatus(int column, int status) {
        // Removing first keeps one entry per column; a re-added column goes to the end, so with
        // Shift it becomes the lowest-priority key.
        sortingColumns.removeIf(d -> d[0] == column);
        if (status != NOT_SORTED) {
            sortingColumns.add(new int[] { column, status });
        }
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    public void setColumnComparator(Class<?> type, Comparator<?> comparator) {
        if (comparator == null) {
            columnComparators.remove(type);
        } else {
            columnComparators.put(type, comparator);
        }
        // No event is fired here; the new comparator takes effect when rows are next read.
        viewToModel = null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compare(int row1, int row2) {
        for (int[] d : sortingColumns) {
            Object o1 = tableModel.getValueAt(row1, d[0]);
            Object o2 = tableModel.getValueAt(row2, d[0]);
            int c;
            // The lookup uses the column's declared class exactly, so a comparator set for a
            // superclass is not used.
            Comparator cmp = columnComparators.get(tableModel.getColumnClass(d[0]));
            if (cmp != null) {
                c = cmp.compare(o1, o2);
            } else if (o1 == null || o2 == null) {
                // A null sorts before any value: null against 5 gives -1, and 5 against null gives
                // 1.
                c = o1 == null ? (o2 == null ? 0 : -1) : 1;
            } else if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
                c = ((Comparable) o1).compareTo(o2);
            } else {
                c = o1.toString().compareTo(o2.toString());
            }
            if (c != 0) {
                // The first column whose values differ decides, and DESCENDING flips the sign.
                return d[1] == DESCENDING ? -c : c;
            }
        }
        // Rows equal on every key keep their model order, so rows 3 and 7 stay 3 then 7.
        return Integer.compare(row1, row2);
    }

    private Integer[] viewToModel() {
        if (viewToModel == null) {
            int n = tableModel == null ? 0 : tableModel.getRowCount();
            Integer[] v = new Integer[n];
            for (int i = 0; i < n; i++) {
                v[i] = i;
            }
            if (isSorting()) {
                // Sorting boxed indices with a comparator uses a stable sort, and compare reads
                // the model directly by those indices.
                Arrays.sort(v, (a, b) -> compare(a, b));
            }
            viewToModel = v;
        }
        return viewToModel;
    }

    /** The row of the underlying model that the view row viewIndex shows. */
    public int modelIndex(int viewIndex) {
        return viewToModel()[viewIndex];
    }

    public int getRowCount() {
        return tableModel == null ? 0 : viewToModel().length;
    }

    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        // The view row maps to its model row through the cached order; the column index is the
        // model's own.
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
