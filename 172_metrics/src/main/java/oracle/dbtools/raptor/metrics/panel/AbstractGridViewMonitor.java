package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.dataobject.BoundList;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * <p>
 * A declarative component responsible for monitoring and controlling a {@link GridViewControl} instance.
 * </p>
 */
@DefaultProperty(value="item")
public abstract class AbstractGridViewMonitor extends AbstractMonitorObject
{
   /**
    * <p>
    * The backing list for this monitor.
    * </p>
    */
    private final ObjectProperty<BoundList> itemProperty;
    /**
     * Null until onInit finds a GridViewControl container. The accessors and onStop assume that it
     * was found.
     */
    private GridViewControl gridview;

   /**
    * Default implementation.
    */
    protected AbstractGridViewMonitor() {
        itemProperty = new SimpleObjectProperty<>(this, "item");
    }

   /**
    * <p>
    * Return the current value of the {@link #itemProperty}.
    * </p>
    * @return the current value
    */
    public BoundList getItem() {
        return itemProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #itemProperty}.
    * </p>
    * @param item the new value
    */
    public void setItem(final BoundList item) {
        itemProperty.set(item);
    }

   /**
    * <p>
    * Return the {@link #itemProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<BoundList> itemProperty() {
        return itemProperty;
    }

   //Internal...
    @Override
    protected List<DataObject> getDataObjects(final Context context) {
        // The bound list is the monitor's only data dependency.
        return Collections.singletonList(itemProperty.get());
    }

    @Override
    protected Class< ? extends Node> getBindToClass() {
        return GridViewControl.class;
    }

    @Override
    protected void onInit(final Context context) {
        // The cell factory is installed only when the container is a GridViewControl. Otherwise
        // gridview stays null.
        if ((gridview = context.getContainer(GridViewControl.class)) != null)
            gridview.setCellFactory((column, row) -> createCellPanel(column, row));
    }

    @Override
    protected void onStop(final Context context) {
        // Stopping empties the grid's columns and rows, so whatever the next start needs must be
        // rebuilt by the subclass.
        if (gridview != null) {
            gridview.getColumns().clear();
            gridview.getRows().clear();
        }
    }

   /**
    * <p>
    * Create the panel for the given cell.
    * </p>
    * @param column the column index
    * @param row    the row index
    * @return the cell panel
    */
    protected abstract Node createCellPanel(final int column, final int row);

   /**
    * <p>
    * Return the column nodes of the grid view.
    * </p>
    * @return the columns
    */
    protected List<Node> getColumns() {
        // Returns the grid's live list, so changes made through it go straight to the control.
        return gridview.getColumns();
    }

   /**
    * <p>
    * Return the row nodes of the grid view.
    * </p>
    * @return the rows
    */
    protected List<Node> getRows() {
        return gridview.getRows();
    }
}
