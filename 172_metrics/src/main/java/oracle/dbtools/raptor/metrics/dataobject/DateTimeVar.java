/*
 * Holds a LocalDateTime in a JavaFX property. getProperty exposes that property to generic code
 * such as Frame, and DateTimeVarRef exposes it as an observable.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class DateTimeVar extends AnyVar {

	public static void setBind(Object object, Bind<DateTimeVar> bind) {
		addAtomicBind(object, bind);
	}

	/**
	 * Starts at epoch millisecond zero at UTC offset zero rather than null, so Frame types an
	 * unset variable as LocalDateTime and not Object.
	 */
	private final Property<LocalDateTime> valueProperty = new SimpleObjectProperty<LocalDateTime>(
		LocalDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneOffset.ofHours(0)));

	public LocalDateTime getValue() {
		return valueProperty.getValue();
	}

	public void setValue(LocalDateTime value) {
		valueProperty.setValue(value);
	}

	public Property<LocalDateTime> valueProperty() {
		return valueProperty;
	}

	@Override
	public Property<?> getProperty() {
		return valueProperty;
	}
}
