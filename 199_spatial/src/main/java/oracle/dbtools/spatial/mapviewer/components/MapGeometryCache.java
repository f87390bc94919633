/*
 * Holds an array of map geometries and reports the largest layer number among them, or -1 when no
 * array has been set or the array is empty.
 */
package oracle.dbtools.spatial.mapviewer.components;

import java.util.Arrays;
import java.util.Vector;

public class MapGeometryCache
{
    MapGeometry[] mc = null;

    public void setMapCache(MapGeometry[] mc)
    {
        this.mc = mc;
    }

    public MapGeometry[] getMapCache()
    {
        return mc;
    }

    public int getLowestVisibleLayer()
    {
        // Layer numbers are boxed and sorted only so that the maximum can be read. For layers 2, 0
        // and 5 the result is 5, and duplicate numbers do not change it.
        Vector layerNumList = new Vector();
        MapGeometry[] geoms = getMapCache();
        if (geoms != null && geoms.length != 0) {
            for (int x = 0; x < geoms.length; x++)
                layerNumList.add(new Integer(geoms[x].getLayerNumber()));
            Integer[] layerNums = new Integer[layerNumList.size()];
            layerNumList.copyInto(layerNums);
            Arrays.sort(layerNums);
            //Layer numbers are sorted ascending now so return the last (highest) number
            return layerNums[layerNums.length - 1];
        }
        else
            return -1;
    }
}
