package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.util.Logger;

/**
 * A grid of the rows of a query on a named connection ({@link ResultSetTableModel}): set the query,
 * then open it with a task wrapper; the rows come a page at a time as the grid scrolls.
 */
public class ResultSetTable extends RaptorGridTable {
    private static final long serialVersionUID = 1L;

    public ResultSetTable() {
        super();
        // a DATE or TIMESTAMP cell shows its display value (the connection's format, as its tooltip and Copy give it):
        // Swing's date renderer drew the date alone, "Feb 29, 2024"; other classes keep Swing's renderers
        setDefaultRenderer(java.util.Date.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                return super.getTableCellRendererComponent(table, getDisplayValueAt(row, column, -1), isSelected, hasFocus, row, column);
            }
        });
    }

    /** A read-only cell has no editor: Swing's editor of a class is one component shared by all its columns. */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        return isCellEditable(row, column) ? super.getCellEditor(row, column) : null;
    }

    /**
     * Shows the rows of sql on the connection.
     *
     * @param connName the connection's name
     * @param sql the query
     * @param preSortBy the columns to sort by first; may be null
     * @param bindMap the bind values by name; may be null
     */
    public void setQuery(String connName, String sql, List preSortBy, Map bindMap) {
        ResultSetTableModel old = getGridModel();
        if (old != null) {
            old.closeModel();
        }
        ResultSetTableModel model = createModel();
        model.init(sql, connName, preSortBy, bindMap);
        model.setVerticalDisplay(isVerticalDisplay());
        setModel(model);
    }

    /** The model of a new query. */
    protected ResultSetTableModel createModel() {
        return new ResultSetTableModel();
    }

    /** Fetches the first page of rows, with tasks as the wrapper says. */
    public void open(RaptorGridTaskWrapper wrapper) throws ExecutionException {
        ResultSetTableModel model = getGridModel();
        if (model != null) {
            model.open(wrapper);
        } else {
            Logger.severe(getClass(), RSTableMessages.getString("ResultSetTable.1")); //$NON-NLS-1$
        }
    }

    @Override
    public ResultSetTableModel getGridModel() {
        return getModel() instanceof ResultSetTableModel ? (ResultSetTableModel) getModel() : null;
    }

    public String getConnectionName() {
        return getGridModel() == null ? null : getGridModel().getConnectionName();
    }

    public String getSql() {
        return getGridModel() == null ? null : getGridModel().getSql();
    }

    public String getCurrentSql() {
        return getGridModel() == null ? null : getGridModel().getCurrentSql();
    }

    public void registerConsumer(IStatusMessageConsumer consumer) {
        if (getGridModel() != null) {
            getGridModel().registerConsumer(consumer);
        }
    }

    public void unRegisterConsumer(IStatusMessageConsumer consumer) {
        if (getGridModel() != null) {
            getGridModel().unRegisterConsumer(consumer);
        }
    }
}
