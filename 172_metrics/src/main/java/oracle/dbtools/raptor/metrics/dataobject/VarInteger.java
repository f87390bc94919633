/*
 * Holds a settable whole number in a LongProperty that starts at zero.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.panel.VarIntegerDataObject;

/**
 *
 * <P>
 * VarInteger is a VarIntegerDataObject
 */
@SuppressWarnings("exports")
public class VarInteger extends AbstractVarDataObject<Number> implements VarIntegerDataObject {
	public VarInteger() { init(); }
	
	private final LongProperty valueProperty;
	
	{
		valueProperty = new SimpleLongProperty();
	}

    @Override
    public void setValue(Long value) {
    	// Takes a Long, not any Number; a null argument throws NullPointerException when it is
    	// unboxed to a primitive long.
    	valueProperty.set(value);
    }
    
    @Override
    public Long getValue() {
    	return valueProperty.get();
    }

    @Override
    public LongProperty valueProperty() {
    	return valueProperty;
    }
}
