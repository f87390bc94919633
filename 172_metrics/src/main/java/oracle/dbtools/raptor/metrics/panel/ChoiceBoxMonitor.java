/*
 * Selects the value of a string data object in a ChoiceBox whenever that value changes. The item
 * is the FXML default property and the only data object reported. onInit registers the listener on
 * the item's observable, and onClose removes it.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.StringDataObject;

@DefaultProperty("item")
public class ChoiceBoxMonitor extends EditableMonitor {
    private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
    private ChangeListener<String> changeListener;
    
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
    protected Class<? extends Node> getBindToClass() {
        return ChoiceBox.class;
    }
    
    @Override
    protected List<DataObject> getDataObjects(Context context) {
        return Collections.singletonList(getItem());
    }
    
    @Override
    protected void onInit(Context context) {
        ChoiceBox container = context.getContainer(ChoiceBox.class);
        
        // The listener fires only on later changes, so the value present at init is not selected
        // here; each selection also waits on onUpdate() returning true.
        changeListener = (x, o, n) -> { 
            if (onUpdate()) {
                // TODO: We may want to make this conditional as well (in case the container is configured on the fly on refresh).
                container.getSelectionModel().select(n); 
            }
        };
        getItem().getObservable().addListener(changeListener);
    }
    
    @Override
    protected void onClose(Context context) {
        // Removal goes through getItem() again, so the item must stay the same object between init
        // and close.
        getItem().getObservable().removeListener(changeListener);
    }
}
