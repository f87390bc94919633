/*
 * Writable integer data object, typed as Number, backed by a LongProperty with a Long setter.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.LongProperty;

public interface VarIntegerDataObject extends VarDataObject<Number>, IntegerDataObject
{
    public LongProperty valueProperty();
    
    public void setValue(Long value);
}
