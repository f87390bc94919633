/*
 * Keeps a single chart series in step with a keyed map of rows. Each row added to the map becomes
 * a point whose x comes from the x column and whose y comes from the y column, both turned into
 * doubles by the axis helpers found in onInit. Points are kept in ascending x order, so the first
 * and last give the x range, and a listener on each point's y value moves that point when the
 * value changes. When the item's updating flag turns false, the axis bounds are recomputed from
 * the points. onInit attaches the map and updating listeners and binds the chart's data, and
 * onClose undoes each of these.
 */
package oracle.dbtools.raptor.metrics.panel;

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
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.MapDataObject;
import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 *  Animates a chart with a point series of ID and data Number columns.
 * 
 */
@DefaultProperty("item")
public class PointChartMonitor extends ChartMonitor
{
  /**
   * The item property.
   */
  private final ObjectProperty<MapDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

  /**
   * The x column property.
   */
  private final StringProperty xColumnProperty = new SimpleStringProperty();

  /**
   * The y column property.
   */
  private final StringProperty yColumnProperty = new SimpleStringProperty();
  
  /**
   * Axis helpers that turn column values into doubles and receive new bounds; both are set in
   * onInit and used by every listener after that.
   */
  private PointAxisProperties xAxisProperties;
  private PointAxisProperties yAxisProperties;
  
  /**
   * Holds the one series the chart shows; onInit binds the chart's data property to this, so the
   * series list is filled here rather than on the chart.
   */
  private final ObjectProperty<ObservableList<XYChart.Series<Number, Number>>> dataProperty = 
    new SimpleObjectProperty<>(FXCollections.<XYChart.Series<Number, Number>>observableArrayList());
  
  /**
   * Listeners on each point's y value, keyed by the converted x; a second listen for the same x
   * replaces the first entry.
   */
  private final Map<Double, XListener> listenerMap = new HashMap<>();
  
  /**
   * The series' own data list, kept in ascending x order through findInsertionIndex; updateBounds
   * reads its first and last entries as the x range.
   */
  private ObservableList<XYChart.Data<Number, Number>> dataPoints;
  
  /**
   * The item whose listeners were attached by onInit, and those listeners, so onClose can detach them.
   */
  private MapDataObject listenedItem;
  private MapChangeListener<DXKey, DXRow> itemListener;
  private ChangeListener<Boolean> updatingListener;

  /**
   * Get the value of the item property.
   *
   * @return the item
   */
  public MapDataObject getItem()
  {
    return this.itemProperty.get();
  }
  
  /**
   * Set the value of the item property.
   *
   * @param item the item to set
   */
  public void setItem(MapDataObject item)
  {
    this.itemProperty.set(item);
  }
  
  /**
   * Get the item property.
   *
   * @return item property
   */
  public ObjectProperty<MapDataObject> itemProperty()
  {
    return this.itemProperty;
  }

  /**
   * Get the value of the xColumn property.
   *
   * @return the xColumn
   */
  public String getXColumn()
  {
    return this.xColumnProperty.get();
  }
  
  /**
   * Set the x column of the xColumn property.
   *
   * @param column the column to set
   */
  public void setXColumn(String column)
  {
    this.xColumnProperty.set(column);
  }
  
  /**
   * Get the xColumn property.
   *
   * @return xColumnProperty value
   */
  public StringProperty xColumnProperty()
  {
    return this.xColumnProperty;
  }

  /**
   * Get the value of the yColumn property.
   *
   * @return the yColumn
   */
  public String getYColumn()
  {
    return this.yColumnProperty.get();
  }
  
  /**
   * Set the column of the yColumn property.
   *
   * @param column the column to set
   */
  public void setYColumn(String column)
  {
    this.yColumnProperty.set(column);
  }
  
  /**
   * Get the yColumn property.
   *
   * @return the yColumn property
   */
  public StringProperty yColumnProperty()
  {
    return this.yColumnProperty;
  }

  public PointChartMonitor()
  {
    super();
  }
  
  @Override
  protected List<DataObject> getDataObjects(Context context)
  {
    // The item is the only data object this monitor depends on.
    return Collections.<DataObject>singletonList(getItem());
  }

