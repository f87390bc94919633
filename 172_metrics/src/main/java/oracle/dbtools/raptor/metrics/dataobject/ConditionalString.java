/*
 * String data object whose value is a string binding over the inherited calculateValue, recomputed
 * whenever any dependency passed to initBinding is invalidated.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 * {@linkplain ConditionalString} is a concrete implementation of {@linkplain StringDataObject} with its values dependent on conditions.
 */
public class ConditionalString
  extends AbstractConditionalDataObject<String>
  implements StringDataObject
{
  private StringExpression valueProperty;

  public ConditionalString()
  {
    init();
  }

  @Override
  public StringExpression valueProperty()
  {
    // Holds the binding from the latest initBinding call, or null before the first one.
    return valueProperty;
  }

  @Override
  protected void initBinding(List<ObservableValue<?>> dependencies)
  {
    // The list is turned into an array because createStringBinding takes its dependencies as
    // varargs.
    valueProperty = Bindings.createStringBinding(() -> {
      return calculateValue();
    }, dependencies.toArray(new ObservableValue[dependencies.size()]));
  }
}
