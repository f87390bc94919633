package oracle.dbtools.raptor.metrics.generation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.GenerationResult;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 * Generates its elements for the value of a data object.
 */
public class ValueOf extends AbstractContainerElement {
    /**
     * A reference to a data object that provides the value to generate for.
     */
    private final ObjectProperty<StringDataObject> inProperty = new SimpleObjectProperty(this,
                                                                                         "in");

    public StringDataObject getIn() {
        return inProperty.get();
    }

    public void setIn(final StringDataObject data) {
        this.inProperty.set(data);
    }

    public ObjectProperty<StringDataObject> inProperty() {
        return inProperty;
    }

    /**
     * The parameter name under which the value is passed to the elements.
     */
    private final StringProperty valueAliasProperty = new SimpleStringProperty(this,
                                                                               "valueAlias",
                                                                               "value");

    public String getValueAlias() {
        return valueAliasProperty.get();
    }

    public void setValueAlias(final String value) {
        this.valueAliasProperty.set(value);
    }

    public StringProperty valueAliasProperty() {
        return valueAliasProperty;
    }

    @Override
    boolean isSynchronous() {
        return false;
    }

    @Override
    void generate(final Consumer<GenerationResult> completer) {

        // listen for a value
        final BooleanExpression availableProperty = getIn().availableProperty();
        if (availableProperty.get()) {
            aggregateForValue(completer);
        } else {
            // The listener removes itself once the value becomes available, so the elements are
            // generated and the completer is called only once.
            availableProperty.addListener(new InvalidationListener() {
                @Override
                public void invalidated(final Observable observable) {
                    if (availableProperty.get()) {
                        availableProperty.removeListener(this);
                        aggregateForValue(completer);
                    }
                }
            });
        }
    }

    /**
     * Invokes aggregation for a resolved value.
     */
    private void aggregateForValue(final Consumer<GenerationResult> completer) {
        final String elementValue = getIn().getValue();
        // A null value produces no generation and no completer call, leaving the caller waiting.
        if (elementValue != null) {
            // The inherited parameters are copied so the alias is visible only to this element's
            // children; an alias equal to an existing name shadows it.
            final Map<String, Object> additionalParams = new HashMap<>(getGenerationParameters());
            additionalParams.put(getValueAlias(),
                                 elementValue);
            aggregateGenerate(getElements(),
                              getGenerationSettings(),
                              additionalParams,
                              result -> completer.accept(result));
        }
    }
}
