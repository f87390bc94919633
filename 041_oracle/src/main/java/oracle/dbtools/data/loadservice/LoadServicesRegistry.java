package oracle.dbtools.data.loadservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class holds the currently registered Load Services.
 * Load Services need to be registered before they can be used.
 * They should be unregistered before they are to be removed from
 * the framework.
 * 
 *
 */
public class LoadServicesRegistry {
	/**
	 * Keys are lower-cased service types, so lookups ignore case; the map stores classes and every
	 * getService returns a new instance.
	 */
	private static Map<String, Class<? extends LoadService>>	s_registry	      = new HashMap<String, Class<? extends LoadService>>();
	
	static {
		// The JDBC batch service is always registered when this class loads.
		registerService(new LoadServiceJdbcBatch());
	}
	
	
	/**
	 * Registers a load service with the framework
	 * Once registered it can be used to load data
	 * @param service
	 */
	public synchronized static void registerService(LoadService service) {
		s_registry.put(service.getType().toLowerCase(), service.getClass());
	}
	
	/**
	 * Unregisters a previously registered Load Service.
	 * @param service
	 */
	public synchronized static void unregisterService(LoadService service) {
		s_registry.remove(service.getType().toLowerCase());
	}
	
	/**
	 * Gets the Load Service that matches the requested type
	 * @param type
	 * @return
	 */
	public synchronized static LoadService getService(String type) {
		try {
			// An unknown type makes get return null, and then null is returned.
			Class<? extends LoadService> c = s_registry.get(type.toLowerCase());
			return c == null ? null : c.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			Logger.getLogger(LoadServicesRegistry.class.getName()).log(Level.SEVERE, "Unable to instantiate the Data Reader");
			return null;
		}
	}

	/**
	 * Gets the list of currently registered Load Service types
	 * @return
	 */
	public synchronized static List<String> getTypes() {
		List<String> l = new ArrayList<String>();
		l.addAll(s_registry.keySet());
		return l;
	}
	
	/**
	 * Checks if a given load service is registered
	 * @param type
	 * @return
	 */
	public static boolean isServiceRegistered(String type) {
		// Not synchronized, unlike the other methods, so it may read the map while it is being
		// changed.
		if(s_registry.get(type.toLowerCase()) != null) {
			return true;
		} else {
			return false;
		}
	}
	
}
