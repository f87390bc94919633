/*
 * Table feature set with an extra expanded flag, null until set.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TreeTableFeatureSet extends AbstractTableFeatureSet {

	private final ObjectProperty<Boolean> expandedProperty = new SimpleObjectProperty<>();

	public Boolean getExpanded() {
		return expandedProperty.get();
	}

	public void setExpanded(Boolean expanded) {
		expandedProperty.set(expanded);
	}

	public ObjectProperty<Boolean> expandedProperty() {
		return expandedProperty;
	}

}
