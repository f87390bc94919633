/*
 * Holds one segment for MultiBar: a value read as the fraction of the bar's inner width the
 * segment takes, and an optional extra style class for its rectangle. MultiBar listens to the
 * value, so setting it lays the bar out again; a style class change is picked up at the next
 * layout.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 *
 * @see MultiBar
 */
public class MultiBarElement {

	public double getValue() {
		return valueProperty.get();
	}

	public void setValue(double value) {
		valueProperty.set(value);
	}

	public DoubleProperty valueProperty() {
		return valueProperty;
	}

	public String getStyleClass() {
		return styleClassProperty.get();
	}

	public void setStyleClass(String styleClass) {
		styleClassProperty.set(styleClass);
	}

	public StringProperty styleClassProperty() {
		return styleClassProperty;
	}


// Private Area ---------------------------------------------------------------

	private final DoubleProperty valueProperty = new SimpleDoubleProperty();
	private final StringProperty styleClassProperty = new SimpleStringProperty();

}
