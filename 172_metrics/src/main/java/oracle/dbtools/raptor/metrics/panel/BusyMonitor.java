/*
 * Drives a BusyIndicator's busy state from a single boolean data object. That item is the FXML
 * default property and the only data object reported. onInit binds the indicator's busy property
 * to the item, and onClose removes that binding.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.BusyIndicator;
import oracle.dbtools.raptor.metrics.dataobject.BooleanDataObject;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;

@DefaultProperty("item")
public class BusyMonitor extends AbstractMonitorObject {
    private final ObjectProperty<BooleanDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
    
    public BooleanDataObject getItem() {
        return itemProperty.get();
    }
    
    public void setItem(BooleanDataObject item) {
        itemProperty.set(item);
    }
    
    public ObjectProperty<BooleanDataObject> itemProperty() {
        return itemProperty;
    }
    
    @Override
    protected Class<? extends Node> getBindToClass() {
        return BusyIndicator.class;
    }
    
    @Override
    protected List<DataObject> getDataObjects(Context context) {
        // The list holds null if no item was set, since singletonList accepts null.
        return Collections.singletonList(getItem());
    }
    
    @Override
    protected void onInit(Context context) {
        BusyIndicator container = context.getContainer(BusyIndicator.class);
        if (container != null) {
            // The item must be set before init; without a BusyIndicator container nothing is bound
            // here, and close has nothing to undo.
            container.busyProperty().bind((ObservableValue) getItem().getObservable());
        }
    }
    
    @Override
    protected void onClose(Context context) {
        BusyIndicator container = context.getContainer(BusyIndicator.class);
        if (container != null) {
            container.busyProperty().unbind();
        }
    }
}
