/*
 * Builds its grid lazily on the first getUI call, which refresh also makes so the grid exists
 * before the query is handed to it. refresh gives the grid the display's connection name, SQL and
 * binds, then opens it through a task wrapper that reports to the display's task listener when one
 * is set. getBinds turns the selected row into a map by column name for detail displays, and clear
 * closes the grid's model.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;

/**
 * The "Table" style: the rows of the query in a grid, fetched a page at a time as it scrolls. The
 * selected row's values, by column name, are the binds of the child displays.
 */
public class DisplayTable extends DisplayAdapter {
    private ResultSetTable _grid;

    @Override
    public JComponent getUI() {
        if (_grid == null) {
            _grid = new ResultSetTable();
            // One selected row at a time, so getBinds always reads a single row.
            _grid.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _grid.getSelectionModel().addListSelectionListener(e -> {
                // Events fired while the selection is still moving, and the one for a cleared
                // selection (row -1), are skipped, so listeners only hear of a settled row.
                if (!e.getValueIsAdjusting() && _grid.getSelectedRow() >= 0) {
                    fireSelectionChanged();
                }
            });
        }
        return _grid;
    }

    @Override
    public void refresh(boolean force) {
        // Without a query or a connection name nothing runs, and the grid keeps whatever rows it
        // showed.
        if (getQuery() == null || getConnName() == null) {
            return;
        }
        getUI();
        _grid.setQuery(getConnName(), getQuery().getSql(), null, getBindMap());
        // With no task listener the wrapper gets a null list rather than an empty one.
        List<IRaptorTaskListener> listeners = _taskListener == null ? null : Collections.singletonList(_taskListener);
        try {
            _grid.open(new RaptorGridTaskWrapper(Messages.getString("ResultSetTableModel.8"), IRaptorTaskRunMode.IDE_STATUSBAR,
                false, listeners, null, null));
            // Reached only when open did not throw; on an ExecutionException the failure is logged
            // and the dirty flag is left as it was.
            setDirty(false);
        } catch (ExecutionException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public Map<String, Object> getBinds(Point offsets) {
        Map<String, Object> binds = new HashMap<String, Object>();
        // Before getUI has made the grid, or with no row selected, the map stays empty.
        int row = _grid == null ? -1 : _grid.getSelectedRow();
        if (row >= 0) {
            for (int c = 0; c < _grid.getColumnCount(); c++) {
                Object v = _grid.getValueAt(row, c);
                // Grid cells are unwrapped so the binds hold the cell's data; if two columns share
                // a name, the later column's value wins.
                binds.put(_grid.getColumnName(c), v instanceof RaptorGridCell ? ((RaptorGridCell) v).getCellData() : v);
            }
        }
        return binds;
    }

    @Override
    public void addActions(List<ObjectAction> actions) {
    }

    @Override
    public void clear() {
        // Before the grid exists or before any open there is no model to close.
        if (_grid != null && _grid.getGridModel() != null) {
            _grid.getGridModel().closeModel();
        }
    }
}
