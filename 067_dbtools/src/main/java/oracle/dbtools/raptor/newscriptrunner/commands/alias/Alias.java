/*
 * Holds one named command alias: a description, query texts keyed by integer version, a system
 * flag, a group, a null-defaults flag and a string property map. The constructors chain into
 * bodies that either take a prebuilt version map or store a single query under a parsed version.
 * All of them pass the property map through setMap, which copies it and derives the group and
 * null-defaults fields from it. propsToMap writes those fields back, so map and fields agree only
 * after it is called. A query is chosen either as the lowest version or as the highest version not
 * above a requested one.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Alias {


	/**
	 * Lowest version the String-version constructor accepts as a key; constructors given no
	 * version store their query under it.
	 */
	private static final int MINVERSION = 0;
	private String name = null;
	private String desc = null;
	private HashMap<Integer, String> queries = new HashMap<Integer, String>();
	private boolean _system = false;
	private boolean _nullDefaults = false;
	/**
	 * Kept in step with _group and _nullDefaults by mapToProps and propsToMap; as a
	 * ConcurrentHashMap it takes no null keys or values, so maps passed to the constructors must
	 * hold none.
	 */
	private Map<String, String> _map  = new ConcurrentHashMap<String,String>( new HashMap<String,String>());
	private String _group = null;
	protected static Logger LOGGER = Logger.getLogger(Alias.class.getName());
	
	private static final String NULLDEFAULTS = "nulldefaults";
	private static final String GROUP = "group";
	private static final String ID = "ID";
	private static final String NAME = "name";
  
	public Alias(String aliasName, String query, String description) {
		this(aliasName, query, description, (HashMap<String, String>)null);
	}

	public Alias(String aliasName, String query, String description, HashMap<String, String>map) {
		this(aliasName, query, description, MINVERSION, map);
	}


	public Alias(String aliasName, String query, String description, int version, boolean systemAlias) {
		this(aliasName, query, description, version, systemAlias,
				(HashMap<String, String>)null);
	}
	public Alias(String aliasName, String query, String description, int version, boolean systemAlias, HashMap<String, String>map){
		// The query is stored under the given version.
		this(aliasName, query, description, String.valueOf(version), map);
		// Set after the delegated constructor returns, since that body leaves it false.
		_system = systemAlias;
	}

	public Alias(String aliasName, String query, String description, int version) {
        this(aliasName, query, description, version, (HashMap<String, String>)null);
    }
	
    public Alias(String aliasName, String query, String description, int version, HashMap<String, String>map) {
    		// As above, the query is stored under the given int version.
    		this(aliasName, query, description, String.valueOf(version), map);
	}

    public Alias(String aliasName, String description, HashMap<Integer,String> preBuiltQueries, boolean systemAlias) {
        this(aliasName, description, preBuiltQueries, systemAlias, (HashMap<String, String>)null);
    }
    
    public Alias(String aliasName, String description, HashMap<Integer,String> preBuiltQueries, boolean systemAlias, HashMap<String, String>map) {
    	this.name = aliasName;
    	this.desc = description;
    	// The caller's map is held by reference, so later changes through either reference are
    	// shared.
    	this.queries = preBuiltQueries;
    	this._system = systemAlias;
    	setMap(map);
	}
    
    public Alias(String aliasName, String description, HashMap<Integer,String> preBuiltQueries) {
        this(aliasName, description, preBuiltQueries, (HashMap<String, String>)null);
	}
    
    public Alias(String aliasName, String description, HashMap<Integer,String> preBuiltQueries, HashMap<String, String>map) {
    	this.name = aliasName;
    	this.desc = description;
    	this.queries = preBuiltQueries;
    	setMap(map);
	}
    
    
    public Alias(String aliasName, String query, String description, String version) {
    	this(aliasName, query, description, version, (HashMap<String, String>)null);
    }
    	
    public Alias(String aliasName, String query, String description, String version, HashMap<String, String>map) {	
		this.name = aliasName;
		this.desc = description;
		setMap(map);
		try {
			// A null or negative version stores the query under 8, so "-1" gives key 8 and "3"
			// gives key 3; a non-numeric version throws from parseInt before any put, leaving no
			// query and only a logged warning.
			if (( null != version) &&   (Integer.parseInt(version)>=MINVERSION)) {
				queries.put(Integer.parseInt(version), query);
			} else {
				queries.put(8, query);
			}			
		} catch (NumberFormatException nfe) {
			LOGGER.warning(MessageFormat.format("{0}:{1}", Alias.class.getName(), nfe.getMessage()));
		}
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public HashMap<Integer, String> getQueries() {
		return queries;
	}

	public String getQuery() {
		// Starting at 99 means keys of 99 or more are never chosen; keys {0, 8} return the 0
		// query, and an empty map makes the lookup use key 99.
		int minimum = 99;
		// Get the minimum version query.
		for (Map.Entry<Integer, String> entry : queries.entrySet()) {
		    if (entry.getKey() < minimum) {
		        minimum = entry.getKey();
		    }
		}
		return queries.get(minimum);
	}

	/**
	 * Picks the highest key up to the given version, or the version itself if none is; for
	 * example keys {0, 8} with version "10" or "8" give 8, with "5" give 0.
	 */
	public String getQuery(String version) {
		int closest = Integer.parseInt(version);
		Integer below = null;
		for (Map.Entry<Integer, String> entry : queries.entrySet()) {
		    if ((entry.getKey()<=Integer.parseInt(version)) && (below == null || below<entry.getKey())) {
		    	below = entry.getKey();
		    }
		}
		// When no key is at or below the version, closest stays the version, which then cannot be
		// a key either, so null is returned; a non-numeric version throws NumberFormatException.
		if (below != null) closest = below;
		return queries.get(closest);
	}

	public void setQueries(HashMap<Integer,String> queries) {
		this.queries = queries;
	}

	public void addQuery(int version, String query) {
		queries.put(version, query);
	}
	
	
	public int getVersion() {
		// Same scan as getQuery(), so an empty map reports 99.
		int minimum = 99;
		// Get the minimum version of the stored queries.
		for (Map.Entry<Integer, String> entry : queries.entrySet()) {
			if (entry.getKey() < minimum) {
				minimum = entry.getKey();
			}
		}
		return minimum;
	}

    public boolean isSystem() {
        return _system;
    }
	
    public boolean isNullDefaults() {
        return _nullDefaults;
    }
    
    public void setNullDefaults(boolean nullDefaults) {
        this._nullDefaults = nullDefaults;
    }

    public String getGroup() {
        return _group;
    }
    
    public void setGroup(String group) {
        this._group = group;
    }

    public Map<String, String> getMap() {
        return _map;
    }
    
    /**
     * Clearing first stops entries of an earlier map surviving the copy; mapToProps runs after the
     * copy so the fields reflect the new map.
     */
    private void setMap(Map<String, String> map) {
    		((ConcurrentHashMap) _map).clear();
    		if (null != map) {
    			_map.putAll(map);
    		}
        mapToProps();
    }
    
    public void mapToProps() {
    		if (null != _map) {
			setGroup(_map.get(GROUP));
			String nulldef = _map.get(NULLDEFAULTS);
			// Only the exact lowercase text "true" sets the flag; "TRUE" or a missing key leave it
			// false.
			setNullDefaults(null != nulldef && nulldef.equals("true"));
			// The ID and name keys are removed, so they do not stay in the map as properties.
			_map.remove(ID);
			_map.remove(NAME);
		}
	}
    public void propsToMap() {
    		String group = this.getGroup();
    		boolean nullDef = this.isNullDefaults();
    		String nullString = null;
    		if (nullDef) {
    			nullString = "true";
    		} 
    		// Both keys are removed before the conditional puts, so a null group or a false flag
    		// leaves no stale entry; nulldefaults is only ever written as "true".
    		_map.remove(GROUP);
		_map.remove(NULLDEFAULTS);
    		if (null != group) _map.put(GROUP, group);
    		if (null != nullString) _map.put(NULLDEFAULTS, nullString);
    }
}
