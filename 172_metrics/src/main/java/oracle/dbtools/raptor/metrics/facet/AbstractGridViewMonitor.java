/*
 * Base for monitors that fill a grid view control from one bound list item. A subclass's Listener
 * links the grid view on open and installs a cell factory that delegates to createCellPanel. On
 * stop, the Listener clears the grid's columns and rows. The getColumns and getRows helpers reach
 * the linked grid directly.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.BoundListDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

@DefaultProperty(value = "item")
public abstract class AbstractGridViewMonitor implements Monitor {
    /**
     * Null until onOpen runs, and it stays null when no grid view is linked to this monitor;
     * onStop checks for that case.
     */
    private GridViewControl gridview;

    protected abstract class Listener implements InstanceListener {
        @Override
        public void onOpen(Context context) {
            gridview = context.getLinkedTarget(GridViewControl.class, AbstractGridViewMonitor.this);
            if (gridview != null) {
                // The factory receives a row index and a column index and asks the subclass for
                // that cell's node.
                gridview.setCellFactory((row, column) -> createCellPanel(row, column));
            }
        }
        @Override
        public void onStop(Context context, DXListenerList listeners) {
            if (gridview != null) {
                // Empties the grid when data stops, so cells from the stopped run are not left
                // showing.
                gridview.getColumns().clear();
                gridview.getRows().clear();
            }
        }
    }

    private final ObjectProperty<BoundListDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

    public BoundListDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(BoundListDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<BoundListDataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    public Class<?> getBindToClass() {
        return GridViewControl.class;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        return Collections.singletonList(itemProperty.get());
    }

    protected GridViewControl getGridView() {
        return gridview;
    }

    protected abstract Node createCellPanel(int row, int column);

    /**
     * Assumes onOpen has already linked a grid view; otherwise the dereference fails.
     */
    protected List<Node> getColumns() {
        return gridview.getColumns();
    }

    protected List<Node> getRows() {
        return gridview.getRows();
    }
}
