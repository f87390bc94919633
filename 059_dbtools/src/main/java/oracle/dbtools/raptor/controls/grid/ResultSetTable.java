package oracle.dbtools.raptor.controls.grid;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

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
