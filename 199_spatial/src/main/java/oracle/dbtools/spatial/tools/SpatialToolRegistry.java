/*
 * Keeps a static table of spatial tools keyed by their lower-cased type, filled at class load with
 * seven tools and kept in registration order. All methods synchronize on the class, and lookups
 * lower-case the given type, so getTool("Zoom_In") finds the tool registered as ZOOM_IN.
 */
package oracle.dbtools.spatial.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpatialToolRegistry {
	private static Map<String, ISpatialTool> tool_registry = new LinkedHashMap<String, ISpatialTool>();
	static
	{
		registerSpatialTool(new SpatialNewTool());
		registerSpatialTool(new SpatialZoomIn());
		registerSpatialTool(new SpatialZoomOut());
		registerSpatialTool(new SpatialZoomFit());
		registerSpatialTool(new SpatialZoomMarquee());
		registerSpatialTool(new SpatialAddGeomQuery());
		registerSpatialTool(new SpatialDeleteGeomQuery());
	}
	/**
	 * A second tool with the same type, in any letter case, replaces the first; a null type fails
	 * on toLowerCase.
	 */
	public static synchronized void registerSpatialTool(ISpatialTool spatialTool) {
		tool_registry.put(spatialTool.getType().toLowerCase(), spatialTool);
	}

	public static synchronized void unregisterSpatialTool(ISpatialTool spatialTool) {
		tool_registry.remove(spatialTool.getType().toLowerCase());
	}

	public static synchronized ISpatialTool getTool(String type) {
		return tool_registry.get(type.toLowerCase());
	}
	
	public static synchronized List<String> getTypes() {
		List<String>types = new ArrayList<String>();		
		types.addAll(tool_registry.keySet());
		return types;
	}

	/**
	 * Copies the keys before looping; getTool re-enters the class lock, which Java allows for the
	 * same thread.
	 */
	public static synchronized List<String> getTypes(int group) {
		List<String>types = new ArrayList<String>();		
		types.addAll(tool_registry.keySet());
		List<String>result = new ArrayList<String>();	
		for (String type:types) {
			ISpatialTool tool = getTool(type);
			if (tool.getGroup() == group) {
				result.add(type);				
			}
		}
		return result;
	}

	
}
