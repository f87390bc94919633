/*
 * Real-valued data object backed by the observable from DXObservables.newDerivative, which
 * supplies its value, connection and availability. The inner listener registers that observable
 * with the listener list under an item id when an instance starts, and unregisters it on stop.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXReal;
import oracle.dbtools.raptor.metrics.panel.BoundRealDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class BoundDerivative
    extends AbstractBoundDataObject<Number> implements BoundRealDataObject {
    
    private final DXReal value; 
    
    protected class Listener implements InstanceListener {
        public void onStart(Context context, DXListenerList list)  {
            // The item id combines the context's connection name with this object's type name,
            // path and parameters as they are when the instance starts.
            value.registerListener(createItemId(ConnectionNameAttribute.get(context)), list);
        }
        public void onStop(Context context, DXListenerList list)  {
            value.unregisterListener(list);
        }
    }
    public BoundDerivative() {
        this.value = DXObservables.newDerivative();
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
    public Double getValue() {
        // Returns the double value of the derivative observable, boxed as a Double.
        return this.valueProperty().getValue();
    }
    
    public DoubleExpression valueProperty() {
        return this.value.getObservable();
    }
}
