package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * A simple string property whose contents is updated by a data exchange event listener.
 */
class StringItemProperty extends SimpleStringProperty implements DXString {

    /**
     * The underlying adapter; never null.
     */
    private final StringItemChangeAdapter adapter = new StringItemChangeAdapter(this);

    /**
     * Constructs a string item property.
     */
    StringItemProperty() {
        // Starts as the empty string rather than null, so bindings see a non-null value before the
        // first data exchange event arrives.
        super("");
    }

    // ** delegation to the adapter

    @Override
    public void registerListener(URI uri, DXListenerList listenerList) {
        // Connection state and availability live in the adapter; this property only holds the
        // value the adapter writes into it.
        adapter.registerListener(uri, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        adapter.unregisterListener(listenerList);
    }

    @Override
    public BooleanExpression getConnected() {
        return adapter.getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return adapter.getAvailable();
    }

    // ** implementation of the DXString interface

    @Override
    public StringExpression getObservable() {
        // Returns itself, because this property is already the observable string expression.
        return this;
    }

}
