package oracle.dbtools.raptor.metrics.panel;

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

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.MapDataObject;
import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Observes a time series chart where the series of the could represent
 * both new and existing data points. For example returned rows with 
 * columns, SeriesID, value.
 * 
 */
@DefaultProperty("item")
public class QueriedTimeSeriesMonitor extends TimeSeriesMonitor
{
  private final StringProperty seriesNameRowItemProperty = new SimpleStringProperty();
  
  private final StringProperty valueRowItem = new SimpleStringProperty();
  
  private final ObjectProperty<MapDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
  
  /**
   * Filled with one entry per added row while the item is not yet available; the same list is
   * handed to the superclass, not a copy.
   */
  private final List<SeriesSource> seriesSources = new ArrayList<>();
  
  /**
   * Get the value of the row name item.
   *
   * @return the seriesNameItem
   */
  public String getSeriesNameRowItem()
  {
    return this.seriesNameRowItemProperty.get();
  }
  
  /**
   * Set the value of the series name item.
   *
   * @param item the item to set
   */
  public void setSeriesNameRowItem(String item)
  {
    this.seriesNameRowItemProperty.set(item);
  }
  
  /**
   * Get the behavior of the name item.
   *
   * @return property
   */
  public StringProperty seriesNameRowItemProperty()
  {
    return this.seriesNameRowItemProperty;
  }
    
  /**
   * Get the value of the valueRowItem property.
   *
   * @return valueItem value
   */
  public String getValueRowItem()
  {
    return this.valueRowItem.get();
  }
  
  /**
   * Set the valueRowItem value.
   *
   * @param item value to set
   */
  public void setValueRowItem(String item)
  {
    this.valueRowItem.set(item);
  }
  
  /**
   * Get the behavior of valueRowItem.
   *
   * @return valueRowItemProperty property
   */
  public StringProperty valueRowItemProperty()
  {
    return this.valueRowItem;
  }

  /**
   * Get the value of the item property.
   *
   * @return dataObject
   */
  public MapDataObject getItem()
  {
    return this.itemProperty.get();
  }
  
  /**
   * Set the item property value.
   *
   * @param object dataObject to set
   */
  public void setItem(MapDataObject object)
  {
    this.itemProperty.set(object);
  }
  
  /**
   * Get the item property.
   *
   * @return dataObject property
   */
  public ObjectProperty<MapDataObject> itemProperty()
  {
    return this.itemProperty;
  }
  
  public QueriedTimeSeriesMonitor()
  {
    super();
  }
  
  @Override
  protected List<DataObject> getDataObjects(Context context)
  {
    return Collections.singletonList((DataObject)this.itemProperty.get());
  }
  
  @Override
  protected List<SeriesSource> getSeriesSources()
  {
    return this.seriesSources;
  }
  
  /**
   * The map listener is attached before super.onInit runs, so rows added during it are also turned
   * into series sources.
   */
  @Override
  protected void onInit(Context context)
  {
    getItem().getObservable().addListener(new SourceMapChangeListener());
    
    super.onInit(context);
  }
  
  /**
   * Add a source to the list of sources.
   * 
   * @param seriesName name to use for panel series
   * @param source number source.
   */
  private void addSeriesSource(String seriesName, ObservableValue<? extends Number> source)
  {
    this.seriesSources.add(new SeriesSource(seriesName, source));
  }
  
  /**
   * Listen for map changes. Determine the series source and value.
   */
  private class SourceMapChangeListener implements MapChangeListener<DXKey, DXRow>
  {
    @Override
    public void onChanged(MapChangeListener.Change<? extends DXKey, ? extends DXRow> change)
    {
      // Unobserve the source object as soon as it is available. That implies it 
      // will no longer change. If there are changes before the item is 
      // available, then all changes have to be processed otherwise the output 
      // could be erroneous.
      
      if (getItem().getAvailable().get())
      {
        getItem().getObservable().removeListener(this);
      }
      else if (change.wasAdded())
      {
        DXRow row = change.getValueAdded();
        
        // The series name is read once as a string; the value is kept as a Double observable so
        // the series follows later updates.
        addSeriesSource(row.get(getSeriesNameRowItem(), String.class).get(), 
                        row.get(getValueRowItem(), Double.class));
      }
    }
  }
}
