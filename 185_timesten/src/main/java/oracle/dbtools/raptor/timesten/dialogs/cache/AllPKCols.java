/*
 * Stores arrays of index column descriptors in a map keyed by the signature from
 * CGCTableColsTableModel.genPKString. An array whose signature matches an existing entry replaces
 * it, and get returns null for an unknown signature.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.util.Collection;
import java.util.HashMap;

class AllPKCols {
 

	HashMap _map = null; 
	
	AllPKCols() {
		_map = new HashMap();
	}
	
	Collection values() { return _map.values(); }
	
	void clear() { _map.clear(); }
	
	void add(CGCIndexCol[] newCols){
		_map.put(generateSignature(newCols),newCols);
	}

	CGCIndexCol[] get(String key){
			return (CGCIndexCol[])_map.get(key);
		}
	
	String generateSignature(CGCIndexCol[] pkCols) {return CGCTableColsTableModel.genPKString(pkCols);}

}
