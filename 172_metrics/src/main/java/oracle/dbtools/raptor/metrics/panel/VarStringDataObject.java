/*
 * Writable string data object backed by a JavaFX StringProperty with a direct setter.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.StringProperty;

public interface VarStringDataObject extends VarDataObject<String>, StringDataObject
{
    public StringProperty valueProperty();
    
    public void setValue(String value);
}
