package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 * Monitor used to select templates based on a selector value
 *
 */
public class SelectionMonitor extends AbstractSelectionMonitor
{
    protected class Listener extends AbstractSelectionMonitor.Listener
    {
        // Stop the old key before starting the new one, so only one selection runs at a
        // time.
        private final ChangeListener<String> valueListener = (property, oldValue, newValue) ->
        {
            stop(oldValue);
            start(newValue);
        };

        protected Listener()
        {
        }

        @Override
        public void onStart(Context context, DXListenerList listeners)
        {
            // Start only when the item has a value; a null or empty key starts nothing.
            if (getSelectorItem().availableProperty().get())
            {
                String key = getSelectorItem().valueProperty().get();

                if (key != null && !key.isEmpty())
                {
                    start(key);
                }
            }

            // The listener is added on start and removed again on stop.
            getSelectorItem().valueProperty().addListener(valueListener);
        }

        @Override
        public void onStop(Context context, DXListenerList listeners)
        {
            // Stops whichever key is current when the monitor stops.
            getSelectorItem().valueProperty().removeListener(valueListener);
            stop(getSelectorItem().valueProperty().get());
        }

    }

    /**
     * Create a SelectionMonitor
     */
    public SelectionMonitor()
    {
        init(new Listener());
    }

    private final ObjectProperty<StringDataObject> selectorItemProperty = new SimpleObjectProperty<>(this, "selectorItem");

    /**
     * The item used to determine the source key.
     *
     * @return The data object
     */
    public StringDataObject getSelectorItem()
    {
        return selectorItemProperty.get();
    }

    /**
     * The item used to determine the source key
     *
     * @param selectorItem The selector value to set
     */
    public void setSelectorItem(StringDataObject selectorItem)
    {
        selectorItemProperty.set(selectorItem);
    }

    /**
     * Return the property used to hold the specified selector item
     *
     * @return The selector property.
     */
    public ObjectProperty<StringDataObject> selectorItemProperty()
    {
        return selectorItemProperty;
    }
    
    @Override
    public List<DataObject<?>> getDataObjects(Context context)
    {
        // The selector item is the only data object this monitor needs.
        return Collections.singletonList((DataObject<?>)getSelectorItem());
    }
}
