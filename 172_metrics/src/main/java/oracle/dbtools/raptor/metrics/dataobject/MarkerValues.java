/*
 * Name-to-value lookup that Frame uses to resolve marker parameters. It is filled once by a
 * constructor and then only read.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class MarkerValues {
	
	private final Map<String, Object> valueMap = new HashMap<String, Object>();
	
	public MarkerValues() {
	}
	
	/**
	 * Copies the entries into its own map, so later changes to the given map are not seen.
	 */
	public MarkerValues(Map<String, Object> map) {
		valueMap.putAll(map);
	}
	
	/**
	 * Copies each named row cell whose property is non-null and holds a non-null value, read as
	 * Comparable. Null cells are left out, so get returns null for them.
	 */
	public MarkerValues(DXRow row) {
		for (String name: row.getNames()) {
			@SuppressWarnings("rawtypes")
			final ObjectProperty property = row.get(name, Comparable.class);
			if (property != null && property.get() != null)
				valueMap.put(name, property.get());
		}
	}

	public Collection<String> getNames() {
		return valueMap.keySet();
	}
	
	public Object get(String name) {
		return valueMap.get(name);
	}
}
