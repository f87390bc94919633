/*
 * Holds named parameter values in an observable map and classifies each entry by type the first
 * time names or values are read. A string value beginning with "?" becomes a marker, resolved at
 * read time through a MarkerValues set; a leading backslash escapes that. getValueAsString renders
 * values as text, using toStringRep for AnyVar entries.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public class Frame {

	/**
	 * Returned as is by get, so callers add entries directly; these must be in place before the
	 * first read.
	 */
	private final ObservableMap<String, Object> valueMap = FXCollections.observableHashMap();

	/**
	 * Built lazily by getTypeMap and never rebuilt, so entries added to valueMap later are missing
	 * from getNames and rejected by getValue.
	 */
	private Map<String, Class <?>> typeMap;
	
	/**
	 * Supplies the values of marker entries; it must be set before any marker entry is read.
	 */
	private MarkerValues markerValues;

	public ObservableMap<String, Object> get() {
		return valueMap;
	}
	
	public void setMarkerValues(MarkerValues markerValues) {
		this.markerValues = markerValues;
	}
	
	public Set<String> getNames() {
		return getTypeMap().keySet();
	}
	
	/**
	 * Throws IllegalArgumentException naming the key when the key is unknown, when a marker is
	 * read without MarkerValues, or when a non-marker entry is null. A marker whose name
	 * MarkerValues lacks yields null.
	 */
	public Object getValue(String name) {
		final Class<?> type = getTypeMap().get(name);
		if (type == null)
			throw new IllegalArgumentException(name);
		Object result;
		if (type.equals(Void.class)) {
			if (markerValues == null)
				throw new IllegalArgumentException(name);
			// The stored value is the marker name with its "?" already stripped by getTypeMap; for
			// example "?rate" is looked up as "rate".
			result = markerValues.get((String)valueMap.get(name));
		} else  {
			result = valueMap.get(name);
			if (result == null)
				throw new IllegalArgumentException(name);
		}
		return result;
	}
	
	/**
	 * A null result, which only a missing marker value produces, renders as an empty string.
	 */
	public String getValueAsString(String name) {
		final Object value = getValue(name);
		String result;
		if (value != null) {
			if (value instanceof AnyVar)
				result = ((AnyVar)value).toStringRep();
			else
				result = value.toString();
		} else 
			result = "";
		return result;
	}
	
	/**
	 * Types each entry. For an AnyVar it uses the class of the property value, so an IntegerVar
	 * holding 5 gives Long. Null values get Object.
	 */
	private Map<String, Class <?>> getTypeMap() {
		if (typeMap == null) {
			typeMap = new HashMap<String, Class <?>>();
			for (String key: valueMap.keySet()) {
				Object value = valueMap.get(key);
				Class <?> type = null;
				if (value != null) {
					if (value instanceof AnyVar) {
						final Property<?> valueProperty = ((AnyVar)value).getProperty();
						if (valueProperty != null)
							value = valueProperty.getValue();
						else 
							value = null;
					} else if (value instanceof String) {
						final String stringValue = (String)value;
						// Unescapes by dropping the first character: the text backslash-question-x
						// is stored as "?x" and typed String, so it is not treated as a marker.
						if (stringValue.startsWith("\\\\") || stringValue.startsWith("\\?")) {
							valueMap.put(key, stringValue.substring(1));
						} else if (stringValue.startsWith("?")) {
							type = Void.class;
							valueMap.put(key, stringValue.substring(1));
						} 
					} 
				}
				// A plain null, or an AnyVar whose property or value is null, gets Object. The
				// AnyVar itself stays in the map, so getValue still returns it.
				if (value == null)
					type = Object.class;
				else if (type == null) {
					type = value.getClass();
				}
				typeMap.put(key, type);
			}
		}
		return typeMap;
	}
}
