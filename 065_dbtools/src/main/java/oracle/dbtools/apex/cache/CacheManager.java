/*
 * Keeps a process-wide map from lookup keys to cached response files and their headers. add fills
 * the map, and getFile, getResponseHeaders and getCacheInfo read it. setup registers a listener
 * that calls init and then initCache on each configuration change. initCache compiles the
 * procedure-name patterns, picks an expiry-based or LRU map, reloads the persisted map on first
 * use and keeps only entries whose procedure still matches. The map and pattern list are static,
 * LOCK guards creating and clearing the map, close saves it through CacheFile, and
 * updateCacheSettings and cleanupCacheFiles delete cached files from disk.
 */
package oracle.dbtools.apex.cache;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.apex.Header;
import oracle.dbtools.apex.admin.AdminConstants;
import oracle.dbtools.apex.admin.AdminManager;
import oracle.dbtools.apex.security.Security;
import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.conf.Configuration;

public class CacheManager implements Closeable {

	/**
	 * Guards lazy creation of CACHE_MAP in add and its clearing in updateCacheSettings; put and
	 * get run without it.
	 */
	private static final Object   LOCK = new Object();
	/**
	 * Fraction of the heap that must be free for add to keep storing entries; see checkMemory.
	 */
	private static final float    THRESHOLD     = 0.25f;  // 25% 
	private static final long     MEGABYTE      = 1024L * 1024L;
	/**
	 * Millisecond spans used to turn the configured expiration count into _expire.
	 */
	private static final long     DAY           = 86400000L;
	private static final long     HOUR          = 3600000L;
	private static final long     MINUTE        = 60000L;
	private static final long     DEFAULT_EXPIRATION = 7 * DAY;
	private static final int      DEFAULT_MAX_ENTRIES = 100;
	/**
	 * Values of _cacheType: an expiry-based ConcurrentHashMap versus a size-bounded FileCache.
	 */
	private static final int      CACHE_TYPE_EXPIRE = 1;
	private static final int      CACHE_TYPE_LRU = 2;
	private long                  _expire = DEFAULT_EXPIRATION;
	private int                   _maxEntries = DEFAULT_MAX_ENTRIES;
	private int                   _cacheType  = CACHE_TYPE_LRU; // default = LRU (Least Recently Used - cache algorithm)

	private static CacheManager         _cacheManager = null;
	/**
	 * Null until add or initCache creates it, and again after close or after caching is disabled,
	 * so every reader checks for null first. Its concrete type follows _cacheType at the moment it
	 * is built.
	 */
	private static Map<String, CacheInfo> CACHE_MAP = null;
	/**
	 * Regular expressions built from the configured procedure names; the list is replaced whole
	 * rather than edited, and volatile makes each new list visible to other threads.
	 */
	private static volatile ArrayList<String>    _procedureNameList = null;
	private boolean               _isMemoryLow      = false;
	private boolean               _isCachingEnabled = false;
	
	// Settings last supplied by the configuration.
	private String				   _userProcNameList;
	private String                 _userCacheType;
	private int                    _userMaxEntries;
	private long                   _userExpire;
	private String                 _userDuration;
	private String                 _userCacheDir;
	
	
	/**
	 * Lazily creates the shared instance. The null check is synchronized, so only one instance
	 * is ever constructed.
	 */
	public static synchronized CacheManager getInstance() {
		  if (_cacheManager == null) {
			  _cacheManager = new CacheManager();
		  }
		  return _cacheManager; 
	}
	
	/**
	 * Returns null when there is no map, the map is empty or the key is absent; otherwise returns
	 * the stored entry.
	 */
	public  CacheInfo getCacheInfo(String key) {
		if (CACHE_MAP == null || CACHE_MAP.isEmpty() || CACHE_MAP.containsKey(key) == false) {
			return null;
		
		}
		CacheInfo cache = CACHE_MAP.get(key);
		return cache;
	}
	
	/**
	 * Null for a missing map or key, else the entry's file; getResponseHeaders follows the same
	 * pattern for headers.
	 */
	public File getFile(String key) {
		if (CACHE_MAP == null || CACHE_MAP.isEmpty() || CACHE_MAP.containsKey(key) == false) {
			return null;
		}
		
		CacheInfo cache = CACHE_MAP.get(key);
		if (cache == null) {
			return null;
		}
		return cache.getFile();
	}
	
