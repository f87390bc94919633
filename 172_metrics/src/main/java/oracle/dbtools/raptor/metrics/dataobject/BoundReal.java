/*
 * Wraps a DXReal, created at construction, as a real-number data object, and delegates the
 * connected, available and value properties to its observables. The inner Listener registers the
 * item listeners on start, under an id built by createItemId from the context's connection name,
 * and unregisters them on stop.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXReal;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.RealDataObject;

/**
 * {@linkplain BoundReal} is a concrete implementation of {@linkplain RealDataObject}.
 */
public class BoundReal extends AbstractBoundDataObject<Number>
    implements RealDataObject
{
  /**
   * {@linkplain Listener} is default {@linkplain InstanceListener} implementation to start/stop updates.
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
   * Created eagerly and final, so the Listener can use it directly without the lazy creation that
   * the list and map variants need.
   */
  private final DXReal value = DXObservables.newDouble();

  public BoundReal()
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
  public Double getValue()
  {
    // Returns the boxed Double from the DoubleExpression, which lets this override narrow the
    // Number type argument to Double.
    return valueProperty().getValue();
  }

  @Override
  public DoubleExpression valueProperty()
  {
    return value.getObservable();
  }
}
