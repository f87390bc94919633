/*
 * Keeps a two-way string mapping in a pair of insertion-ordered maps, so a lookup or a removal may
 * name either side of a pair.
 */
package oracle.dbtools.rdfgraph.utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class BiDirectionalMap {
	private Map<String, String> key2Val = new LinkedHashMap<String, String>();
	private Map<String, String> val2Key = new LinkedHashMap<String, String>();

	public BiDirectionalMap() {}

	public void clear() {
		key2Val.clear();
		val2Key.clear();
	}
	
	public int size() {
		return key2Val.size();
	}

	public void put(String key, String val) {
		key2Val.put(key, val);
		val2Key.put(val, key);
	}

	/**
	 * Tries the argument as a key first, then as a value; e.g. after put("rr", "X"), get("rr")
	 * gives "X" and get("X") gives "rr".
	 */
	public String get(String key) {
		String val = key2Val.get(key);
		if (val == null)
			val = val2Key.get(key);
		return val;
	}

	public void remove(String key) throws Exception {
		// Key
		String val = key2Val.get(key);
		if (val != null) {
			key2Val.remove(key);
			val2Key.remove(val);
		}
		else {
			val = val2Key.get(key);
			if (val == null) {
				throw new Exception("Key not found");
			}
			key2Val.remove(val);
			val2Key.remove(key);
		}
	}
	
	public Collection<String> getValues() {
		return key2Val.values();
	}
	
}
