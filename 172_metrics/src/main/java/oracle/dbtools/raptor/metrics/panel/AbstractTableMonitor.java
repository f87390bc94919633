package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;

import oracle.dbtools.raptor.metrics.dataobject.BoundList;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * The AbstractTableMonitor class represents a monitor which adapts a grid based control in order to return data in
 * row/column form.
 */
@DefaultProperty("item")
public abstract class AbstractTableMonitor<C extends TableColumnBase<?,Object>,L extends IndexedCell<Object>,F extends AbstractTableFeatureSet> extends AbstractMonitorObject
{
    /**
     * The single data object behind this monitor; getDataObjects always returns exactly this one,
     * even when it is null.
     */
    private final ObjectProperty<BoundList> itemProperty;
    /**
     * A separate menu from those on individual feature sets.
     */
    private final ObjectProperty<ContextMenu> contextMenuProperty;

    /**
     * Default constructor.
     */
    public AbstractTableMonitor()
    {
        this.itemProperty = new SimpleObjectProperty<BoundList>( this, "item" );
        this.contextMenuProperty = new SimpleObjectProperty<ContextMenu>( this, "contextMenu" );
    }

    /**
     * Get the item bound as model data for this monitor.
     *
     * @return Item
     */
    public BoundList getItem()
    {
        return this.itemProperty.get();
    }

    /**
     * Set the item bound as model data for this monitor.
     *
     * @param item  Item
     */
    public void setItem( final BoundList item )
    {
        this.itemProperty.set( item );
    }

    /**
     * Get the item property.
     *
     * @return Item property
     */
    public ObjectProperty<BoundList> itemProperty()
    {
        return this.itemProperty;
    }

    /**
     * Get the context menu.
     *
     * @return Context menu
     */
    public ContextMenu getContextMenu()
    {
        return this.contextMenuProperty.get();
    }

    /**
     * Set the context menu.
     *
     * @param contextMenu  Context menu
     */
    public void setContextMenu( final ContextMenu contextMenu )
    {
        this.contextMenuProperty.set( contextMenu );
    }

    /**
     * Get the context menu property.
     *
     * @return Context menu property
     */
    public ObjectProperty<ContextMenu> contextMenuProperty()
    {
        return this.contextMenuProperty;
    }

    /**
     * Get the list of feature set selectors.
     *
     * @return Feature set selectors
     */
    public abstract ObservableList<TableFeatureSetSelector<F>> getFeatureSetSelectors();

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<DataObject> getDataObjects( final Context context )
    {
        // Returns a one-element list that cannot be changed; if no item is set it holds a single
        // null.
        return Collections.singletonList(itemProperty.get());
    }

    /**
     * Get the row associated with the provided cell.
     *
     * @param cell  Cell
     *
     * @return Row
     */
    protected abstract DXRow getRow( final L cell );

    /**
     * Get the column associated with the provided cell.
     *
     * @param cell  Cell
     *
     * @return Column
     */
    protected abstract C getColumn( final L cell );

    /**
     * Get the cell factory from the provided column or return null if there is no suitable cell factory.
     *
     * @param column  Table column
     *
     * @return Cell factory or null
     */
    protected abstract AbstractCellFactory<C,L> getCellFactory( final C column );

}
