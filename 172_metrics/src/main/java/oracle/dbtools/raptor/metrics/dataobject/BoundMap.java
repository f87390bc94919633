/*
 * Exposes a DXMap from DXKey to DXRow as a bound map data object, created on first use and then
 * reused. Connected, available, updating and value are all taken from that map's own observables.
 * The inner Listener registers the supplied item listeners with the map when an instance starts
 * and unregisters them when it stops. Whether the map is plain or derived depends on
 * derivedColumns at the moment the map is first created.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.MapExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXMap;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundMapDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * {@linkplain BoundMap} is a concrete implementation of {@linkplain BoundMapDataObject}.
 */
public class BoundMap extends AbstractBoundDataObject<ObservableMap<DXKey,DXRow>>
    implements BoundMapDataObject
{
  /**
   * {@linkplain Listener} is the default implementation of {@linkplain InstanceListener} to register and unregister for property changes.
   */
  protected class Listener
    implements InstanceListener
  {
    @Override
    public void onStart(Context context, DXListenerList itemListeners)
    {
      // The registration id is built by createItemId from the connection name found in the start
      // context.
      getMap().registerListener(createItemId(ConnectionNameAttribute.get(context)), itemListeners);
    }

    @Override
    public void onStop(Context context, DXListenerList itemListeners)
    {
      // Unregistration is keyed by the listener list alone; no id is passed.
      getMap().unregisterListener(itemListeners);
    }
  }

  /**
   * Stays null until getMap first runs, and is never reassigned after that.
   */
  private DXMap value;

  public BoundMap()
  {
    init(new Listener());
  }

  /**
   * Only its value at first map creation counts: setting it after any property, value or start
   * call has reached getMap has no effect on the map.
   */
  private final StringProperty derivedColumnsProperty = new SimpleStringProperty(this, "derivedColumns");
  public String getDerivedColumns() {return derivedColumnsProperty.get();}
  public void setDerivedColumns(String derivedColumns) { derivedColumnsProperty.set(derivedColumns); }
  public StringProperty derivedColumnsProperty() { return derivedColumnsProperty; }
  
  @Override
  public BooleanExpression connectedProperty()
  {
    return getMap().getConnected();
  }

  @Override
  public BooleanExpression availableProperty()
  {
    return getMap().getAvailable();
  }

  public boolean isUpdating() {return updatingProperty().get();}
  public BooleanExpression updatingProperty() {return getMap().getUpdating();}

  @Override
  public ObservableMap<DXKey, DXRow> getValue()
  {
    return valueProperty().getValue();
  }

  @Override
  public MapExpression<DXKey, DXRow> valueProperty()
  {
    return getMap().getObservable();
  }

  /**
   * Returns the current {@linkplain DXMap}. If no {@linkplain DXMap} exists, creates one.
   */
  private DXMap getMap()
  {
    if (value == null) {
      final String derivedColumns = getDerivedColumns();
      // A null value gives newMap; any non-null string goes to newDerivedMap.
      if (derivedColumns == null)
        value = DXObservables.newMap();
      else
        value = DXObservables.newDerivedMap(derivedColumns);
    }
    return value;
  }

}