  @Override
  protected void onInit(Context context)
  {
    // Nothing is set up when the context has no XYChart container, and onClose then only clears
    // the y listeners.
    XYChart chart = context.getContainer(XYChart.class);
    
    if (chart != null)
    {
      XYChart.Series<Number, Number> series = new XYChart.Series<>();
      
      // Both axes are cast to NumberAxis and passed, with a NumberAxisProperties constructor
      // reference, to the shared lookup that returns the helpers used for all value conversion.
      this.xAxisProperties = findAndInitializeAxisProperties(PointAxisProperties.class, context, (NumberAxis)(Object)chart.getXAxis(), NumberAxisProperties::new);
      this.yAxisProperties = findAndInitializeAxisProperties(PointAxisProperties.class, context, (NumberAxis)(Object)chart.getYAxis(), NumberAxisProperties::new);
      
      // setAll replaces any series left from an earlier init with the new empty one.
      this.dataProperty.get().setAll(series);
      this.dataPoints = series.getData();
      
      // Column names are read once, so later changes to xColumn or yColumn do not affect the
      // listeners made here.
      final String xColumn = getXColumn();
      final String yColumn = getYColumn();
      
      this.listenedItem = getItem();
      this.itemListener = (MapChangeListener.Change<? extends DXKey, ? extends DXRow> change) ->
      {
        if (change.wasAdded())
        {
          DXRow row = change.getValueAdded();
          
          // The x value is read once and converted, becoming the point's key, while the y
          // observable is kept live so its later changes can move the point.
          double x = this.xAxisProperties.convertValueToDouble(row.<Comparable>get(xColumn, Comparable.class).get());
          ObservableValue<?> yValue = row.<Comparable>get(yColumn, Comparable.class);
          
          onPointAdded(x, yValue);
        }
        else if (change.wasRemoved())
        {
          DXRow row = change.getValueRemoved();
          
          // The removed row's x is converted the same way so it matches the key used when the row
          // was added.
          double x = this.xAxisProperties.convertValueToDouble(row.<Comparable>get(xColumn, Comparable.class).get());
          
          onPointRemoved(x);
        }
      };
      this.listenedItem.getObservable().get().addListener(this.itemListener);
      
      // Bounds are recomputed only when the updating flag falls to false, not on each row change
      // made while it is true.
      this.updatingListener = (ObservableValue<? extends Boolean> obsValue, Boolean oldValue, Boolean newValue) ->
      {
        if (!newValue)
        {
          updateBounds();
        }
      };
      this.listenedItem.getUpdating().addListener(this.updatingListener);
      
      // The chart is bound only after the new series is in place and the listeners are attached.
      chart.dataProperty().bind(this.dataProperty);
    }
  }

  @Override
  protected void onClose(Context context)
  {
    XYChart chart = context.getContainer(XYChart.class);

    if (chart != null)
    {
      chart.dataProperty().unbind();
    }
    
    // listenedItem is null when onInit found no chart, so the listener removal is skipped in that
    // case.
    if (this.listenedItem != null)
    {
      this.listenedItem.getObservable().get().removeListener(this.itemListener);
      this.listenedItem.getUpdating().removeListener(this.updatingListener);
      this.listenedItem = null;
    }
    
    // Each point's y listener is detached and the map emptied; the points themselves stay in
    // dataPoints.
    for (XListener listener : this.listenerMap.values())
    {
      listener.unlisten();
    }
    this.listenerMap.clear();
  }
  
