/*
 * Keeps QueryItem objects in memory in one process-wide instance, indexed by a numeric primary key
 * and, when set, by checksum. All access to the two maps and the sequence counter happens under
 * LOCK, and put and getNextSeq draw keys from the same counter.
 */
package oracle.dbtools.raptor.query.db;

import java.util.HashMap;
import java.util.Map;

/**
 * A queryItem "in memory db".
 */
public class QueryDB {
	private static QueryDB INSTANCE;
	public static synchronized QueryDB getDatabase() {
		if (INSTANCE == null) {
			INSTANCE = new QueryDB();
		}
		return INSTANCE;
	}

	private Object LOCK = new Object();
	private long SEQ = 0L;
	//map of checksum and item primary key
	private Map<String,Long> QI_CHECKSUM_CACHE = new HashMap<String,Long>();
	//map of primary key and queryItem
	private Map<Long,QueryItem> QI_CACHE = new HashMap<Long,QueryItem>();

	private QueryDB() {
	}
	
	public QueryItem getNewQueryItem() {
		QueryItem qi = new QueryItem();
		put(qi);
		return qi;
	}
	
	public QueryItem get(long pk) {
		synchronized(LOCK) {
			return QI_CACHE.get(pk);
		}
	}
	
	public void put(QueryItem qi) {
		synchronized(LOCK) {
			if (qi.getPk() == null) {
				// Keys come from SEQ starting at 0; an item that already has a key keeps it and
				// replaces the entry under that key.
				qi.setPk(SEQ++);
			}
			QI_CACHE.put(qi.getPk(), qi);
			if(qi.getChecksum() != null) {
				QI_CHECKSUM_CACHE.put(qi.getChecksum(), qi.getPk());
			}
		}
	}
	
	public long truncate() {
		synchronized(LOCK) {
			int size = QI_CACHE.size();
			// Clears the item map and its checksum entries.
			QI_CACHE.clear();
			QI_CHECKSUM_CACHE.clear();
			// SEQ is not reset, so items put after a truncate get keys continuing from before.
			return size;
		}
	}
	
	public long getRowCount() {
		synchronized(LOCK) {
			return QI_CACHE.size();
		}
	}
	
	public QueryItem findSharedQuery(String shareId) {
		QueryItem qi = null;
		if (shareId != null) {
			synchronized(LOCK) {
				// Linear scan; HashMap order is unspecified, so if two items share an id either
				// may be returned.
				for(QueryItem q : QI_CACHE.values()) {
					if (shareId.equals(q.getId())) {
						qi = q;
						break;
					}
				}
			}
		}
		return qi;
	}
	
	public boolean containsChecksum(String checksum) {
		synchronized(LOCK) {
			return QI_CHECKSUM_CACHE.containsKey(checksum);
		}
	}
	
	public long getNextSeq() {
		synchronized(LOCK) {
			return SEQ++;
		}
	}

}
