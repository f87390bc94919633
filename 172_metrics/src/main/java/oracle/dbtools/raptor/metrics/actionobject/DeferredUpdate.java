/*
 * Keeps a frozen copy of a source data object's value. Invoking the action copies the source value
 * into valueProperty only when the copy is stale. A source change only marks the copy stale
 * through an invalidation listener. Setting a source attaches that listener and marks the copy
 * stale, and unsetting detaches it.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * An object that records the current value and freezes it as the result of
 * this action until the source changes.
 */
public class DeferredUpdate<T> extends AbstractConsumerAction< DataObject<T> >
{
    protected class Listener extends AbstractConsumerAction< DataObject<T> >.Listener {/* nothing to override */}

    public DeferredUpdate() {init(new Listener());}
    
    private final ObjectProperty<T> valueProperty = new SimpleObjectProperty<T>();
    public T getValue() { return valueProperty.get(); }
    public void setValue(T value) { valueProperty.set(value); }
    public ObjectProperty<T> valueProperty() { return valueProperty; }

    private boolean valid = false;

    /**
     * Only clears the flag, so a source change costs nothing until the next invocation reads the
     * new value.
     */
    private final InvalidationListener listener = observable -> valid = false;

    @Override
    protected boolean onInvokeAction(DataObject<T> source)
    {
        if(!valid)
        {
            setValue(source.valueProperty().getValue());
            valid = true;
        }
        return true;
    }

    @Override
    protected void onSetSource(DataObject<T> source)
    {
        source.valueProperty().addListener(listener);
        // Forces the next invocation to copy from the newly attached source even if the copy from
        // the old one was current.
        valid = false;
    }

    @Override
    protected void onUnsetSource(DataObject<T> source)
    {
        source.valueProperty().removeListener(listener);
    }
}