	public ArrayList<Header> getResponseHeaders(String key) {
		if (CACHE_MAP == null || CACHE_MAP.isEmpty() || CACHE_MAP.containsKey(key) == false) {
			return null;
		}
		
		CacheInfo cache = CACHE_MAP.get(key);
		if (cache == null) {
			return null;
		}
		return cache.getHeaders();
	}
	
	
	/**
	 * A null key or file is ignored. The map's type is fixed by the _cacheType from the last
	 * initCache, so a later type change only takes effect when initCache rebuilds the map. An
	 * entry under the same key is replaced.
	 */
	public void add(String key, File file, ArrayList<Header> respHeaders, String procedureName) {
		if (key == null || file == null ) {
			return;
		}
		synchronized(LOCK) {
		if (CACHE_MAP == null) { // only the first time 
			if (_cacheType == CACHE_TYPE_EXPIRE) {
				CACHE_MAP = new ConcurrentHashMap<String, CacheInfo>();
			}
			else {
				CACHE_MAP = Collections.synchronizedMap(new FileCache(_maxEntries));
			}
		}
		}
		// Runs before the put, so the low-memory flag reflects the size before this entry; while
		// it is set the entry is dropped.
		checkMemory();	
		if (isLowMemory() == false) {
				CacheInfo cache = new CacheInfo(key, file, respHeaders, procedureName);
				CACHE_MAP.put(key, cache);
		}
	}
	
