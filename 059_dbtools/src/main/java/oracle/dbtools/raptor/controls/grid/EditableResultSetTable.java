package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * A grid of the rows of a query whose cells can be edited ({@link EditableResultSetTableModel}):
 * set the query, register the updater that saves changed rows, then open it. Its controller gives
 * the refresh, commit and rollback actions; the action updater is told whenever the rows change.
 * Its columns take the renderers and editors the model's query object names.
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
        if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            installCellRenderers();
        }
        updateActions();
    }

    /**
     * Gives the columns the renderers and editors (classes, loaded by the column's class loader)
     * that the model's query object names for them; an editor may be a grid cell editor
     * ({@link ICellEditor}).
     */
    private void installCellRenderers() {
        EditableResultSetTableModel model = getGridModel();
        if (model == null || model.getQueryObject() == null || model.getQueryObject().getCols() == null
            || model.getGridColumns() == null) {
            return;
        }
        for (Column c : model.getQueryObject().getCols()) {
            for (int i = 0; i < model.getGridColumns().size(); i++) {
                int view = convertColumnIndexToView(i);
                if (view < 0 || !model.getGridColumns().get(i).getOriginal().equalsIgnoreCase(c.getName())) {
                    continue;
                }
                TableColumn column = getColumnModel().getColumn(view);
                try {
                    ClassLoader loader = c.getClassLoader() != null ? c.getClassLoader() : getClass().getClassLoader();
                    if (c.getCellRenderer() != null) {
                        column.setCellRenderer((TableCellRenderer) Class.forName(c.getCellRenderer(), true, loader)
                            .getDeclaredConstructor().newInstance());
                    }
                    if (c.getCellEditor() != null) {
                        Object editor = Class.forName(c.getCellEditor(), true, loader).getDeclaredConstructor().newInstance();
                        column.setCellEditor(editor instanceof TableCellEditor ? (TableCellEditor) editor
                            : new GridCellEditor((ICellEditor) editor));
                    }
                } catch (ReflectiveOperationException | ClassCastException ex) {
                    Logger.warn(getClass(), ex);
                }
            }
        }
    }

    /** A table cell editor that edits with a grid cell editor's component. */
    private static class GridCellEditor extends AbstractCellEditor implements TableCellEditor {
        private static final long serialVersionUID = 1L;
        private final ICellEditor _editor;

        GridCellEditor(ICellEditor editor) {
            _editor = editor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return _editor.getComponent(table, value, row, column);
        }

        public Object getCellEditorValue() {
            return _editor.getValue();
        }
    }

    private void updateActions() {
        if (_actionUpdater != null) {
            _actionUpdater.updateActions();
        }
    }
}
