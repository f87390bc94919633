/*
 * Mirrors a string data object into a ChoiceBox selection. On open, a listener on the item's value
 * selects each new value in the linked ChoiceBox, provided onUpdate allows it. On close the same
 * listener is removed. The item is the only data object reported for the monitor.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/** Monitors a JavaFX choice box.
 */
@DefaultProperty("item")
public class ChoiceBoxMonitor extends EditableMonitor {

    /** Construct a new FX choice box monitor. */
    public ChoiceBoxMonitor() {
        init(new Listener());
    }

    protected class Listener extends EditableMonitor.Listener {
        @Override
        public void onOpen(final Context context) {
            // The ChoiceBox is looked up once, at open, and captured by the listener.
            final ChoiceBox linkedTarget = context.getLinkedTarget(ChoiceBox.class, ChoiceBoxMonitor.this);
            changeListener = new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // When onUpdate returns false, the new value leaves the selection unchanged.
                    if (onUpdate()) {
                        linkedTarget.getSelectionModel().select(newValue);
                    }
                }
            };
            getItem().valueProperty().addListener(changeListener);
        }

        @Override
        public void onClose(Context context) {
            // Must run after onOpen, which creates changeListener, and the item must still be the
            // same object for the removal to take effect.
            getItem().valueProperty().removeListener(changeListener);
        }
    }

    private ChangeListener<String> changeListener;
    /**
     * Backs the item property, which is also the default property named in the class annotation.
     */
    private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<StringDataObject>(this, "item");

    /** Returns the string data object.
     * @return the string data object. */
    public StringDataObject getItem() {
        return itemProperty.get();
    }

    /** Specifies the string data object.
     * @param item string data object. */
    public void setItem(StringDataObject item) {
        itemProperty.set(item);
    }

    /** Returns the string data object property.
     * @return the string data object property. */
    public ObjectProperty<StringDataObject> itemProperty() {
        return itemProperty;
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getBindToClass() {
        return ChoiceBox.class;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        // A one-element list holding the current item, even when that item is null.
        return Collections.<DataObject<?>>singletonList(getItem());
    }
}
