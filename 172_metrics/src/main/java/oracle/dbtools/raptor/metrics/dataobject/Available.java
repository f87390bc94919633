/*
 * Adapts any DataObject into a boolean value that is the item's own availability. The wrapper
 * itself reports connected and available through the inherited getTrue().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * With item as the default property, a DataObject nested inside this element in FXML is assigned
 * to item.
 */
@DefaultProperty(value = "item")
public class Available extends AbstractContextObject implements BooleanDataObject {

    // ---> public
    public DataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(DataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<DataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    public BooleanExpression getConnected() {
        return getTrue();
    }

    @Override
    public BooleanExpression getAvailable() {
        return getTrue();
    }

    @Override
    public BooleanExpression getObservable() {
        // Throws NullPointerException if no item has been set, since getItem() then returns null.
        return getItem().getAvailable();
    }

    // ---> private
    private final ObjectProperty<DataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

}
