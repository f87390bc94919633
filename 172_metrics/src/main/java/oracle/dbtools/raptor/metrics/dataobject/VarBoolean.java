/*
 * Holds a settable boolean in a JavaFX property that starts as false.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.panel.VarBooleanDataObject;

/**
 *
 * <P>
 * VarBoolean is a VarBooleanDataObject
 */
@SuppressWarnings("exports")
public class VarBoolean extends AbstractVarDataObject<Boolean> implements VarBooleanDataObject {
	public VarBoolean() { init(); }
	
	private final BooleanProperty valueProperty;
	
	{
		// Instance initializers run before the constructor body, so the property exists by the
		// time init() is called.
		valueProperty = new SimpleBooleanProperty();
	}

    @Override
    public void setValue(Boolean value) {
    	// A null argument throws NullPointerException, since it is unboxed to a primitive boolean.
    	valueProperty.set(value);
    }
    
    @Override
    public Boolean getValue() {
    	return valueProperty.get();
    }

    @Override
    public BooleanProperty valueProperty() {
    	return valueProperty;
    }
}
