package oracle.dbtools.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most a number of entries: the least recently used one is dropped when another is
 * added.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
  private static final long serialVersionUID = 1L;
  private final int maxEntries;

  public LRUCache(final int maxEntries) {
    super(16, 0.75f, true);
    this.maxEntries = maxEntries;
  }

  @Override
  protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
    return size() > maxEntries;
  }
}
