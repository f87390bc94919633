/*
 * Base for named libraries, keeping the name in a JavaFX string property so changes can be
 * observed or bound.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class Library {

	private final StringProperty nameProperty = new SimpleStringProperty();

	public String getName() {
		return nameProperty.get();
	}

	public void setName(String name) {
		nameProperty.set(name);
	}

	public StringProperty nameProperty() {
		return nameProperty;
	}

}
