/*
 * A bounded LRU map of cache entries that deletes an entry's local file whenever that entry is
 * evicted, keeping disk contents in step with the map.
 */
package oracle.dbtools.apex.cache;

import java.util.Map;

import oracle.dbtools.common.util.LRUCache;

class FileCache extends LRUCache<String, CacheInfo> {

	private static final long serialVersionUID = 5542205101345740725L;

	public FileCache(int maxEntries) {
		super(maxEntries);
	}
	
	/**
	 * LRUCache decides whether to evict; the file is deleted only when it does.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, CacheInfo> eldest) {
		boolean result = super.removeEldestEntry(eldest);
		if (result) {
			if (eldest.getValue() instanceof CacheInfo) {
				CacheInfo c = eldest.getValue();
				if (c.getFile() != null) {
					c.getFile().delete();   // Delete the local cache file;
				}
			}
		}
		return result;
	}
}
