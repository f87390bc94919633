/*
 * Holds a settable observable map in a MapProperty that starts by wrapping an empty hash-based
 * map, so entries have no fixed order.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.MapProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.panel.VarGenericMapDataObject;

/**
 *
 * <P>
 * VarGenericMap is a VarGenericMapDataObject
 */
@SuppressWarnings("exports")
public class VarGenericMap<K,V> extends AbstractVarDataObject<ObservableMap<K,V>> implements VarGenericMapDataObject<K, V> {
	public VarGenericMap() { init(); }
	
	private final MapProperty<K,V> valueProperty;
	
	{
		valueProperty = new SimpleMapProperty<K,V>(FXCollections.observableHashMap());
	}

    @Override
    public void setValue(ObservableMap<K,V> map) {
    	// Replaces the wrapped map itself rather than copying its entries, so later changes to the
    	// passed map are seen through the property.
    	valueProperty.set(map);
    }
    
    @Override
    public ObservableMap<K,V> getValue() {
    	return valueProperty.get();
    }

    @Override
    public MapProperty<K,V> valueProperty() {
    	return valueProperty;
    }
}
