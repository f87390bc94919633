/*
 * Connects a single numeric data object to a Gauge control. When the context opens, the gauge
 * linked to this monitor has its value property bound to the item's value, and when the context
 * closes that binding is removed. The same item is reported as the monitor's only data object, and
 * the monitor binds to Gauge instances. The item must be set before the context opens, because
 * onOpen reads its value property without a null check.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.control.Gauge;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 * <pre>
 * {@code
 * 
 * <GaugeMonitor>
 *   <item>
 *     <DataItem property="pieces" format="%2.1f"/>
 *   </item>
 * </GaugeMonitor>
 * }
 * </pre>
 */
@DefaultProperty("item")
public class GaugeMonitor implements Monitor {

    protected class Listener implements InstanceListener {

        /* (non-Javadoc)
         * @see oracle.dbtools.raptor.metrics.panel.InstanceListener#onOpen(oracle.dbtools.raptor.metrics.panel.Context)
         */
        @Override
        public void onOpen(Context context) {
            Gauge gauge = context.getLinkedTarget(Gauge.class, GaugeMonitor.this);
            // With no linked gauge nothing is bound; onClose handles the same case.
            if (gauge != null) {
                // This is a one-way binding: the gauge value follows the item, and setting the
                // gauge value directly while it is bound fails.
                gauge.valueProperty().bind(getItem().valueProperty());
            }
        }

        /* (non-Javadoc)
         * @see oracle.dbtools.raptor.metrics.panel.InstanceListener#onClose(oracle.dbtools.raptor.metrics.panel.Context)
         */
        @Override
        public void onClose(Context context) {
            Gauge gauge = context.getLinkedTarget(Gauge.class, GaugeMonitor.this);
            if (gauge != null) {
                // Frees the gauge value so that it no longer follows the item and can be set
                // again.
                gauge.valueProperty().unbind();
            }
        }
    }
    
    public GaugeMonitor() {
        init(new Listener());
    }

    /* ---------- > itemProperty: ObjectProperty < NumberDataObject > ---------- */

    /**
     * The item property.
     */
    private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<NumberDataObject>(this,"item");

    /**
     * Gets the gauge item.
     */
    public NumberDataObject getItem() {
        return itemProperty.get();
    }

    /**
     * Sets the gauge item.
     */
    public void setItem(NumberDataObject item) {
        itemProperty.set(item);
    }

    /**
     * The item property.
     */
    public ObjectProperty<NumberDataObject> itemProperty() {
        return itemProperty;
    }

    /* ---------- < itemProperty: ObjectProperty < NumberDataObject > ---------- */

    @Override
    public Class<?> getBindToClass() {
        return Gauge.class;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.facet.Monitor#getDataObjects(oracle.dbtools.raptor.metrics.panel.Context)
     */
    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        // An immutable one-element list; it holds null if no item has been set.
        return Collections.singletonList(getItem());
    }
}
