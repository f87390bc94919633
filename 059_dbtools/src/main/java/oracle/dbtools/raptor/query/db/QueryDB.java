/*
 * Keeps QueryItem objects in memory, in one shared instance that getDatabase creates on first use.
 * A map from primary key to item holds every stored item, and a second map records which primary
 * key was last stored with each checksum. All access to the maps and to the key counter SEQ goes
 * through LOCK. Keys come from SEQ, either when put stores an item that has no key or through
 * getNextSeq, so both draw on the same counter.
 */
package oracle.dbtools.raptor.query.db;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The memory only database for Query and QueryItem objects.
 *
 */
public class QueryDB {

    /**
     * Created lazily by the synchronized getDatabase, so concurrent first calls still get a single
     * instance.
     */
    private static QueryDB INSTANCE = null;

    private Object LOCK = new Object();
    /**
     * The next key to hand out. It starts at 0, so the first keyless item that put stores gets key
     * 0 and SEQ becomes 1.
     */
    private long SEQ = 0;

    private HashMap<String, Long> QI_CHECKSUM_CACHE = new HashMap<String, Long>();
    private HashMap<Long, QueryItem> QI_CACHE = new HashMap<Long, QueryItem>();


    public synchronized static QueryDB getDatabase() {

        if (null == INSTANCE) {
            INSTANCE = new QueryDB();
        }
        return INSTANCE;
    }


    private QueryDB() {

    }


    /**
     * The new item gets its key by passing through put.
     */
    public QueryItem getNewQueryItem() {

        QueryItem item = new QueryItem();
        put(item);
        return item;
    }


    public QueryItem get(long pk) {

        synchronized (LOCK) {
            QueryItem item = QI_CACHE.get(pk);
            return item;
        }
    }


    /**
     * An item that already has a key keeps it and replaces any item stored under that key. If two
     * items share a checksum, the checksum then maps to the key of the one stored later.
     */
    public void put (QueryItem item) {
        synchronized (LOCK) {
            if (null == item.getPk()) {
                item.setPk(SEQ++);
            }
            QI_CACHE.put (item.getPk(), item);
            if (null != item.getChecksum()) {
                QI_CHECKSUM_CACHE.put (item.getChecksum(), item.getPk());
            }
        }
    }


    /**
     * Returns how many items were removed, counted before the maps are cleared.
     */
    public long truncate() {

        long count = 0;

        synchronized (LOCK) {
            count = QI_CACHE.size();
            // The item map and its checksums are cleared; SEQ is not reset.
            QI_CACHE.clear();
            QI_CHECKSUM_CACHE.clear();
        }

        return count;
    }


    public long getRowCount() {
        synchronized (LOCK) {
            return QI_CACHE.size();
        }
    }


    /**
     * Scans every stored item in map order and returns the first whose getId equals id. A null id
     * returns null without taking the lock.
     */
    public QueryItem findSharedQuery (String id) {

        QueryItem result = null;

        if (null != id) {
            synchronized (LOCK) {
                for (Iterator<QueryItem> it = QI_CACHE.values().iterator(); it.hasNext();) {
                    QueryItem cur = it.next();

                    if (id.equals(cur.getId())) {
                        result = cur;
                        break;
                    }
                }
            }
        }

        return result;
    }


    public boolean containsChecksum (String checksum) {
        synchronized (LOCK) {
            return QI_CHECKSUM_CACHE.containsKey(checksum);
        }
    }


    /**
     * Synchronizes on LOCK as well, so it excludes a concurrent put.
     */
    public synchronized long getNextSeq() {

        synchronized (LOCK) {
            return SEQ++;
        }
    }


}
