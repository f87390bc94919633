/*
 * Number data object whose value is a binding over the inherited calculateValue. initBinding picks
 * a double binding when any dependency is a DoubleExpression and a long binding otherwise.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.binding.NumberExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 * {@linkplain ConditionalNumber} is a concrete implementation of {@linkplain NumberDataObject} with its values dependent on conditions.
 */
public class ConditionalNumber extends AbstractConditionalDataObject<Number> implements NumberDataObject
{
  private NumberExpression valueProperty;

  public ConditionalNumber()
  {
    init();
  }

  @Override
  public NumberExpression valueProperty()
  {
    return valueProperty;
  }

  @Override
  protected void initBinding(List<ObservableValue<?>> dependencies)
  {
    final Observable[] dependenciesAsArray = dependencies.toArray(new ObservableValue[dependencies.size()]);

    // Example: [IntegerProperty, DoubleProperty] finds the DoubleProperty and stops, giving a
    // double binding; [IntegerProperty, LongProperty] or an empty list falls through to the long
    // binding.
    for (ObservableValue<?> value : dependencies) {
      if (value instanceof DoubleExpression) {
        valueProperty = Bindings.createDoubleBinding(() -> {
          return calculateValue().doubleValue();
        }, dependenciesAsArray);
        break;
      }
    }
    if (valueProperty == null) {
      valueProperty = Bindings.createLongBinding(() -> {
        // longValue truncates a fractional result, so 2.7 becomes 2.
        return calculateValue().longValue();
      }, dependenciesAsArray);
    }
  }
}
