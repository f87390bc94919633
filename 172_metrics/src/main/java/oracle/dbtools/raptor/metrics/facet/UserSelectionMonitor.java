/*
 * Selection monitor whose active selector is a string property the user can set. While the monitor
 * is started, each change to the selector stops the old selector and then starts the new one.
 * onStop detaches that listener and stops whatever selector is current. The start and stop logic
 * is inherited, and getDataObjects supplies no data objects, returning null.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;

public class UserSelectionMonitor extends AbstractSelectionMonitor {

    protected class Listener extends AbstractSelectionMonitor.Listener {

        /**
         * Stops the old selector before starting the new one, so the two are never both active
         * through this listener.
         */
        private final ChangeListener<String> selectorListener = (value, oldSelector, newSelector) -> {
            stop(oldSelector);
            start(newSelector);
        };

        @Override
        public void onStart(Context context, DXListenerList listeners) {
            // A selector set before onStart is started here; later changes through the listener.
            selectorProperty.addListener(selectorListener);
            // A selector set before onStart is started here; later changes go through the
            // listener.
            start(selectorProperty.getValue());
        }

        @Override
        public void onStop(Context context, DXListenerList listeners) {
            // The listener is detached before stopping, so a selector set while stopped starts
            // nothing until the next onStart picks it up.
            selectorProperty.removeListener(selectorListener);
            stop(selectorProperty.getValue());
        }

    }

    public UserSelectionMonitor() {
        init(new Listener());
    }

    private final ObjectProperty<String> selectorProperty = new SimpleObjectProperty<>(this, "selector");

    public String getSelector() {
        return selectorProperty.get();
    }

    public void setSelector(String selector) {
        selectorProperty.set(selector);
    }

    public ObjectProperty<String> selectorProperty() {
        return selectorProperty;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        return null;
    }

}
