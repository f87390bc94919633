/*
 * Boolean data object whose value, connection and availability all come from a DXBoolean
 * observable. The inner listener registers that observable with the listener list under an item id
 * when an instance starts, and unregisters it when the instance stops. Getters read straight from
 * the observable's expressions.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXBoolean;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.panel.BoundBooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class BoundBoolean extends AbstractBoundDataObject<Boolean> implements BoundBooleanDataObject {
    
    protected class Listener implements InstanceListener {
        public void onStart(Context context, DXListenerList list)  {
            // The item id combines the connection name held in the context with this object's type
            // name, path and parameters as they stand at start time.
            value.registerListener(createItemId(ConnectionNameAttribute.get(context)), list);
        }
        public void onStop(Context context, DXListenerList list)  {
            // Detaches the observable from the list it was registered with at start.
            value.unregisterListener(list);
        }
    }
    
    private final DXBoolean value;
    
    public BoundBoolean() {
        this.value =  DXObservables.newBoolean();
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
    
    public Boolean getValue() {
        return this.valueProperty().getValue();
    }
    
    @Override
    public BooleanExpression valueProperty() {
        return this.value.getObservable();
    }
}
