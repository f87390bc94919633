/*
 * Writable boolean data object exposing its value as a JavaFX BooleanProperty with a setter.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;

public interface VarBooleanDataObject extends VarDataObject<Boolean>, BooleanDataObject
{
    @Override
    public BooleanProperty valueProperty();
    
    public void setValue(Boolean value);
}
