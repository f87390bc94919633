package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A selector used as a grouping to separate table feature sets
 *
 * @param <T> The type this selector operates on
 *
 */
@DefaultProperty(value = "featureSets")
public class TableFeatureSetSelector<T extends AbstractTableFeatureSet>
{
    /**
     * Create a TableFeatureSetSelector
     */
    public TableFeatureSetSelector()
    {
    }

    /**
     * When null, the helper uses a default selector column.
     */
    private final StringProperty selectorColumnProperty = new SimpleStringProperty();

    /**
     * The selector column used for this feature set group
     *
     * @return Selector Column
     */
    public String getSelectorColumn()
    {
        return selectorColumnProperty.get();
    }

    /**
     * The selector column used for this feature set group
     *
     * @param selectorColumn The selector to set
     */
    public void setSelectorColumn(String selectorColumn)
    {
        selectorColumnProperty.set(selectorColumn);
    }

    /**
     * Getter for the Selector Column Property
     *
     * @return The property holding the selector colun for this feature set group.
     */
    public StringProperty selectorColumnProperty()
    {
        return selectorColumnProperty;
    }

    /**
     * Default property, so nested sets in markup land here; list order sets which match wins.
     */
    private final ObservableList<T> featureSets = FXCollections.observableArrayList();

    /**
     * The Feature Sets valid in this group
     *
     * @return List of feature sets
     */
    public ObservableList<T> getFeatureSets()
    {
        return featureSets;
    }

}
