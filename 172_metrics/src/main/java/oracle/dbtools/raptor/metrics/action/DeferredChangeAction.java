package oracle.dbtools.raptor.metrics.action;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * Action implementation to capture an existing value of the source data object. The value is captured
 * when the action is invoked and remains until the source data object is invalidated.
 */
public class DeferredChangeAction<T> extends AbstractConsumerAction<DataObject<T>> {
    
    /** Property to hold captured value */
    private final ObjectProperty<T> valueProperty = new SimpleObjectProperty<>();
    
    /** Indicates if captured value is valid */
    private boolean valid = false;
    
    /** Listener on the data object that invalidates the captured value */
    private final InvalidationListener listener = (o) -> { valid = false; };
    
    /**
     * Return the previous value.
     * 
     * 
     * @return The previous value
     */
    public T getValue() {
        return valueProperty.get();
    }
    
    /**
     * Set the previous value.
     * 
     * @param value The previous value
     */
    public void setValue(T value) {
        this.valueProperty.set(value);
    }

    /**
     * Return the previous value property.
     * 
     * 
     * @return The previous value property
     */
    public ObjectProperty<T> valueProperty() {
        return valueProperty;
    }

    @Override
    protected boolean onInvokeAction(DataObject<T> source) {
        // capture value if invalidated
        if ( !valid ) {
            T value = source.getObservable().getValue();
            setValue(value);
            valid = true;
        }
        
        return true;
    }
    
    @Override
    protected void onSetSource(DataObject<T> source) {
        // The listener only clears the flag; the stored value stays unchanged until the next
        // invocation.
        valid = false;
        source.getObservable().addListener(listener);
    }
    
    @Override
    protected void onUnsetSource(DataObject<T> source) {
        // Removed when the source changes so an old source can no longer invalidate the captured
        // value.
        source.getObservable().removeListener(listener);
    }
}
