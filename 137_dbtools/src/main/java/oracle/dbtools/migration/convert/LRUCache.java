package oracle.dbtools.migration.convert;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most its number of entries, dropping the one least recently used. */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final int m_maxEntries;

    public LRUCache(int maxEntries) {
        super(16, 0.75f, true);
        m_maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > m_maxEntries;
    }
}