	/**
	 * Reports a hit only when patterns exist and the map holds the key; with no patterns
	 * configured every lookup misses, even if old entries remain.
	 */
	public boolean isKeyFound(String key) {
		if (_procedureNameList == null || _procedureNameList.isEmpty() ||
			CACHE_MAP == null || CACHE_MAP.isEmpty() || CACHE_MAP.containsKey(key) == false) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Rebuilds the cache settings whenever the global configuration changes; removals are ignored.
	 */
	private static final ConfigurationEventListener ON_CONFIG_CHANGE = new ConfigurationEventListener() {

		@Override
		public void configurationRemoved(String name) {
			// not implemented
		}

		@Override
		public void configurationChanged(String name, oracle.dbtools.common.config.Configuration newConf) {
			CacheManager.getInstance().init(newConf);		
		}
	};
	/**
	 * On configuration change we need to update this configuration - do with an event listener
	 */
	public static void setup(){
		GlobalConfiguration.globalConfiguration().addListener(ON_CONFIG_CHANGE );		
	}
	
	
	/**
	 * Reads a setting, falling back to the default stored in
	 * AdminConstants.PROPERTY_DEFAULTVALUEMAP under the same key.
	 */
	private String get(Configuration config, String key) {
		return config.get(key, AdminConstants.PROPERTY_DEFAULTVALUEMAP.get(key));
	}
	
	
	
	/**
	 * maxEntries and expiration must be numeric, otherwise parseInt or parseLong throws before
	 * initCache runs; the caching flag is already set by then.
	 */
	private void init(Configuration config) {
		_isCachingEnabled           = Boolean.parseBoolean(get(config, "cache.caching"));
		String  procNameList        = get(config, "cache.procedureNameList");
		String  cacheType           = get(config, "cache.type");
		int     maxEntries          = Integer.parseInt(get(config, "cache.maxEntries"));
		long    expire              = Long.parseLong(get(config, "cache.expiration"));
		String  duration            = get(config, "cache.duration");
		String  cacheDir            = get(config, "cache.directory");
		
		initCache(procNameList, cacheType, maxEntries, expire, duration, cacheDir);
	}
	
	/**
	 * Records the raw settings first so updateCacheSettings can fall back to them, then returns
	 * without touching the map when no procedure names are given. Otherwise it derives _expire or
	 * _maxEntries, points CacheFile at the directory and rebuilds CACHE_MAP.
	 */
	private void initCache(String p_procNameList, String p_cacheType, int p_maxEntries, 
			               long p_expire, String p_duration, String p_cacheDir) {
		
		_userProcNameList = p_procNameList;
		_userCacheType    = p_cacheType;
		_userMaxEntries   = p_maxEntries;
		_userExpire       = p_expire;
		_userDuration     = p_duration;
		_userCacheDir     = p_cacheDir;
		
		if (createProcedureNameList(p_procNameList) == false) {
			return;
		}
		_isMemoryLow = false;
		// Any type other than "expire", compared case-insensitively, selects LRU.
		_cacheType = p_cacheType.equalsIgnoreCase("expire")? CACHE_TYPE_EXPIRE : CACHE_TYPE_LRU;
		if (_cacheType == CACHE_TYPE_EXPIRE) {
			// Example: expiration 3 with duration "hours" gives 3 * 3600000 = 10800000 ms; a
			// non-positive count, a missing duration or an unknown unit falls back to seven days.
			if (p_expire > 0 && !NullOrEmpty.nullOrEmpty(p_duration)) {
				if (p_duration.equalsIgnoreCase("days")) {
					_expire = p_expire * DAY;
				}
				else if (p_duration.equalsIgnoreCase("hours")) {
					_expire = p_expire * HOUR;
				}
				else if (p_duration.equalsIgnoreCase("minutes")) {
					_expire = p_expire * MINUTE;
				}
				else {
					_expire = DEFAULT_EXPIRATION;        // default expiration = 7 days
				}
			}
			else {
				_expire = DEFAULT_EXPIRATION;        // default expiration = 7 days
			}
		}
		else {
			// A non-positive limit falls back to 100 entries.
			if (p_maxEntries > 0) {
				_maxEntries = p_maxEntries;
			}
			else {
				_maxEntries = DEFAULT_MAX_ENTRIES;        // default maxEntries = 100 (records)
			}
		}
		
		CacheFile.init(p_cacheDir);
		
		// Load persisted cache map from the disk the first time only.
		Map<String, CacheInfo> tmpMap = CACHE_MAP;
		if (CACHE_MAP == null) {
			tmpMap = CacheFile.reloadCacheMap(false);
		}
		
		CACHE_MAP = validateCache(tmpMap, _cacheType);
	}
	
	
	
	/**
	 * Iterates while holding the map's monitor, which for the Collections.synchronizedMap wrapper
	 * is the lock its own methods use. Removing through the iterator keeps the loop valid.
	 */
	public void removeExpiredItems() {
		CacheInfo cache = null;
		File      f     = null;
		synchronized(CACHE_MAP) {
			Iterator<CacheInfo> it = CACHE_MAP.values().iterator();
			while(it.hasNext()) {
				cache = it.next();
				if (isExpired(cache.getCreatedTime())) {
					f = cache.getFile();
					it.remove();                      // remove from the map and delete the file
					f.delete();
				}
			}
		}
	}

	@Override
	public void close() {
		CacheFile.saveCacheMap(CACHE_MAP);
		CACHE_MAP = null;
	}


	private void setLowMemory(boolean b) {
		_isMemoryLow = b;
	}
	
	private boolean isLowMemory() {
		return _isMemoryLow;
	}
	
	private long getExpireTimeMillis() {
		return _expire;
	} 

	/**
	 * Example: with the 7-day default, an entry created 8 days ago has 691200000 ms elapsed, which
	 * exceeds 604800000 ms, so it is expired; exactly equal is not expired.
	 */
	private boolean isExpired(long createdTime) {
		long elapsedTime = System.currentTimeMillis() - createdTime;
		if (elapsedTime > getExpireTimeMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * Samples the heap only when the map size is a nonzero multiple of 100, such as 100 or 200
	 * entries, so most calls to add return at once.
	 */
	private void checkMemory() {
		if (CACHE_MAP == null || CACHE_MAP.isEmpty() || (CACHE_MAP.size() % 100) != 0) {
			return;
		}

		// One megabyte is held back as headroom. Example: 200 MB free of 1000 MB total gives
		// 199/1000 = 0.199, below 0.25, so adds stop until a later check or initCache clears the
		// flag.
		long freeMem = Runtime.getRuntime().freeMemory() - MEGABYTE;
		long totalMem = Runtime.getRuntime().totalMemory();

		float pctAvailMem = (float)freeMem/totalMem;
		if (pctAvailMem < THRESHOLD) {
			if (isLowMemory() == false) {
				setLowMemory(true);
			}
		}
		else {
			if (isLowMemory()) {
				setLowMemory(false);
			}
		}
	}
	
	
	/**
	 * Returns false only for a null or empty setting. Otherwise it replaces the pattern list,
	 * skipping names that Security.convertToRegEx turns into null or empty, so the result can be
	 * an empty list that matches nothing.
	 */
	private boolean createProcedureNameList(String p_ProcNameList) {
		
		if (p_ProcNameList == null || p_ProcNameList.isEmpty()) {
			return false;
		}
		
		String procNameList[] = Text.commaDelimited(p_ProcNameList);
		
		ArrayList<String> nameList = new ArrayList<String>();
		String regExStr = null;
		for (String s : procNameList) {
			regExStr = Security.convertToRegEx(s);
			if (regExStr == null || regExStr.isEmpty()) {
				continue;
			}
			nameList.add(regExStr);
		}
		_procedureNameList = nameList;
		return true;
	}

	
	/**
	 * A name is valid when it fully matches any stored pattern, because String.matches must match
	 * the whole string.
	 */
	private boolean isValidProcedure(String p_procName) {
		if (_procedureNameList == null || _procedureNameList.isEmpty()) {
			return false;
		}

		boolean found = false;
		for (String s : _procedureNameList) {
			if (p_procName.matches(s) == true) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Loads the map persisted in cacheDir and deletes its files; the loaded map is discarded
	 * afterwards.
	 */
	public void cleanupCacheFiles(String cacheDir) {
		CacheFile.init(cacheDir);
		Map<String, CacheInfo> cacheMap = CacheFile.reloadCacheMap(true);
		
		if (cacheMap == null) return;
		cleanupCacheFiles(cacheMap);
        
	}

	
	/***
	 * Remove all the cache files of the given map from the disk
	 */
	public void cleanupCacheFiles(Map<String, CacheInfo> cacheMap) {
	 
	  // Only deletes files; the map entries are left for the caller to clear or drop.
	  if (cacheMap == null || cacheMap.size() == 0) return;
	  
		CacheInfo cache = null;
		File      f     = null;
		
		synchronized(cacheMap) {		  
		  Iterator<CacheInfo> it = cacheMap.values().iterator();
		  while(it.hasNext()) {
					cache = it.next();
					f = cache.getFile();
					f.delete();                           
		  }
		}
	}
	
	
	/**
	 * Builds a fresh map of the requested type and copies in each entry whose procedure still
	 * matches the current patterns, deleting the files of the rest. An unknown type returns null,
	 * and a null input yields an empty map.
	 */
	public Map<String, CacheInfo> validateCache(Map<String, CacheInfo> p_cachemap, int cacheType) {
		
		Map<String, CacheInfo> cachemap = null;
		if (cacheType == CACHE_TYPE_EXPIRE) {
			cachemap = new ConcurrentHashMap<String, CacheInfo>();
		}
		else if (cacheType == CACHE_TYPE_LRU) {
			cachemap = Collections.synchronizedMap(new FileCache(_maxEntries));
		}
		else {
			return null;     // shouldn't happen
		}
		
		if (p_cachemap == null) {
			return cachemap;
		}
		
		CacheInfo cache = null;
		File      file    = null;
		Iterator<CacheInfo> it = p_cachemap.values().iterator();

		while (it.hasNext()) {
			cache = it.next();
			if (isValidProcedure(cache.getProcedureName()) == true) {
				cachemap.put(cache.getLookupKey(), cache);
			}
			else {
				file = cache.getFile();        // delete file from the disk
				file.delete();
			}
		}

		return cachemap;		
	}
	
	/**
	 * Takes the text after the last slash as the procedure name: for "a/b/proc" it checks "proc",
	 * and a URI with no slash is checked whole.
	 */
	public boolean isCachingAllowed(String uri) {
		String procedureName = uri.substring(uri.lastIndexOf("/")+1);
		if (isValidProcedure(procedureName) == true) {
			return true;
		}
		return false;
	}
	
	public int getCacheSize() {
		if (CACHE_MAP == null ) return 0;
		return CACHE_MAP.size();
	}
	
	public int getMaxEntries() {
		return _maxEntries;
	}
	
	/**
	 * Disabling caching clears the patterns, deletes every cached file and drops the map. When
	 * enabled and none of the core keys are present, only clearCache and directory are applied.
	 * Otherwise clearCache is applied and values are resolved from the request, then the last
	 * configuration, then defaults; a missing procedure list reports an error and returns false.
	 */
	public boolean updateCacheSettings(HashMap<String,String> cacheMap) {
		boolean updated = false;
		if (cacheMap.containsKey("cache.caching")) {  // changes related to caching 
			boolean caching = Boolean.parseBoolean(cacheMap.get("cache.caching"));
			if (caching == false) {
				_procedureNameList = null;
				cleanupCacheFiles(CACHE_MAP);
				CACHE_MAP = null;
			}
			else {
				if (!cacheMap.containsKey("cache.procedureNameList") && !cacheMap.containsKey("cache.maxEntries") &&	!cacheMap.containsKey("cache.duration") && 
					!cacheMap.containsKey("cache.expiration") && !cacheMap.containsKey("cache.type")) {

					// Files are deleted before the map is emptied under LOCK.
					if (cacheMap.containsKey("cache.clearCache") && CACHE_MAP != null) { 
						boolean isClearCache = Boolean.parseBoolean(cacheMap.get("cache.clearCache"));
						if (isClearCache == true) {
							cleanupCacheFiles(CACHE_MAP);
							synchronized(LOCK) {
								CACHE_MAP.clear();
							}
						}
					}

					if (cacheMap.containsKey("cache.directory")) {
						String tmpCacheDir  = cacheMap.get("cache.directory");
						CacheFile.setFileLocation(tmpCacheDir);
						_userCacheDir = tmpCacheDir;
					}

					return true;
				}
				
				if (cacheMap.containsKey("cache.clearCache") && CACHE_MAP != null) {
					boolean isClearCache = Boolean.parseBoolean(cacheMap.get("cache.clearCache"));
					if (isClearCache == true) {
						cleanupCacheFiles(CACHE_MAP);
						synchronized(LOCK) {
							CACHE_MAP.clear();
						}
					}
				}
				
				String tmpProcNameList = cacheMap.containsKey("cache.procedureNameList")? 
						cacheMap.get("cache.procedureNameList") :
							_userProcNameList;
				
				if (tmpProcNameList == null || tmpProcNameList.isEmpty()) {    
					AdminManager.adminErrorMessage("Cannot cache file due to the missing procedure name(s).");
					return false;
				}
				
				String tmpCacheType     = cacheMap.containsKey("cache.type")?
						                  cacheMap.get("cache.type") : _userCacheType;
				if (tmpCacheType == null || tmpCacheType.isEmpty()) {
					tmpCacheType = AdminConstants.PROPERTY_DEFAULTVALUEMAP.get("cache.type");
				}
				
				int     tmpMaxEntries = cacheMap.containsKey("cache.maxEntries")?
						 (Integer.parseInt(cacheMap.get("cache.maxEntries"))) : _userMaxEntries;
				// A zero limit falls back to the configured default only for LRU; the same holds
				// below for a zero expiration with "expire".
				if (tmpMaxEntries == 0 && tmpCacheType.equalsIgnoreCase("lru")) {
					tmpMaxEntries = Integer.parseInt(AdminConstants.PROPERTY_DEFAULTVALUEMAP.get("cache.maxEntries"));
				}
				
				long    tmpExpire =  cacheMap.containsKey("cache.expiration")? 
						 (Integer.parseInt(cacheMap.get("cache.expiration"))) : _userExpire;
				if (tmpExpire == 0 && tmpCacheType.equalsIgnoreCase("expire")) {
					tmpExpire = Integer.parseInt(AdminConstants.PROPERTY_DEFAULTVALUEMAP.get("cache.expiration"));
				}
				
				String  tmpDuration = cacheMap.containsKey("cache.duration")? 
						               cacheMap.get("cache.duration") : _userDuration;
				if (tmpDuration == null || tmpDuration.isEmpty()) {
					tmpDuration = AdminConstants.PROPERTY_DEFAULTVALUEMAP.get("cache.duration");
				}

				String tmpCacheDir = cacheMap.containsKey("cache.directory")?
						             cacheMap.get("cache.directory") : CacheFile.getCacheDirectory();
					                 				
			// Falls back to a "cache" folder under the system temp directory and the configuration
			// mount point.
			if (tmpCacheDir == null || tmpCacheDir.isEmpty()) {
				tmpCacheDir = System.getProperty("java.io.tmpdir") + File.separator +
						ConfigurationFolder.INSTANCE.getMountPoint() + File.separator + "cache";
			}
		}		// caching = true	
    }		// end of caching
		updated = true;
		return updated;
	}

	public boolean isCachingEnabled() {
		return _isCachingEnabled;
	}
		
		
	
}
