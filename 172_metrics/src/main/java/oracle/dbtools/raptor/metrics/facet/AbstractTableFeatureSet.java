/*
 * Holds three JavaFX properties for one table feature set: a Comparable selector value, a label
 * and a context menu. Each has the usual get, set and property accessor, so it can be configured
 * from FXML or bound.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ContextMenu;

public abstract class AbstractTableFeatureSet {

	/**
	 * Typed as Comparable so selector values can be compared or ordered against each other.
	 */
	private final ObjectProperty<Comparable<?>> selectorValueProperty = new SimpleObjectProperty<>();

	public Comparable<?> getSelectorValue() {
		return selectorValueProperty.get();
	}

	public void setSelectorValue(Comparable<?> selectorValue) {
		selectorValueProperty.set(selectorValue);
	}

	public ObjectProperty<Comparable<?>> selectorValueProperty() {
		return selectorValueProperty;
	}

	private final StringProperty labelProperty = new SimpleStringProperty();

	public String getLabel() {
		return labelProperty.get();
	}

	public void setLabel(String label) {
		labelProperty.set(label);
	}

	public StringProperty labelProperty() {
		return labelProperty;
	}

	private final ObjectProperty<ContextMenu> contextMenuProperty = new SimpleObjectProperty<>();

	public ContextMenu getContextMenu() {
		return contextMenuProperty.get();
	}

	public void setContextMenu(ContextMenu contextMenu) {
		contextMenuProperty.set(contextMenu);
	}

	public ObjectProperty contextMenuProperty() {
		return contextMenuProperty;
	}

}
