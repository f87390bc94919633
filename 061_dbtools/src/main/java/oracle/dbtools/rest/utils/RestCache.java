/*
 * Holds, in one shared instance, name-keyed maps of REST modules and privileges fetched through
 * RestDownload. Each map is loaded lazily by its contains method on first use and kept until
 * resetCache drops both. The get methods never load anything, so they return null until the
 * matching contains method has filled the map.
 */
package oracle.dbtools.rest.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.rest.connection.RestDownload;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;

public class RestCache {
	
	private static final RestCache INSTANCE = new RestCache();
	
	/**
	 * Null means not loaded yet; an empty map means a download ran and returned nothing, and it is
	 * not retried until resetCache.
	 */
	private Map<String, RestModule> _moduleMap = null;
	private Map<String, RestPrivilege> _privilegeMap = null;
	
	public static RestCache getInstance() {
		return INSTANCE;
	}
	
	private RestCache() 
	{
	}
	
	public boolean containsModule(String moduleName) {
		if (_moduleMap == null) {
			downloadModules();
		}
		return _moduleMap.containsKey(moduleName);
	}
	
	/**
	 * Returns null for a null name, for a name not present, or while the module map has not been
	 * loaded.
	 */
	public RestModule getModule(String moduleName) {
		
		RestModule module = null;
		if (moduleName != null && _moduleMap != null) {
			module = _moduleMap.get(moduleName);
		}
		return module;
	}	
	
	public boolean containsPrivilege(String privilegeName) {
		if (_privilegeMap == null) {
			downloadPrivileges();
		}
		return _privilegeMap.containsKey(privilegeName);
	}	
	
	public RestPrivilege getPrivilege(String privilegeName) {
		
		RestPrivilege privilege = null;
		if (privilegeName != null && _privilegeMap != null) {
			privilege = _privilegeMap.get(privilegeName);
		}
		return privilege;
	}	
	
	/**
	 * Setting both maps to null makes the next containsModule or containsPrivilege call download
	 * again.
	 */
	public void resetCache() 
	{
		_moduleMap = null;
		_privilegeMap = null;
	}
	
	private void downloadModules() 
	{
		if (_moduleMap == null) {
			_moduleMap = new HashMap<String, RestModule>();
		}
		else {
			_moduleMap.clear();
		}
		
		RestDownload dnldr = new RestDownload();
		List<RestModule> modules = dnldr.downloadModules();		
		
		if (modules != null) {
			for (RestModule module : modules) {
				// Keyed by getName(), so if two modules share a name, only the later one in the
				// list stays.
				_moduleMap.put(module.getName(), module);
			}
		}
	}
	
	private void downloadPrivileges() 
	{
		if (_privilegeMap == null) {
			_privilegeMap = new HashMap<String, RestPrivilege>();
		}
		else {
			_privilegeMap.clear();
		}
		
		RestDownload dnldr = new RestDownload();
		List<RestPrivilege> privileges = dnldr.downloadPrivileges();
		
		if (privileges != null) {
			for (RestPrivilege privilege : privileges) {
				_privilegeMap.put(privilege.getName(), privilege);
			}
		}
	}	
	
}
