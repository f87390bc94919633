/*
 * Drives a BusyIndicator from a boolean data object. When the context opens, the listener finds
 * the indicator linked to this monitor and binds its busy property to the item's value. When the
 * context closes, the same lookup is used to unbind it. getDataObjects reports the item as this
 * monitor's only data object.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.control.BusyIndicator;
import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * <strong>Bind Class:</strong> {@link BusyIndicator} <p>
 * <strong>Binding Type:</strong> Default Property of the bind object (<i>or{@link BusyIndicator#busyProperty bind property}</i>) is bound
 * to the value of {@link #itemProperty() <i>item</i>}.
 */
@DefaultProperty("item") //$NON-NLS-1$
public class BusyMonitor implements Monitor
{
    protected class Listener implements InstanceListener
    {
        @Override
        public void onOpen(Context cxt)
        {
            BusyIndicator bi = cxt.getLinkedTarget(BusyIndicator.class, BusyMonitor.this);
            // Nothing is bound when no indicator is linked. The item must already be set by this
            // point, because its value property is read here.
            if (bi != null)
                bi.busyProperty().bind((ObservableValue)getItem().valueProperty());
        }

        @Override
        public void onClose(Context cxt)
        {
            BusyIndicator bi = cxt.getLinkedTarget(BusyIndicator.class, BusyMonitor.this);
            // Unbinding leaves the busy property at its last bound value.
            if (bi != null)
                bi.busyProperty().unbind();
        }
    }
    
    /**
     * Constructor
     */
    public BusyMonitor()
    {
        init(new Listener());
    }
    
    
    private final ObjectProperty<BooleanDataObject> itemProperty = new SimpleObjectProperty<BooleanDataObject>(this, "item"); //$NON-NLS-1$

    public BooleanDataObject getItem()
    {
        return itemProperty.get();
    }

    /**
     * The mandatory data property.
     */
    public void setItem(BooleanDataObject value)
    {
        itemProperty.set(value);
    }

    public ObjectProperty<BooleanDataObject> itemProperty()
    {
        return itemProperty;
    }

    @Override
    public Class<?> getBindToClass()
    {
        return BusyIndicator.class;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context cxt)
    {
        // If no item has been set, the list holds a single null entry.
        return Collections.<DataObject<?>>singletonList(getItem());
    }
}
