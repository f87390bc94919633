/*
 * Wraps a DXString, created at construction, as a bound string data object, and takes its
 * connected, available and value properties from that object's observables. The inner Listener
 * registers the item listeners on start, using an id built by createItemId from the context's
 * connection name, and unregisters them on stop.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXString;
import oracle.dbtools.raptor.metrics.panel.BoundStringDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * {@linkplain BoundString} is a concrete implementation of {@linkplain BoundStringDataObject}.
 */
public class BoundString extends AbstractBoundDataObject<String>
    implements BoundStringDataObject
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
      value.registerListener(createItemId(ConnectionNameAttribute.get(context)), itemListeners);
    }

    @Override
    public void onStop(Context context, DXListenerList itemListeners)
    {
      value.unregisterListener(itemListeners);
    }
  }

  /**
   * Final and created eagerly, so the Listener and every property accessor share one instance from
   * construction on.
   */
  private final DXString value = DXObservables.newString();

  public BoundString()
  {
    init(new Listener());
  }

  @Override
  public BooleanExpression connectedProperty()
  {
    return value.getConnected();
  }

  @Override
  public BooleanExpression availableProperty()
  {
    return value.getAvailable();
  }

  @Override
  public String getValue()
  {
    // Reads the observable's current value on each call; this class caches no value of its own.
    return valueProperty().getValue();
  }

  @Override
  public StringExpression valueProperty()
  {
    // The same expression is returned on every call, so bindings made against it keep tracking the
    // one DXString.
    return value.getObservable();
  }
}
