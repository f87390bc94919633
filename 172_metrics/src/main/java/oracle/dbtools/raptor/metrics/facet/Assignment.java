/*
 * When opened, writes the value property into the property that the inherited resolveObservable
 * finds from getObject and getProperty.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class Assignment extends AbstractPropertyReflectionObject {

    // properties

    private final ObjectProperty<Object> valueProperty =
            new SimpleObjectProperty<>();
    public Object getValue() {
        return valueProperty.get();
    }
    public void setValue(Object value) {
        valueProperty.set(value);
    }
    public ObjectProperty<Object> valueProperty() {
        return valueProperty;
    }

    protected class Listener implements InstanceListener {
        /**
         * The target is resolved again on each open and must be a writable Property, or the cast
         * throws ClassCastException.
         */
        @Override public void onOpen(Context context) {
            ((Property)resolveObservable(getObject(),getProperty())).setValue(getValue());
        }
    }

    public Assignment() {
        init(new Listener());
    }

}
