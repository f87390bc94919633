/*
 * A time series monitor whose series come from rows arriving in a map item. Each row added before
 * the item becomes available adds a series, named by one row column and valued by another. The
 * first change seen after the item is available makes the listener remove itself, so no further
 * series are added. Each open clears the series and registers the listener again.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.GenericMapDataObject;

/**
 * A {@link TimeSeriesMonitor} that creates its series from the rows of a queried map item.
 * <p>
 * One row item gives the series name and another row item gives the series value.
 */
@DefaultProperty("item")
public class QueriedTimeSeriesMonitor extends TimeSeriesMonitor {

    protected class Listener extends TimeSeriesMonitor.Listener {

        protected Listener() {
        }

        @Override
        public void onOpen(Context context) {
            // Each open gathers the series afresh, with one listener.
            seriesSources.clear();
            ((ObservableMap<DXKey, DXRow>) getItem().valueProperty()).removeListener(sourceListener);
            ((ObservableMap<DXKey, DXRow>) getItem().valueProperty()).addListener(sourceListener);
            // The series list is emptied and the listener registered before the base open runs.
            super.onOpen(context);
        }
    }

    /**
     * Construct a new queried time series monitor.
     */
    public QueriedTimeSeriesMonitor() {
        init(new Listener());
    }

    /**
     * Column names that are looked up on every added row: the name column is read as a String
     * value, the value column as a Double observable.
     */
    private final StringProperty seriesNameRowItemProperty = new SimpleStringProperty();
    private final StringProperty valueRowItem = new SimpleStringProperty();
    private final ObjectProperty<GenericMapDataObject<DXKey, DXRow>> itemProperty = new SimpleObjectProperty<>(this, "item");

    /**
     * Filled only by sourceListener and cleared on every open. getSeriesSources returns this same
     * list, not a copy.
     */
    private final List<SeriesSource> seriesSources = new ArrayList<>();
    private final SourceMapChangeListener sourceListener = new SourceMapChangeListener();

    /**
     * Name of the item that identifies the series.
     */
    public String getSeriesNameRowItem() {
        return seriesNameRowItemProperty.get();
    }

    public void setSeriesNameRowItem(String item) {
        seriesNameRowItemProperty.set(item);
    }

    public StringProperty seriesNameRowItemProperty() {
        return seriesNameRowItemProperty;
    }

    /**
     * Name of the item that gives the value.
     */
    public String getValueRowItem() {
        return valueRowItem.get();
    }

    public void setValueRowItem(String item) {
        valueRowItem.set(item);
    }

    public StringProperty valueRowItemProperty() {
        return valueRowItem;
    }

    public GenericMapDataObject<DXKey, DXRow> getItem() {
        return itemProperty.get();
    }

    public void setItem(GenericMapDataObject<DXKey, DXRow> item) {
        itemProperty.set(item);
    }

    public ObjectProperty<GenericMapDataObject<DXKey, DXRow>> itemProperty() {
        return itemProperty;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        // The list holds exactly one element, which is null if no item has been set.
        return Collections.singletonList(itemProperty.get());
    }

    @Override
    protected List<SeriesSource> getSeriesSources() {
        return seriesSources;
    }

    private void addSeriesSource(String name, ObservableValue<? extends Number> value) {
        seriesSources.add(new SeriesSource(name, value));
    }

    private class SourceMapChangeListener implements MapChangeListener<DXKey, DXRow> {
        @Override
        public void onChanged(Change<? extends DXKey, ? extends DXRow> change) {
            // The change that arrives once the item is available only removes the listener and
            // does not become a series. A removed entry adds nothing.
            if (getItem().availableProperty().get()) {
                getItem().valueProperty().removeListener(this);
            } else if (change.wasAdded()) {
                DXRow dxRow = change.getValueAdded();
                // The value column is passed as the row's observable rather than as its current
                // number.
                addSeriesSource(
                        dxRow.get(getSeriesNameRowItem(), String.class).get(),
                        dxRow.get(getValueRowItem(), Double.class));
            }
        }
    }
}
