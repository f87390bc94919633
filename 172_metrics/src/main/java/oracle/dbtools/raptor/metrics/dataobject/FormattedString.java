/*
 * Builds a string data object by formatting the values of the child data objects in items with a
 * format string, which defaults to %s. On its first call, valueProperty creates a StringBinding
 * that listens to each item's value and reformats through Formatter whenever one of them changes.
 * Connected and available are the logical AND of the items' own properties, also built once and
 * then cached. Items and format should therefore be set before these properties are first
 * requested.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.Formatter;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

@DefaultProperty("items")
public class FormattedString
    extends AbstractCalcDataObject<String>
    implements StringDataObject
{
  public FormattedString()
  {
    init();
  }

  private final StringProperty formatProperty = new SimpleStringProperty(this, "format", "%s");

  private final ObservableList<DataObject<?>> items = FXCollections.observableArrayList();
  private StringExpression observable;
  private BooleanExpression available;
  private BooleanExpression connected;

  public String getFormat()
  {
    return formatProperty.get();
  }

  public void setFormat(String format)
  {
    formatProperty.set(format);
  }

  public StringProperty formatProperty()
  {
    return formatProperty;
  }

  public ObservableList<DataObject<?>> getItems()
  {
    return items;
  }

  @Override
  public StringExpression valueProperty()
  {
    // Items and format are captured here; later edits to either do not rebuild the binding.
    if (observable == null) {
      final String format = getFormat();
      @SuppressWarnings("unchecked")
      final ObservableValue<?>[] values = new ObservableValue[items.size()];
      int index = 0;
      for (DataObject<?> item : items)
        values[index++] = item.valueProperty();

      // With a null format nothing is cached and null is returned, so the next call tries again.
      if (format != null)
        observable = createBinding(format, values);
    }
    return observable;
  }

  @Override
  public BooleanExpression connectedProperty()
  {
    // With no items the loop never assigns anything, so null is returned; with a single item, that
    // item's own property is returned unwrapped.
    if (connected == null) {
      for (DataObject<?> item : items) {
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
      for (DataObject<?> item : items) {
        if (available == null)
          available = item.availableProperty();
        else
          available = Bindings.and(available, item.availableProperty());
      }
    }
    return available;
  }

  private StringBinding createBinding(String format, ObservableValue<?>[] observables)
  {
    return new StringBinding()
    {
      {
        // Binding in the initializer attaches listeners to each item's value, and dispose detaches
        // them.
        super.bind(observables);
      }

      @Override
      public void dispose()
      {
        super.unbind(observables);
      }

      @Override
      protected String computeValue()
      {
        // Values are read fresh on each recomputation, in item order, as the arguments for
        // Formatter.format.
        Object[] os = new Object[observables.length];
        for (int i = 0; i < os.length; i++)
          os[i] = observables[i].getValue();

        return Formatter.format(format, os);
      }

      @Override
      public ObservableList<Observable> getDependencies()
      {
        // Returns a read-only copy, so callers cannot change the binding's dependencies.
        return FXCollections.unmodifiableObservableList(FXCollections.observableArrayList(observables));
      }
    };
  }
}
