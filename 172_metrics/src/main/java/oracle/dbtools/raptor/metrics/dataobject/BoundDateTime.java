/*
 * Date-time data object backed by a DXDateTime observable, which supplies its value, connection
 * and availability. On start the inner listener registers the observable with the listener list
 * under an item id built from the context's connection name; on stop it unregisters it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.LocalDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXDateTime;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.panel.BoundDateTimeDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class BoundDateTime
    extends AbstractBoundDataObject<LocalDateTime> implements BoundDateTimeDataObject {
    
    protected class Listener implements InstanceListener {
        public void onStart(Context context, DXListenerList list)  {
            // The id is built at start time, so path or parameter changes made afterwards apply
            // only after the next stop and start.
            value.registerListener(createItemId(ConnectionNameAttribute.get(context)), list);
        }
        public void onStop(Context context, DXListenerList list)  {
            // Removes the observable from the listener list it was registered with in onStart.
            value.unregisterListener(list);
        }
    }
    
    private final DXDateTime value;
    
    public BoundDateTime() {
        this.value = DXObservables.newDateTime();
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
    public LocalDateTime getValue() {
        return this.valueProperty().getValue();
    }
    
    @Override
    public ObjectExpression<LocalDateTime> valueProperty() {
        return this.value.getObservable();
    }
}
