package oracle.dbtools.spatial.mapviewer;

import java.util.Arrays;
import java.util.Vector;

/**
 * Stores <code>MapGeometry</code> records related to query/layer information for the map.
 * 
 */
public class MapGeometryCache {

  MapGeometry[] mc = null;
  
  /**
   * The singleton pattern ensures there is one and only one instance of this class.
   * Instantiate via getInstance()
   */
  private static MapGeometryCache mapCache = null;

  private MapGeometryCache() {
  }

  public static MapGeometryCache getInstance() {
    // Created on the first call; every later call returns that same instance.
    if (mapCache == null) {
      mapCache = new MapGeometryCache();
    }
    return mapCache;
  }
  
  /** Update map query cache information. */
  public void setMapCache(MapGeometry[] mapCache) {
    // Keeps the array reference itself, so later changes to the caller's array show up here.
    this.mc = mapCache;
  }
  
  /** Returns current map query cache information. */
  public MapGeometry[] getMapCache() {
    return this.mc;
  }

  /** Retrieves the LOWEST (visible) layer, i.e. the highest layer number in the current map data; -1 if none. */
  public int getLowestVisibleLayer() {
    
    Vector v = new Vector();
    
    MapGeometry[] geometries = this.getMapCache();
    
    // No layers?
    if (geometries == null || geometries.length == 0) {
      return -1;
    }
    
    for (int i = 0; i < geometries.length; i++) {
      v.add(new Integer(geometries[i].getLayerNumber()));
    }
    
    Integer[] layerNumbers = new Integer[v.size()];
    v.copyInto(layerNumbers);
    // Ascending sort puts the largest number last; e.g. layers {2, 0, 5} give 5.
    Arrays.sort(layerNumbers);
    return layerNumbers[layerNumbers.length -1];
  }
}
