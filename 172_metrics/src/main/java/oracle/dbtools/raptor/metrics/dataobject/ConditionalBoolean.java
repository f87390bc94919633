/*
 * Boolean data object whose value is a binding that reruns the inherited calculateValue whenever
 * any dependency passed to initBinding is invalidated.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

/**
 * {@linkplain ConditionalBoolean} is a concrete implementation of {@linkplain BooleanDataObject} with its values dependent on conditions.
 */
public class ConditionalBoolean
  extends AbstractConditionalDataObject<Boolean>
  implements BooleanDataObject
{
  private BooleanExpression valueProperty;

  public ConditionalBoolean()
  {
    init();
  }

  @Override
  public BooleanExpression valueProperty()
  {
    // Holds whatever initBinding last stored; it is null until initBinding has run.
    return valueProperty;
  }

  @Override
  protected void initBinding(List<ObservableValue<?>> dependencies)
  {
    // The dependency list is copied into an array because createBooleanBinding takes the
    // dependencies as varargs.
    valueProperty = Bindings.createBooleanBinding(() -> {
      return calculateValue();
    }, dependencies.toArray(new ObservableValue[dependencies.size()]));
  }
}
