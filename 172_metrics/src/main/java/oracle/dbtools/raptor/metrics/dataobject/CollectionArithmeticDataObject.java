package oracle.dbtools.raptor.metrics.dataobject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 * {@linkplain CollectionArithmeticDataObject} is an abstract base class for every {@linkplain NumberDataObject} that
 * calculates its value combining the values of the items contained in a {@linkplain List}.
 * <p>
 * Subclasses must implement
 * <ul>
 * <li>{@linkplain #calculateAsDoubles(List)} and {@linkplain #calculateAsLongs(List)} to calculate their result.</li>
 * </ul>
 */
@DefaultProperty("items")
public abstract class CollectionArithmeticDataObject extends ArithmeticDataObject
{
  private final ObservableList<NumberDataObject> items = FXCollections.observableArrayList();
  private BooleanExpression available;
  private BooleanExpression connected;

  public ObservableList<NumberDataObject> getItems()
  {
    return items;
  }

  @Override
  public BooleanExpression connectedProperty()
  {
    if (connected == null) {
      for (NumberDataObject item : items) {
        if (connected == null)
          connected = item.connectedProperty();
        else
          connected = Bindings.and(connected, item.connectedProperty());
      }
    }
    return connected;
  }

  @Override
  public BooleanExpression availableProperty()
  {
    if (available == null) {
      for (NumberDataObject item : items) {
        if (available == null)
          available = item.availableProperty();
        else
          available = Bindings.and(available, item.availableProperty());
      }
    }
    return available;
  }

  @Override
  protected List<ObservableValue<?>> getDependencies()
  {
    final List<ObservableValue<?>> values = new ArrayList<>();
    for (NumberDataObject item : items)
      values.add(item.valueProperty());
    return values;
  }

  @Override
  protected Number calculateValue()
  {
    boolean doubleType = false;
    for (NumberDataObject item : items) {
      if (item.valueProperty().getValue() instanceof Double) {
        doubleType = true;
        break;
      }
    }

    if (doubleType)
      return calculateAsDoubles(items);
    else
      return calculateAsLongs(items);
  }

  /**
   * Calculate the result of the operation combining all items in the {@linkplain #items} list as doubles.
   * 
   * @param values
   * @return value
   */
  abstract protected Number calculateAsDoubles(List<NumberDataObject> values);

  /**
   * Calculate the result of the operation combining all items in the {@linkplain #items} list as longs.
   * 
   * @param values
   * @return value
   */
  abstract protected Number calculateAsLongs(List<NumberDataObject> values);

}
