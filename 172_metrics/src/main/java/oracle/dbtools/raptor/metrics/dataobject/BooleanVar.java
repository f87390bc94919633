/*
 * Holds a boolean in a JavaFX property. getProperty exposes that same property to generic code
 * such as Frame, which reads its value to decide the entry's type.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;

public class BooleanVar extends AnyVar {

	public static void setBind(Object object, Bind<BooleanVar> bind) {
		addAtomicBind(object, bind);
	}

	/**
	 * Starts false, the JavaFX default, so Frame types an unset variable as Boolean rather than
	 * Object.
	 */
	private final BooleanProperty valueProperty = new SimpleBooleanProperty();

	public boolean getValue() {
		return valueProperty.get();
	}

	public void setValue(boolean value) {
		valueProperty.set(value);
	}

	public BooleanProperty valueProperty() {
		return valueProperty;
	}

	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}
}
