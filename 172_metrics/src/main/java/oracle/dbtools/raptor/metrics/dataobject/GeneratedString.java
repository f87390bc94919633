/*
 * Generates text from a template's parameters as a string data object whose isConnected and
 * isAvailable always return true. valueProperty lazily creates a string binding whose dependencies
 * are the parameter values that are ObservableValues plus the value properties of parameters that
 * are DataObjects. Other parameter values never trigger recomputation. Each recomputation calls
 * generateText with the map set through setNamedValues, or with getParameters when no map was set.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.AbstractGenerationTemplate;
import oracle.dbtools.raptor.metrics.panel.AbstractTemplate;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.GeneratedDataObject;
import oracle.dbtools.raptor.metrics.panel.GenerationSpecification;

public class GeneratedString
    extends AbstractGenerationTemplate
    implements GeneratedDataObject
{
  /**
   * {@linkplain Listener} is default {@linkplain InstanceListener} implementation to start/stop updates.
   */
  protected class Listener
      extends AbstractTemplate<GenerationSpecification>.Listener
  {
    protected Listener()
    {
      super();
    }
  }

  public GeneratedString()
  {
    init(new Listener());
  }

  /**
   * One shared constant true property serves every instance for both connected and available.
   */
  private static final BooleanExpression trueProperty = new SimpleBooleanProperty(true);

  private StringExpression observable;
  private Map<String, Object> attributes = null;

  @Override
  public boolean isConnected()
  {
    return true;
  }

  @Override
  public BooleanExpression connectedProperty()
  {
    return trueProperty;
  }

  @Override
  public boolean isAvailable()
  {
    return true;
  }

  @Override
  public BooleanExpression availableProperty()
  {
    return trueProperty;
  }

  @Override
  public String getValue()
  {
    return valueProperty().getValue();
  }

  @Override
  public StringExpression valueProperty()
  {
    if (observable == null) {
      final List<ObservableValue<?>> values = new ArrayList<>();
      final Map<String, Object> namedValues = getParameters();
      // Dependencies are taken from getParameters at this first call only, even if setNamedValues
      // has supplied a different map.
      final Iterator<String> it = namedValues.keySet().iterator();
      while (it.hasNext()) {
        String name = it.next();
        final Object value = namedValues.get(name);
        if (value instanceof ObservableValue<?>) {
          values.add((ObservableValue<?>) value);
        } else if (value instanceof DataObject<?>) {
          values.add(((DataObject<?>) value).valueProperty());
        }
      }

      final Observable[] dependencies = new Observable[values.size()];
      values.toArray(dependencies);

      observable = Bindings.createStringBinding(() -> {
        // attributes is read at each recomputation, but setting it does not invalidate the
        // binding, so new text appears only after a dependency changes.
        return generateText(attributes != null ? attributes : getParameters());
      }, dependencies);
    }
    return observable;
  }

  protected void setNamedValues(Map<String, Object> attributes)
  {
    this.attributes = attributes;
  }
}
