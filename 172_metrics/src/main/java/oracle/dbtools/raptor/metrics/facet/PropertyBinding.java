/*
 * Binds one property one way to a source value. Both are looked up by object and property name
 * during resolveProperties, and bind and unbind act on what that call resolved.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * Binds a property of an object to a property of a source object.
 */
public class PropertyBinding extends AbstractBinding {

    protected class Listener extends AbstractBinding.Listener {
    }

    private Property<Object> property;
    private ObservableValue<Object> sourceValue;

    /**
     * Construct a new property binding.
     */
    public PropertyBinding() {
        init(new Listener());
    }

    @Override
    protected boolean resolveProperties(Context context) {
        // The target must resolve to a writable Property, and the source to an ObservableValue.
        // Resolution succeeds only when both are non-null.
        property = (Property<Object>) resolveObservable(getObject(), getProperty());
        sourceValue = (ObservableValue<Object>) resolveObservable(getSourceObject(), getSourceProperty());

        return property != null && sourceValue != null;
    }

    @Override
    protected void bind() {
        property.bind(sourceValue);
    }

    @Override
    protected void unbind() {
        property.unbind();
    }
}
