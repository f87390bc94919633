/*
 * Builds a table or view's Data grid. createViewerUI makes an empty ResultSetTable inside a scroll
 * pane. updateContent points the grid at a query selecting every column of the object the viewer
 * node names, then opens it on the object's connection. cleanUp closes the grid's model when the
 * viewer goes.
 */
package oracle.dbtools.raptor.oviewer.table;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The Data tab of a table or view: its rows in a grid, fetched a page at a time as it scrolls.
 */
public class GridDataEditor extends AsynchronousViewerEditor {
    protected ResultSetTable _grid;

    @Override
    protected JComponent createViewerUI() {
        _grid = new ResultSetTable();
        return new JScrollPane(_grid);
    }

    @Override
    protected void updateContent(boolean refresh) {
        DBObject o = getViewerNode().getDBObject();
        // Schema and object names are each quoted, so a mixed-case name such as Emp is matched
        // exactly instead of being folded to upper case.
        _grid.setQuery(o.getConnectionName(), "SELECT * FROM " + quote(o.getSchemaName()) + "." + quote(o.getObjectName()), null, null); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            _grid.open(new RaptorGridTaskWrapper(Messages.getString("ResultSetTableModel.8"), IRaptorTaskRunMode.IDE_STATUSBAR, false, null, null, null)); //$NON-NLS-1$
        } catch (ExecutionException e) {
            // A failed open is logged, not thrown, so the viewer stays up.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b".
     */
    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public ResultSetTable getGrid() {
        return _grid;
    }

    @Override
    protected void cleanUp() {
        // Both checks let cleanUp run even when the UI was never built or the grid holds no model.
        if (_grid != null && _grid.getGridModel() != null) {
            _grid.getGridModel().closeModel();
        }
    }
}
