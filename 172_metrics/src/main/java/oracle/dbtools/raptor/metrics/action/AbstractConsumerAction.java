package oracle.dbtools.raptor.metrics.action;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Abstract action implementation that takes a source as input, which is
 * independent of the {@link Context} object.
 */
public abstract class AbstractConsumerAction<T> extends AbstractContextObject implements Action {
    
    private final ObjectProperty<T> sourceProperty = new SimpleObjectProperty<>();
    
    @Override
    protected void onInit(Context context) {
        // initialise existing action and register listener to future changes
        onResetSource(null, sourceProperty.get());
        // The listener is registered after the initial call so the current source is set up
        // exactly once; registering first would not double it, but the initial call is what covers
        // a source injected before init.
        sourceProperty.addListener((ov, a, b) -> onResetSource(a, b));
    }
    
    /**
     * Return the source to the action.
     * 
     * 
     * @return The source to the action
     */
    public T getSource() {
        return sourceProperty.get();
    }
    
    /**
     * Set the source to the action.  This will be typically configured
     * in FXML and is not a dynamic property.
     * 
     * @param source The source to the action 
     */
    public void setSource(T source) {
        sourceProperty.set(source);
    }
    
    /**
     * Return the source property to the action.
     * 
     * 
     * @return The source property to the action
     */
    public ObjectProperty<T> sourceProperty() {
        return sourceProperty;
    }
    
    @Override
    public Boolean call(NamedValues values) {
        boolean result = false;
        
        T source = getSource();
        // With no source the action reports false without calling the subclass.
        if ( source != null ) {
            result = onInvokeAction(source);
        }
        
        return result;
    }
    
    /**
     * Override this method to execute the action
     * 
     * 
     * @param source The source to the action
     * @return The result of the action
     */
    protected abstract boolean onInvokeAction(T source);
    
    /**
     * Override this method to execute the actions when a new source is set.
     * 
     * 
     * @param source The source being set
     */
    protected void onSetSource(T source) {}
    
    /**
     * Override this method to execute the actions when a source is no longer in use.
     * 
     * 
     * @param source The source being unset
     */
    protected void onUnsetSource(T source) {}
    
    /**
     * Common method to handle source changes.
     * 
     * 
     * @param oldSource The previous source
     * @param newSource The new source
     */
    private void onResetSource(T oldSource, T newSource) {
        // Null sources are skipped, so subclasses never receive null in onSetSource or
        // onUnsetSource.
        if ( oldSource != null ) {
            onUnsetSource(oldSource);
        }
        if ( newSource != null ) {
            onSetSource(newSource);
        }
    }

}