  private void onPointAdded(double x, ObservableValue<?> yValue)
  {
    double y = this.yAxisProperties.convertValueToDouble(yValue.getValue());
    
    XYChart.Data<Number, Number> data = new XYChart.Data<>(x, y);
    
    // The y listener is registered even when the point turns out to be a duplicate below, and for
    // the same x it replaces the earlier listener in listenerMap.
    listenForSequence(x, yValue);
    
    int index = findInsertionIndex(x);
    
    // Example: with points at x 1, 3, 5 and x = 3, the index is 1 and that point already has x 3,
    // so a warning is logged and nothing is inserted; with x = 4 the index is 2 and the point goes
    // between 3 and 5.
    if (index < this.dataPoints.size() && this.dataPoints.get(index).getXValue().doubleValue() == x)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "duplicate map entry detected for {0}", x);
    }
    else
    {
      this.dataPoints.add(index, data);
    }
  }
  
  private void onPointRemoved(double x)
  {
    // When no point has this x, nothing happens, and any listener for it stays attached.
    int index = findIndex(x);
    
    if (index >= 0)
    {
      unlistenForSequence(x);
      
      this.dataPoints.remove(index);
    } 
  }
  
  private void onValueChanged(double x, ObservableValue<?> yValue)
  {
    int index = findIndex(x);
    
    boolean done = false;
    
    if (index >= 0)
    {
      XYChart.Data<Number, Number> data = this.dataPoints.get(index);
      
      data.setYValue(this.yAxisProperties.convertValueToDouble(yValue.getValue()));
      
      done = true;
    }
    
    // A found point has its y changed in place; otherwise the remove finds nothing and the add
    // inserts a new point and listener.
    if (!done)
    {
      onPointRemoved(x);
      onPointAdded(x, yValue);
    }
  }
  
  /**
   * Counts points whose x is less than the given x, stopping at the first one that is not; on an
   * ascending list that is the sorted position, and on an empty list it is 0.
   */
  private int findInsertionIndex(double x)
  {
    int result = 0;
    
    for (XYChart.Data<Number, Number> data : this.dataPoints)
    {
      double dx = data.getXValue().doubleValue();
      
      if (dx >= x)
      {
        break;
      }
      else
      {
        result++;
      }
    }
    
    return result;
  }
  
  /**
   * Linear search for the first point whose x equals the given value exactly, or -1; matching
   * relies on the same conversion giving identical doubles for the same column value.
   */
  private int findIndex(double x)
  {
    int result = -1;
    int index = 0;
    
    for (XYChart.Data<Number, Number> data : this.dataPoints)
    {
      double dx = data.getXValue().doubleValue();
      
      if (dx == x)
      {
        result = index;
        break;
      }
      else
      {
        index++;
      }
    }
    
    return result;
  }
  
  /**
   * Replacing an entry detaches the old listener before the new one starts, so this map keeps at
   * most one listener attached per x.
   */
  private void listenForSequence(double x, ObservableValue<?> yValue)
  {
    XListener listener = new XListener(x, yValue);
    
    XListener previous = this.listenerMap.put(x, listener);
    
    if (previous != null)
    {
      previous.unlisten();
    }
    
    listener.listen();
  }
  
  private void unlistenForSequence(double x)
  {
    XListener listener = this.listenerMap.remove(x);
    
    if (listener != null)
    {
      listener.unlisten();
    }
  }
  
  /**
   * An empty series leaves the axes unchanged.
   */
  private void updateBounds()
  {
    int size = this.dataPoints.size();
    
    if (size > 0)
    {
      // The x bounds come from the ends because the list is sorted, while the y bounds need a full
      // scan; points (1,7), (2,3), (5,9) give x from 1 to 5 and y from 3 to 9.
      double lower = this.dataPoints.get(0).getXValue().doubleValue();
      double upper = this.dataPoints.get(size - 1).getXValue().doubleValue();
      // -Double.MAX_VALUE is the most negative double, so the first y replaces both starting
      // values.
      double yupper = -Double.MAX_VALUE;
      double ylower = Double.MAX_VALUE;
      
      for (int index = 0; index < size; index++)
      {
        double y = this.dataPoints.get(index).getYValue().doubleValue();
        
        if (y > yupper)
        {
          yupper = y;
        }
        
        if (y < ylower)
        {
          ylower = y;
        }
      }
      
      this.xAxisProperties.update(lower , upper);
      this.yAxisProperties.update(ylower , yupper);
    }
  }
  
  /**
   * Ties one point's x to its y observable; any change re-reads the current y through
   * onValueChanged and ignores the old and new arguments.
   */
  private class XListener implements ChangeListener<Object>
  {
    private final double x;
    private final ObservableValue<?> yValue;
    
    XListener(double x, ObservableValue<?> yValue)
    {
      this.x = x;
      this.yValue = yValue;
    }
    
    void listen()
    {
      this.yValue.addListener(this);
    }
    
    void unlisten()
    {
      this.yValue.removeListener(this);
    }

    @Override
    public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
    {
      onValueChanged(this.x, this.yValue);
    }
  }
}
