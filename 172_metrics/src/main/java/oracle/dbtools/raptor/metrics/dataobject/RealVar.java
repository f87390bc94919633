/*
 * Holds a double in a JavaFX property. getProperty gives generic code such as Frame access to that
 * property, and RealVarRef exposes it as an observable.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;

public class RealVar extends AnyVar {

	public static void setBind(Object object, Bind<RealVar> bind) {
		addAtomicBind(object, bind);
	}

	/**
	 * Starts at 0.0. Its value boxes to Double, so Frame types the entry as Double.
	 */
	private final DoubleProperty valueProperty = new SimpleDoubleProperty();

	public double getValue() {
		return valueProperty.get();
	}

	public void setValue(double value) {
		valueProperty.set(value);
	}

	public DoubleProperty valueProperty() {
		return valueProperty;
	}

	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}
}
