/*
 * Holds a long in a JavaFX property. getProperty gives generic code such as Frame access to that
 * property, and IntegerVarRef exposes it as an observable.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;

public class IntegerVar extends AnyVar {

	public static void setBind(Object object, Bind<IntegerVar> bind) {
		addAtomicBind(object, bind);
	}

	/**
	 * Starts at 0. Its value boxes to Long, so Frame types the entry as Long.
	 */
	private final LongProperty valueProperty = new SimpleLongProperty();

	public long getValue() {
		return valueProperty.get();
	}

	public void setValue(long value) {
		valueProperty.set(value);
	}

	public LongProperty valueProperty() {
		return valueProperty;
	}

	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}
}
