/*
 * Keeps a process-wide, synchronized map from lower-cased tool type to tool. The map is filled at
 * class load with the default cart tools and stays open to further registration. Lookups
 * lower-case their argument, so "SAVE_AS" and "save_as" find the same tool, and getTypes(int)
 * filters the keys by each tool's group.
 */
package oracle.dbtools.dbcart.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of cart tools, keyed by their lower-case type.
 */
public class DbCartToolRegistry {
	/**
	 * LinkedHashMap keeps registration order, which is the order getTypes returns; registering a
	 * type again replaces its tool but keeps the type's original position.
	 */
	private static Map<String, IDbCartTool> s_registry = new LinkedHashMap<String, IDbCartTool>();
	static {
		// these are registered by default
		DbCartToolRegistry.registerCartTool(new DbCartNewTool());
		DbCartToolRegistry.registerCartTool(new DbCartOpenTool());
		DbCartToolRegistry.registerCartTool(new DbCartSaveTool());
		DbCartToolRegistry.registerCartTool(new DbCartSaveAsTool());
		DbCartToolRegistry.registerCartTool(new DbCartSaveAllTool());
		DbCartToolRegistry.registerCartTool(new DbCartRefreshTool());
		DbCartToolRegistry.registerCartTool(new DbCartNavLeftTool());
		DbCartToolRegistry.registerCartTool(new DbCartNavRightTool());
		DbCartToolRegistry.registerCartTool(new DbCartDeployCloudTool());
		DbCartToolRegistry.registerCartTool(new DbCartExportTool());
		DbCartToolRegistry.registerCartTool(new DbCartDiffTool());
		DbCartToolRegistry.registerCartTool(new DbCartCopyTool());
	}

	public static synchronized void registerCartTool(IDbCartTool tool) {
		s_registry.put(tool.getType().toLowerCase(), tool);
	}

	public static synchronized void unregisterCartTool(IDbCartTool tool) {
		s_registry.remove(tool.getType().toLowerCase());
	}

	/**
	 * raptorTool must not be null, since it is lower-cased before lookup; an unknown type returns
	 * null.
	 */
	public static synchronized IDbCartTool getTool(String raptorTool) {
		return s_registry.get(raptorTool.toLowerCase());
	}

	public static synchronized List<String> getTypes() {
		List<String> keys = new ArrayList<String>();
		keys.addAll(s_registry.keySet());
		return keys;
	}

	public static synchronized List<String> getTypes(int group) {
		List<String> keys = new ArrayList<String>();
		keys.addAll(s_registry.keySet());
		List<String> list = new ArrayList<String>();
		for (String key : keys) {
			IDbCartTool tool = getTool(key);
			if (tool.getGroup() == group) {
				list.add(key);
			}
		}
		return list;
	}

}
