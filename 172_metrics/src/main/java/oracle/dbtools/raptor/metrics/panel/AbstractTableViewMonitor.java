package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * The AbstractTableViewMonitor class represents a monitor which adapts a table view into a row/column indexed list of
 * data.
 */
public abstract class AbstractTableViewMonitor extends
        AbstractTableMonitor<TableColumn<DXRow, Object>, TableCell<DXRow, Object>, TableFeatureSet>
{
    /**
     * Starts empty; entries are added by whoever configures the monitor.
     */
    private final ObservableList<TableFeatureSetSelector<TableFeatureSet>> featureSetSelectors;

    /**
     * Holds the selection captured at the start of a data update; -1 means no update is pending or
     * nothing was selected.
     */
    private int selectedIndex = -1;
    private DXKey selectedKey = null;

    /**
     * Default constructor.
     */
    public AbstractTableViewMonitor()
    {
        this.featureSetSelectors = FXCollections.observableArrayList();
    }

    /**
     * Get the list of feature set selectors.
     *
     * @return Feature set selectors
     */
    @Override
    public ObservableList<TableFeatureSetSelector<TableFeatureSet>> getFeatureSetSelectors()
    {
        return this.featureSetSelectors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends Node> getBindToClass()
    {
        return TableView.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scanRelated( final Context context, final Consumer<List<? extends AbstractContextObject>> consumer )
    {
        final TableView<?> view = (TableView<?>) context.getContainer( TableView.class );
        if( view != null )
        {
            for( final TableColumn<?,?> column : view.getColumns() )
            {
                // Raw Callback because columns have mixed type parameters; only factories that are
                // AbstractCellFactory are reported.
                final Callback cellFactory = column.getCellFactory();
                if( cellFactory instanceof AbstractCellFactory )
                {
                    // The consumer is called once per matching column, not once with the whole
                    // list.
                    consumer.accept( Collections.singletonList( (AbstractCellFactory) cellFactory ) );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * This implementation of getRow assumes that the cell contains model data.  It returns the row valid only under that
     * assumption.
     */
    @Override
    protected DXRow getRow( final TableCell<DXRow, Object> cell )
    {
        DXRow row = null;

        final int index = cell.getIndex();
        final Object item = cell.getItem();
        // Empty or out-of-range cells report no row, so callers must handle null.
        if( index >= 0 && item != null )
        {
            final TableRow<DXRow> tableRow = cell.getTableRow();
            if( tableRow != null )
            {
                row = tableRow.getItem();
            }
        }

        return row;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TableColumn<DXRow, Object> getColumn( final TableCell<DXRow, Object> cell )
    {
        return cell.getTableColumn();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractCellFactory<TableColumn<DXRow, Object>, TableCell<DXRow, Object>> getCellFactory(
            final TableColumn<DXRow, Object> column )
    {
        AbstractCellFactory factory = null;
        final Callback cellFactory = column.getCellFactory();
        if( cellFactory instanceof AbstractCellFactory )
        {
            factory = (AbstractCellFactory) cellFactory;
        }
        return factory;
    }

    /**
     * Bind the TableView and monitor together.
     *
     * @param context  Context
     * @param view     TableView
     */
    protected void bindTableView( final Context context, final TableView<DXRow> view )
    {
        if( view != null )
        {
            // bind each column into the TableView
            for( final TableColumn<DXRow, ?> column : view.getColumns() )
            {
                // Columns added after binding do not get a cell value factory.
                bindTableColumn( column );
            }

            // when the updating status of the list changes,
            this.getItem().getUpdating().addListener( ( observable, oldValue, newValue ) -> {
                // if the data is being updated, then save the key of the selected row
                if( newValue )
                {
                    // Rows are replaced during the update, so the key, not the row object, is
                    // saved to find the same row again.
                    final DXRow selected = view.getSelectionModel().getSelectedItem();
                    this.selectedKey = (selected != null ? selected.getKey() : null);
                    this.selectedIndex = view.getSelectionModel().getSelectedIndex();
                }

                // otherwise, if there was a selection
                // and it hasn't been cleared
                // and there is a saved key
                else if( this.selectedIndex >= 0 )
                {
                    if( this.selectedKey != null )
                    {
                        // if the selected row isn't the same as we saved
                        // (the list may have shrunk below the saved index)
                        final DXRow selected = ( this.selectedIndex < view.getItems().size()
                                ? view.getItems().get( this.selectedIndex ) : null );
                        // Example: the saved index is 3 but the row with the saved key moved to 1;
                        // the scan below reselects index 1.
                        if( selected == null || this.selectedKey.equals( selected.getKey() ) == false )
                        {
                            // look for another row with the same key
                            boolean found = false;

                            final List<DXRow> items = view.getItems();
                            for( int n = 0; n < items.size(); n++ )
                            {
                                // Only the first row with a matching key is chosen when keys
                                // repeat.
                                if( this.selectedKey.equals( items.get( n ).getKey() ))
                                {
                                    found = true;

                                    // switch the selection to the new equivalent row
                                    view.getSelectionModel().select( n );

                                    break;
                                }
                            }

                            // if we didn't find the row, deselect
                            if( found == false )
                            {
                                view.getSelectionModel().clearSelection();
                            }
                        }

                        // otherwise, we have the same row, so reselect it
                        else
                        {
                            // Selecting again may be needed because the update can drop the
                            // selection even when the same row is back at its index.
                            view.getSelectionModel().select( this.selectedIndex );
                        }
                    }

                    // otherwise, there was no row selected
                    else
                    {
                        // A row was selected but had no key, so it cannot be tracked across the
                        // update.
                        view.getSelectionModel().clearSelection();
                    }

                    // Cleared so a later update that ends without a matching start does not
                    // restore stale state.
                    this.selectedIndex = -1;
                    this.selectedKey = null;
                }
            } );
        }
    }

    /**
     * Bind a column into the monitor.
     *
     * @param column  Column
     */
    private void bindTableColumn( final TableColumn<DXRow, ?> column )
    {
        // get the cell factory for the column
        final AbstractCellFactory cellFactory = getCellFactory( (TableColumn<DXRow, Object>) column );
        // getCellFactory already returns null for other kinds, so this is effectively a null
        // check.
        if( cellFactory instanceof AbstractCellFactory )
        {
            // set the column's cell value factory to return the model object
            column.setCellValueFactory( features -> {
                // The cell shows the row's value for the factory's value column, read as
                // Comparable; what happens for a missing column depends on DXRow.get.
                return (ObservableValue) features.getValue().<Comparable>get( cellFactory.getValueColumn(), Comparable.class );
            } );
        }
    }
}
