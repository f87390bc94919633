/*
 * Holds a selector column name and feature sets keyed by values of that column. A lookup reads the
 * row's value in that column and picks a feature set whose selector value equals it.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A group of table feature sets chosen by the value of a selector column.
 */
@DefaultProperty(value = "featureSets")
public class TableFeatureSetSelector<T extends AbstractTableFeatureSet> {
    /**
     * Null when unset; the lookup then uses the cell factory's fallback column instead.
     */
    private final StringProperty selectorColumnProperty = new SimpleStringProperty();
    private final ObservableList<T> featureSets = FXCollections.observableArrayList();

    public TableFeatureSetSelector() {
    }

    public String getSelectorColumn() {
        return selectorColumnProperty.get();
    }

    public void setSelectorColumn(String selectorColumn) {
        selectorColumnProperty.set(selectorColumn);
    }

    public StringProperty selectorColumnProperty() {
        return selectorColumnProperty;
    }

    public ObservableList<T> getFeatureSets() {
        return featureSets;
    }
}
