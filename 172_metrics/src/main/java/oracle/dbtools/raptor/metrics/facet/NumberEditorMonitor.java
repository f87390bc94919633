/*
 * Pushes a RealDataObject's value into the NumberEditor the monitor is bound to. On open, the
 * listener finds the linked editor in the context and attaches a change listener to the item's
 * value property. On close, it removes that same listener from whatever item is set at that
 * moment. Open must therefore run before close.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import oracle.dbtools.raptor.metrics.control.NumberEditor;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.RealDataObject;

public class NumberEditorMonitor extends EditableMonitor {

    protected class Listener extends EditableMonitor.Listener {

        @Override
        public void onOpen(Context context)
        {
            // Looked up once at open and captured by the lambda below. Later value changes all go
            // to this editor.
            NumberEditor ed = context.getLinkedTarget(NumberEditor.class, NumberEditorMonitor.this);
            // Each new value is sent as a double, but only when the inherited onUpdate() returns
            // true.
            changeListener = (o, v1, v2) -> { if (NumberEditorMonitor.this.onUpdate()) ed.setValue(v2.doubleValue()); };
            getItem().valueProperty().addListener(changeListener);
        }

        @Override
        public void onClose(Context context)
        {
            getItem().valueProperty().removeListener(changeListener);
        }
    }




    public NumberEditorMonitor() {
        init(new Listener());
    }

    /**
     * Held between open and close, so onClose can remove exactly the listener that onOpen added.
     */
    private ChangeListener<Number> changeListener;




/**--- Item ------------------------------------------------------------------*/

    private final ObjectProperty<RealDataObject> itemProperty = new SimpleObjectProperty<RealDataObject>(this, "item");
    public RealDataObject getItem() { return itemProperty.get(); }
    public void setItem(RealDataObject item) { itemProperty.set(item); }
    public ObjectProperty<RealDataObject> itemProperty() { return itemProperty; }




/**--- Augmentor Interface ---------------------------------------------------*/

    @Override
    public Class<?> getBindToClass() { return NumberEditor.class; }

    @Override
    public List<DataObject<?>> getDataObjects(Context context)
    {
        // A one-element list holding the item, even when the item is null.
        return Collections.singletonList(getItem());
    }

}
