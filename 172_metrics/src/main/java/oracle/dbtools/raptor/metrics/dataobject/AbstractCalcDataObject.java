/*
 * Base for computed data objects: getValue, isConnected and isAvailable each read the current
 * value of the matching property that subclasses supply.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import oracle.dbtools.raptor.metrics.panel.DataObject;

public abstract class AbstractCalcDataObject<T> implements DataObject<T> {
    public T getValue() {
        return valueProperty().getValue();
    }
    
    public boolean isConnected(){
        return connectedProperty().get();
    }
    
    public boolean isAvailable(){
        return availableProperty().get();
    }

}
