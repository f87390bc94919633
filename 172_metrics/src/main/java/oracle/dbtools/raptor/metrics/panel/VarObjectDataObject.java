/*
 * Writable data object holding a typed value in a JavaFX ObjectProperty.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;

public interface VarObjectDataObject<T> extends VarDataObject<T>, ObjectDataObject<T>
{
    public ObjectProperty<T> valueProperty();
    
    public void setValue(T value);
}
