/*
 * Holds a settable value of any type in an ObjectProperty that starts as null, so callers of
 * getValue must allow for null until a value is set.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.VarObjectDataObject;

/**
 *
 * <P>
 * VarObject is a VarObjectDataObject
 */
@SuppressWarnings("exports")
public class VarObject<T> extends AbstractVarDataObject<T> implements VarObjectDataObject<T> {
	public VarObject() { init(); }
	
	private final ObjectProperty<T> valueProperty;
	
	{
		// The initializer runs before the constructor body, so the property exists when init() is
		// called.
		valueProperty = new SimpleObjectProperty<T>();
	}

    @Override
    public void setValue(T value) {
    	valueProperty.set(value);
    }
    
    @Override
    public T getValue() {
    	return valueProperty.get();
    }

    @Override
    public ObjectProperty<T> valueProperty() {
    	return valueProperty;
    }
}
