/*
 * Writable real-number data object, typed as Number, backed by a DoubleProperty with a Double
 * setter.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;

public interface VarRealDataObject extends VarDataObject<Number>, RealDataObject
{
    public DoubleProperty valueProperty();
    
    public void setValue(Double value);
}
