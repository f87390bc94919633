/*
 * Shows a string data object's value as the text of a Labeled control. onInit binds the label's
 * text to the item's observable value if the item is available. Otherwise it shows three asterisks
 * and binds later, when the availability flag changes. onClose removes that pending listener and
 * unbinds the text. The item is the default property and is reported as the monitor's only data
 * object.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Labeled;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.StringDataObject;

/**
 * Content that updates a text panel.
 */
@DefaultProperty(value = "item")
public class TextMonitor extends AbstractMonitorObject {
    /**
     * Must be set before onInit and onClose, since both dereference it.
     */
    private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

    /**
     * Set only when the item was unavailable at init and null otherwise, which is how onClose
     * knows whether there is a listener to remove.
     */
    private InvalidationListener listener;

    public TextMonitor() {
    }

    @Override
    protected Class<? extends Node> getBindToClass() {
        return Labeled.class;
    }

    public StringDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(StringDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<StringDataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    protected List<DataObject> getDataObjects(Context context) {
        return Collections.singletonList(getItem());
    }

    @Override
    protected void onInit(Context context) {
        Labeled labeled = context.getContainer(Labeled.class);
        if (labeled != null) {
            StringProperty textProperty = labeled.textProperty();
            BooleanExpression isAvailable = getItem().getAvailable();
            if (isAvailable.get()) {
                textProperty.bind(getItem().getObservable());
            } else {
                // The placeholder replaces only null or empty text, so text already set on the
                // control stays visible until data arrives.
                if (textProperty.get() == null || textProperty.get().isEmpty()) {
                    textProperty.set("***");
                }
                // The binding is deferred until the availability expression is invalidated.
                listener = observable -> textProperty.bind(getItem().getObservable());
                isAvailable.addListener(listener);
            }
        }
    }

    @Override
    protected void onClose(Context context) {
        Labeled labeled = context.getContainer(Labeled.class);
        if (labeled != null) {
            BooleanExpression isAvailable = getItem().getAvailable();
            if (listener != null) {
                isAvailable.removeListener(listener);
            }
            StringProperty textProperty = labeled.textProperty();
            if (textProperty.isBound()) {
                textProperty.unbind();
            }
        }
    }
}
