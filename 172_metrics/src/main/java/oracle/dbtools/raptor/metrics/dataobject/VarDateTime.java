/*
 * Holds a settable LocalDateTime in an observable property, starting at the epoch instant read at
 * UTC offset zero.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.VarDateTimeDataObject;

/**
 *
 * <P>
 * VarDateTime is a VarDateTimeDataObject
 */
@SuppressWarnings("exports")
public class VarDateTime extends AbstractVarDataObject<LocalDateTime> implements VarDateTimeDataObject {
	public VarDateTime() { init(); }
	
	private final ObjectProperty<LocalDateTime> valueProperty;
	
	{
		// Built in the initializer, which runs before the constructor body, so the property exists
		// when init() is called; the offset is fixed at zero and does not come from the system
		// time zone.
		valueProperty = new SimpleObjectProperty<>(LocalDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneOffset.ofHours(0)));
	}

    @Override
    public void setValue(LocalDateTime value) {
    	valueProperty.set(value);
    }
    
    @Override
    public LocalDateTime getValue() {
    	return valueProperty.get();
    }

    @Override
    public ObjectProperty<LocalDateTime> valueProperty() {
    	return valueProperty;
    }
}
