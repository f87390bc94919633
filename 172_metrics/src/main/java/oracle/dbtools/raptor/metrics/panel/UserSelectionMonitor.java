/*
 * Lets the monitored selection be chosen at run time through the selector property. While started,
 * a listener reacts to each change by stopping the old selector and starting the new one. onStart
 * attaches that listener and starts the current value, and onStop detaches it and stops the
 * current value.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

public class UserSelectionMonitor extends AbstractSelectionMonitor {

    private final ObjectProperty<String> selectorProperty = new SimpleObjectProperty<>(this, "selector");

    /**
     * The previous selector is stopped before the next one is started.
     */
    private final ChangeListener<String> selectorListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
        stop(oldValue);
        start(newValue);
    };

    public String getSelector() {

        return selectorProperty.get();
    }

    public void setSelector(String value) {

        selectorProperty.set(value);
    }

    public ObjectProperty<String> selectorProperty() {

        return selectorProperty;
    }

    @Override
    protected List<DataObject> getDataObjects(Context context) {

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onStart(Context context) {

        selectorProperty.addListener(selectorListener);
        start(selectorProperty.getValue());
    }

    @Override
    protected void onStop(Context context) {

        selectorProperty.removeListener(selectorListener);
        stop(selectorProperty.getValue());
    }
}
