/*
 * Writable map data object whose ObservableMap value sits in a JavaFX MapProperty and is
 * replaceable through setValue.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.MapProperty;
import javafx.collections.ObservableMap;

public interface VarGenericMapDataObject<K, V> extends VarDataObject<ObservableMap<K, V>>, GenericMapDataObject<K, V>
{
    public MapProperty<K, V> valueProperty();
    
    public void setValue(ObservableMap<K, V> value);
}
