/*
 * Stores arrays of foreign-key column descriptors in a map keyed by the signature from
 * CGCTableColsTableModel.genFKString. An array whose signature matches an existing entry replaces
 * it, and get returns null for an unknown signature.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.util.Collection;
import java.util.HashMap;

class AllFKCols {
 

	HashMap _map = null; 
	
	AllFKCols() {
		_map = new HashMap();
	}
	
	Collection values() { return _map.values(); }
	
	void clear() { _map.clear(); }
	
	void add(CGCFKCol[] newFKCols){
		_map.put(generateSignature(newFKCols),newFKCols);
	}

	CGCFKCol[] get(String key){
			return (CGCFKCol[])_map.get(key);
		}
	
	String generateSignature(CGCFKCol[] pkCols) {return CGCTableColsTableModel.genFKString(pkCols);}

}
