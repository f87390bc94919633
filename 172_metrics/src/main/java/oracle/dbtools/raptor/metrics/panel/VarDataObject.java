/*
 * Data object whose value is held in a writable JavaFX Property.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.Property;

public interface VarDataObject<T> extends DataObject<T>
{
    public Property<T> valueProperty();
}
