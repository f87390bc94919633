/*
 * Holds a value of any type T in a JavaFX property, exposed to generic code through getProperty.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class ObjectVar<T> extends AnyVar {

	/**
	 * Accepts a bind over an ObjectVar of any type argument and registers it as atomic.
	 */
	public static void setBind(Object object, Bind<ObjectVar<?>> bind) {
		addAtomicBind(object, bind);
	}
	
	/**
	 * Starts null, so Frame types an unset variable as Object.
	 */
	private final ObjectProperty<T> valueProperty = new SimpleObjectProperty<T>();
	
	public T getValue() {
		return valueProperty.get();
	}
	
	public void setValue(T value) {
		valueProperty.set(value);
	}
	
	public ObjectProperty<T> valueProperty() {
		return valueProperty;
	}
	
	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}

}
