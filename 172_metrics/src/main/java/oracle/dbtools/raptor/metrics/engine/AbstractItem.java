/*
 * Builder for an item type that adds a mapTo setting to the path handled by its parent builder. A
 * job builder creates each item's type object with the job type it belongs to.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class AbstractItem<T extends ItemType> extends AbstractAggregatedTypeBuilder<T> {

// item.mapTo property
//
    private final StringProperty mapToProperty = new SimpleStringProperty();

    public String getMapTo() {
        return mapToProperty.get();
    }

    public void setMapTo(String value) {
        mapToProperty.set(value);
    }

    public StringProperty mapToProperty() {
        return mapToProperty;
    }

    /**
     * Called by the job builder once per item, in list order, with the job type being initialized.
     */
    public abstract ItemType createTypeObject(ClassLoader loader, JobType jobType);
    
// item.initializeTypeObject(ClassLoader,T)
//
    @Override
    protected void initializeTypeObject(ClassLoader loader, T dxObject) {
        // The parent call runs first so the path, and with it the type id, is set before mapTo.
        super.initializeTypeObject(loader, dxObject);
        dxObject.setMapTo(getMapTo());
    }

}
