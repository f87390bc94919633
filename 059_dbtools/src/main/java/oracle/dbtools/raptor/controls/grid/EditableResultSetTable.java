package oracle.dbtools.raptor.controls.grid;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.event.TableModelEvent;

import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * A grid of the rows of a query whose cells can be edited ({@link EditableResultSetTableModel}):
 * set the query, register the updater that saves changed rows, then open it. Its controller gives
 * the refresh, commit and rollback actions; the action updater is told whenever the rows change.
 */
public class EditableResultSetTable extends RaptorEditableGridTable {
    private static final long serialVersionUID = 1L;

    private final IActionUpdater _actionUpdater;
    private EditableGridController _controller;
    private IRaptorGridUpdater _gridUpdater;

    public EditableResultSetTable(IActionUpdater actionUpdater) {
        super();
        _actionUpdater = actionUpdater;
    }

    public EditableGridController getController() {
        if (_controller == null) {
            _controller = new EditableGridController();
            _controller.setGrid(this);
        }
        return _controller;
    }

    public void setQuery(String connName, String sql, List preSortBy, Map bindMap) {
        setQuery(connName, sql, preSortBy, bindMap, null, null, null);
    }

    /**
     * Shows the rows of sql on the connection; of its columns those named in uneditableColumns are
     * not edited, and where editableColumns names some, only those are.
     */
    public void setQuery(String connName, String sql, List preSortBy, Map bindMap, DBObject object,
        List<String> uneditableColumns, List<String> editableColumns) {
        EditableResultSetTableModel old = getGridModel();
        if (old != null) {
            old.closeModel();
        }
        EditableResultSetTableModel model = new EditableResultSetTableModel();
        model.init(sql, connName, preSortBy, bindMap);
        model.setEditableColumns(uneditableColumns, editableColumns);
        model.setGridUpdater(_gridUpdater);
        model.setVerticalDisplay(isVerticalDisplay());
        setModel(model);
    }

    /** The updater that saves the grid's changed rows. */
    public void registerGridUpdater(IRaptorGridUpdater updater) {
        _gridUpdater = updater;
        if (getGridModel() != null) {
            getGridModel().setGridUpdater(updater);
        }
    }

    /** Fetches the first page of rows, with tasks as the wrapper says. */
    public void open(RaptorEditableGridTaskWrapper wrapper) throws ExecutionException {
        if (getGridModel() != null) {
            getGridModel().open(wrapper);
        } else {
            Logger.severe(getClass(), RSTableMessages.getString("ResultSetTable.1")); //$NON-NLS-1$
        }
    }

    @Override
    public EditableResultSetTableModel getGridModel() {
        return getModel() instanceof EditableResultSetTableModel ? (EditableResultSetTableModel) getModel() : null;
    }

    @Override
    public boolean isChanged() {
        return getGridModel() != null && !getGridModel().getChangedRows().isEmpty();
    }

    @Override
    public void save() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        try {
            if (getGridModel() != null) {
                getGridModel().save();
            }
        } catch (ExecutionException e) {
            Logger.warn(getClass(), e);
        }
        updateActions();
    }

    /** Drops the changes: the rows are read again. */
    @Override
    public void rollback() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        try {
            refresh();
        } catch (ExecutionException e) {
            Logger.warn(getClass(), e);
        }
        updateActions();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        updateActions();
    }

    private void updateActions() {
        if (_actionUpdater != null) {
            _actionUpdater.updateActions();
        }
    }
}
