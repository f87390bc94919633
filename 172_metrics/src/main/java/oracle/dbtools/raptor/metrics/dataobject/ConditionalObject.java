/*
 * Generic object data object whose value is an object binding that reruns the inherited
 * calculateValue when any dependency given to initBinding is invalidated.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.ObjectDataObject;

/**
 * {@linkplain ConditionalObject} is a concrete implementation of {@linkplain ObjectDataObject} with its values dependent on conditions.
 */
public class ConditionalObject<T>
  extends AbstractConditionalDataObject<T>
  implements ObjectDataObject<T>
{
  private ObjectExpression<T> valueProperty;

  public ConditionalObject()
  {
    init();
  }

  @Override
  public ObjectExpression<T> valueProperty()
  {
    // Returns the binding last stored by initBinding; it is null before initBinding has run.
    return valueProperty;
  }

  @Override
  protected void initBinding(List<ObservableValue<?>> dependencies)
  {
    // The dependencies are copied to an array for the varargs of createObjectBinding.
    valueProperty = Bindings.createObjectBinding(() -> {
      return calculateValue();
    }, dependencies.toArray(new ObservableValue[dependencies.size()]));
  }
}
