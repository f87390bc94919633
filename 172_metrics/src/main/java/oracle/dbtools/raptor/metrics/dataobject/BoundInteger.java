/*
 * Integer data object backed by a DXInteger observable from DXObservables.newLong, which supplies
 * its value, connection and availability. On start the inner listener registers the observable
 * with the listener list under an item id from the context's connection name; on stop it
 * unregisters it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.LongExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXInteger;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.panel.BoundIntegerDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class BoundInteger extends AbstractBoundDataObject<Number> implements BoundIntegerDataObject {
    
    protected class Listener implements InstanceListener {
        public void onStart(Context context, DXListenerList list)  {
            // The id is computed at start time from the type name, path and parameters, so later
            // changes to them take effect only after a restart.
            value.registerListener(createItemId(ConnectionNameAttribute.get(context)), list);
        }
        public void onStop(Context context, DXListenerList list)  {
            value.unregisterListener(list);
        }
    }
    
    private final DXInteger value;
    
    public BoundInteger() {
        this.value = DXObservables.newLong();
        this.init(new Listener());
    }
    
    @Override
    public BooleanExpression connectedProperty() {
        return this.value.getConnected();
    }
    
    @Override
    public BooleanExpression availableProperty() {
        return this.value.getAvailable();
    }
    
    @Override
    public Long getValue() {
        // Returns the long value of the observable, boxed as a Long.
        return this.valueProperty().getValue();
    }
    
    public LongExpression valueProperty() {
        return this.value.getObservable();
    }
}
