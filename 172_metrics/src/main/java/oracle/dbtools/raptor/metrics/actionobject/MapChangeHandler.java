/*
 * Forwards each change of an observed map to the inherited action, exposing the change object
 * through a read-only property only for the duration of that call.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.MapChangeListener;

public class MapChangeHandler<K,V> extends AbstractChangeHandler<Map<K,V>> implements MapChangeListener<K,V>
{
     private final ObjectProperty<MapChangeListener.Change<? extends K, ? extends V>> changeObjectProperty = new SimpleObjectProperty<MapChangeListener.Change<? extends K, ? extends V>>(this, "changeObject");
    public MapChangeListener.Change<? extends K, ? extends V> getChangeObject() { return changeObjectProperty.get(); }
    public ReadOnlyObjectProperty<MapChangeListener.Change<? extends K, ? extends V>> changeObjectProperty() { return changeObjectProperty; }

    @Override
    public void onChanged(MapChangeListener.Change<? extends K, ? extends V> change)
    {
        // call action passing details of the change
        this.changeObjectProperty.set(change);
        // The finally block resets the property to null even when the action throws, so no stale
        // change object remains after the notification.
        try
        {
            callAction();
        }
        finally
        {
            this.changeObjectProperty.set(null);
        }
    }
}
