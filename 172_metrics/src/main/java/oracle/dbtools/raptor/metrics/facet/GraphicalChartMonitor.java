/*
 * Keeps an XYChart's series in step with a bound map of rows. When the monitor opens, it builds
 * one series per y column and binds the chart's data to them. It also listens to the map, so each
 * added row inserts a point into every series at the x-sorted position and each removed row takes
 * those points out again. Each point gets a listener on its y observable, kept in listenersMap by
 * x and series, that rewrites the point's y when the value changes. All series hold the same x
 * values in the same order, so positions are found by scanning series 0 alone. Axis bounds are
 * recomputed when the item stops updating, and onClose undoes the whole setup.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundMapDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

@DefaultProperty("item")
public abstract class GraphicalChartMonitor<XA, YA, X extends Comparable<X>, Y extends Comparable<Y>> extends ChartMonitor {
	/**
	 * Pairs one y observable with the x and series index of the point it feeds, so a value change
	 * can be routed to that point; listen and unlisten register and drop it as a listener on that
	 * observable.
	 */
	private class XListener implements ChangeListener<Object> {
		private final X x;
		private final int series;
		private final ObservableValue<?> yValue;
		XListener(X x, int series, ObservableValue<?> yValue) {
			this.x = x;
			this.series = series;
			this.yValue = yValue;
		}
		void listen() { 
			yValue.addListener(this); 
		}
		void unlisten() { 
			yValue.removeListener(this); 
		}
		public void changed(ObservableValue<?> ov, Object oldValue, Object newValue) {
			onValueChanged(x, series, yValue);
		}
	}
	
	protected class Listener implements InstanceListener {
		private MapChangeListener<Object, DXRow> mapListener;
		private ChangeListener<Boolean> updatingListener;

		@Override
		public void onLoad(Context context) {
			// Axes are set up only when a chart is linked, and this runs before onOpen creates any
			// series.
			XYChart<XA, YA> chart = context.getLinkedTarget(XYChart.class, GraphicalChartMonitor.this);
			if (chart != null) {
				initializeAxes(context, chart);
			}
		}

		@Override
		public void onOpen(Context context) {
			XYChart<XA, YA> chart = context.getLinkedTarget(XYChart.class, GraphicalChartMonitor.this);
			if (chart != null) {
				final String xColumn = getXColumn();
	
				// One series per y column, in yColumns order, so the index j used by the map
				// listener names both the column and the series; the series label falls back to
				// the column name when it is null or empty.
				for (SeriesColumn seriesColumn : yColumns) {
					XYChart.Series<XA, YA> series = new XYChart.Series<>();
	
					String name = seriesColumn.getSeries();
					if (name == null || name.isEmpty()) {
						series.setName(seriesColumn.getName());
					}
					else {
						series.setName(seriesColumn.getSeries());
					}
					
					seriesList.get().add(series);
					
					// The series' own data list is stored, so inserting into dataPointsList
					// changes what the chart shows directly.
					dataPointsList.add(series.getData());
				}
	
				mapListener = (final MapChangeListener.Change<? extends Object, ? extends DXRow> change) -> {
					if (change.wasAdded()) {
						final DXRow row = change.getValueAdded();
						X xValue = getXValue(row.get(xColumn));
						
						// Series are filled in ascending order so series 0 gets the point first;
						// for later series findInsertionIndex stops at that same x in series 0 and
						// returns the same position.
						for (int j = 0; j < yColumns.size(); ++j) {
							final int i = j;
							onPointAdded(xValue, i, row.get(yColumns.get(j).getName()), row);
						}
					}
					else if (change.wasRemoved()) {
						final DXRow row = change.getValueRemoved();						
						X xValue = getXValue(row.get(xColumn));

						// Removal runs from the last series down to 0 because findIndex looks only
						// in series 0; taking the point out of series 0 first would leave the
						// other series unable to locate it.
						for (int j = yColumns.size() - 1; j >= 0; --j) {
							final int i = j;
							onPointRemoved(xValue, i);
						}
					}
				};
				itemProperty.get().valueProperty().addListener(mapListener);
				
				updatingListener = (ObservableValue<? extends Boolean> ob, Boolean oldValue, Boolean newValue) -> {
					// Bounds are recomputed only when the item's updating flag falls to false, not
					// on each individual map change.
					if (!newValue) {
						updateBounds(dataPointsList);
					}
				};
				itemProperty.get().updatingProperty().addListener(updatingListener);
	
				// Bound last, after every series has been created and the listeners attached.
				chart.dataProperty().bind(seriesList);
			}
		}
		
		@Override
		public void onClose(Context context) {
			XYChart<XA, YA> chart = context.getLinkedTarget(XYChart.class, GraphicalChartMonitor.this);
			if (chart != null) {
				// The data binding, map listeners and value listeners added in onOpen are released.
				chart.dataProperty().unbind();				
				itemProperty.get().valueProperty().removeListener(mapListener);
				itemProperty.get().updatingProperty().removeListener(updatingListener);
				for (Map<Integer, XListener> listeners : listenersMap.values()) {
					for (XListener listener : listeners.values()) {
						listener.unlisten();
					}
				}
				listenersMap.clear();
				// Each dropped point is reported as a removal would report it, so a subclass
				// tracking insertion indexes starts empty again.
				for (List<XYChart.Data<XA, YA>> dataPoints : dataPointsList) {
					for (int i = dataPoints.size() - 1; i >= 0; --i) {
						onRemoveInsertionIndex(i);
					}
				}
				dataPointsList.clear();
				seriesList.get().clear();
			}
		}
	}
	
	/**
	 * Keyed by x, then by series index; an x entry is removed once its last series listener is
	 * removed.
	 */
	private final Map<X, Map<Integer, XListener>> listenersMap = new HashMap<>();
	/**
	 * One data list per series, in yColumns order; every list holds the same x values in ascending
	 * order.
	 */
	private final List<ObservableList<XYChart.Data<XA, YA>>> dataPointsList = new ArrayList<>();		
	private final ObjectProperty<BoundMapDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public BoundMapDataObject getItem() { return itemProperty.get(); }
	public void setItem(BoundMapDataObject item) { itemProperty.set(item); }
	public ObjectProperty<BoundMapDataObject> itemProperty() { return itemProperty; }
	private final StringProperty xColumnProperty = new SimpleStringProperty();
	public String getXColumn() { return xColumnProperty.get(); }
	public void setXColumn(String xColumn) { xColumnProperty.set(xColumn); }
	public StringProperty xColumnProperty() { return xColumnProperty; }
	private final ObservableList<SeriesColumn> yColumns = FXCollections.observableArrayList();
	public ObservableList<SeriesColumn> getYColumns() { return yColumns; }
	private final ObjectProperty<ObservableList<XYChart.Series<XA, YA>>> seriesList = new SimpleObjectProperty<>(FXCollections.observableArrayList());

	@Override
	public List<DataObject<?>> getDataObjects(Context context) {
		return Collections.<DataObject<?>>singletonList(getItem());
	}
	
	protected abstract void initializeAxes(Context context, XYChart<XA, YA> chart);
	
	protected abstract X getXValue(ObservableValue<?> xValue);
	protected abstract X getXValue(XA xValue);
	protected abstract Y getYValue(ObservableValue<?> yValue);
	
	protected abstract void updateBounds(List<ObservableList<XYChart.Data<XA, YA>>> dataPoints);
	
	/**
	 * Counts leading points of series 0 whose x is below the given x and stops at the first that
	 * is not, so with x values 1, 3, 5 and x = 4 it returns 2; this relies on series 0 being
	 * sorted, and the row is passed so subclasses can decide otherwise.
	 */
	protected int findInsertionIndex(final X x, DXRow row) {
		int insert = 0;
		for (XYChart.Data<XA, YA> data : dataPointsList.get(0)) {
			X point = getXValue(data.getXValue());
			if (point.compareTo(x) < 0) {
				insert++;
			}
			else {
				break;
			}
		}
		return insert;
	}
	
	/**
	 * Called with each index a point is removed from, once per series on row removal and for every
	 * point on close; the base version does nothing.
	 */
	protected void onRemoveInsertionIndex(final int i) {}
	
	/**
	 * The casts are unchecked, so the point holds the X and Y objects themselves as its axis
	 * values.
	 */
	private void onPointAdded(X x, int series, ObservableValue<?> yValue, DXRow row) {
		Y y = getYValue(yValue);

		XYChart.Data<XA, YA> data = new XYChart.Data<>((XA) x, (YA) y);
			
		listenForSequence(x, series, yValue);
		
		int insert = findInsertionIndex(x, row);
					
		List<XYChart.Data<XA, YA>> dataPoints = dataPointsList.get(series);
		// When the point at the insertion position already has this x, the row is logged as a
		// duplicate and no point is inserted.
		if (insert < dataPoints.size() && dataPoints.get(insert).getXValue().equals(x)) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "duplicate map entry detected for {0}", x);
		}
		else {
			dataPoints.add(insert, data);
		}
	}
	
	/**
	 * A result of -1 means series 0 has no point with this x, and then nothing is removed or
	 * unlistened.
	 */
	private void onPointRemoved(X x, int series) {
		int i = findIndex(x);
		if (i >= 0) {
			dataPointsList.get(series).remove(i);
			onRemoveInsertionIndex(i);
			
			unlistenForSequence(x, series);
		}
	}
	
	/**
	 * The index is found in series 0 and applied to the given series, which holds because all
	 * series share the same x order.
	 */
	private void onValueChanged(X x, int series, ObservableValue<?> yValue) {
		int i = findIndex(x);
		if (i >= 0) {
			dataPointsList.get(series).get(i).setYValue((YA) getYValue(yValue));
		}
		else {
		   Logger.getLogger(getClass().getName()).log(Level.WARNING, "data point with value {0} in series {1} not found", 
		       new String[] { x.toString(), Integer.toString(series) });
		}
	}
	
	/**
	 * Linear scan of series 0 comparing x with equals; returns the first match's position or -1.
	 */
	private int findIndex(final X x) {
		int index = -1;
		int i = 0;
		for (XYChart.Data<XA, YA> data : dataPointsList.get(0)) {
			if (data.getXValue().equals(x)) {
				index = i;
				break;
			}
			i++;
		}
		return index;		
	}
	
	/**
	 * The listener is recorded before it is registered so unlistenForSequence and onClose can find
	 * it again by x and series.
	 */
	private void listenForSequence(X x, int series, ObservableValue<?> yValue) {
		XListener listener = new XListener(x, series, yValue);
		
		Map<Integer, XListener> listeners = listenersMap.get(x);
		if (listeners == null) {
			listeners = new HashMap<>();			
			listenersMap.put(x, listeners);
		}
		
		listeners.put(series, listener);
		
		listener.listen();
	}
	
	private void unlistenForSequence(X x, int series) {
		Map<Integer, XListener> listeners = listenersMap.get(x);
		
		if (listeners != null) {
			XListener listener = listeners.remove(series);
			if (listener != null) {
				listener.unlisten();
			}
			
			if (listeners.isEmpty()) {
				listenersMap.remove(x);
			}
		}
	}
}
