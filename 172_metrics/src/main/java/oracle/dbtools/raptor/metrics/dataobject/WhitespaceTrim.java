/*
 * Derives a string from another string data object, the "item", by collapsing each run of
 * whitespace to one space and trimming the ends. The result is a JavaFX binding that is recomputed
 * whenever the item's value changes. The connected and available states are taken directly from
 * the item, so an item must be set before any of these properties is read.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.regex.Pattern;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.StringDataObject;

@DefaultProperty("item")
public class WhitespaceTrim extends AbstractCalcDataObject<String> implements StringDataObject {

    public WhitespaceTrim() {
        init();
    }

    /**
     * Matches runs of one or more whitespace characters; each whole run is replaced by a single
     * space.
     */
    private final Pattern trimPattern = Pattern.compile("\\s+");

// dataObject.item property
//
    private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

    public StringDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(StringDataObject value) {
        itemProperty.set(value);
    }

    public ObjectProperty<StringDataObject> itemProperty() {
        return itemProperty;
    }

// dataObject.value property
//
    private StringExpression observable;

    /**
     * The binding is built on the first call from the item set at that moment and then reused, so
     * later calls to setItem do not change which value it follows.
     */
    @Override
    public StringExpression valueProperty() {
        if (observable == null) {
            observable = createBinding(getItem().valueProperty());
        }
        return observable;
    }

// dataObject.connected property
//
    @Override
    public BooleanExpression connectedProperty() {
        return getItem().connectedProperty();
    }
    
// dataObject.available property
//
    @Override
    public BooleanExpression availableProperty() {
        return getItem().availableProperty();
    }

// calc
//
    private StringBinding createBinding(ObservableValue<String> value) {
        return new StringBinding() {
            {
                // Binding to the source makes this binding invalid whenever the item's value
                // changes, so computeValue runs again on the next read.
                super.bind(value);
            }

            @Override
            protected String computeValue() {
                // For example, "  a \t b\n" first becomes " a b " and then "a b" after trim; a
                // null item value makes matcher throw.
                return trimPattern.matcher(value.getValue()).replaceAll(" ").trim();
            }

        };
    }

}
