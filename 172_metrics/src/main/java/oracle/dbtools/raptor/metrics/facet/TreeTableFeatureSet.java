/*
 * Table feature set with one optional expanded flag; null means unset, so a lookup can skip this
 * set and fall back to another set or a default.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TreeTableFeatureSet extends AbstractTableFeatureSet {

    private final ObjectProperty<Boolean> expandedProperty = new SimpleObjectProperty<>();

    public Boolean getExpanded() {
        return expandedProperty.get();
    }

    public void setExpanded(Boolean expanded) {
        this.expandedProperty.set(expanded);
    }

    public ObjectProperty<Boolean> expandedProperty() {
        return expandedProperty;
    }

}
