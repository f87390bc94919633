/*
 * Date-time data object whose value is an object binding over the inherited calculateValue,
 * recomputed whenever any dependency handed to initBinding is invalidated.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.LocalDateTime;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.DateTimeDataObject;

/**
 * {@linkplain ConditionalDateTime} is a concrete implementation of {@linkplain DateTimeDataObject} with its values dependent on conditions.
 */
public class ConditionalDateTime
  extends AbstractConditionalDataObject<LocalDateTime>
  implements DateTimeDataObject
{
  private ObjectExpression<LocalDateTime> valueProperty;

  public ConditionalDateTime()
  {
    init();
  }

  @Override
  public ObjectExpression<LocalDateTime> valueProperty()
  {
    // Returns the binding last built by initBinding, or null if initBinding has not run yet.
    return valueProperty;
  }

  @Override
  protected void initBinding(List<ObservableValue<?>> dependencies)
  {
    // The list becomes an array for the varargs of createObjectBinding, and the result is typed as
    // LocalDateTime.
    valueProperty = Bindings.createObjectBinding(() -> {
      return calculateValue();
    }, dependencies.toArray(new ObservableValue[dependencies.size()]));
  }
}
