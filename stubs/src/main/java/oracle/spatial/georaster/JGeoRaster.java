/*
 * Stand-in for the maker's GeoRaster library (not served by any registry): an SDO_GEORASTER object
 * (raster type, spatial extent, raster data table, raster id) written as JSON. Only the members the
 * project calls.
 */
package oracle.spatial.georaster;

import java.sql.SQLException;
import java.sql.Struct;

import oracle.spatial.dep3prt.sdojson.Rsid;
import oracle.spatial.dep3prt.sdojson.SdoGeomJSON;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

public class JGeoRaster {
    private final Object rasterType;
    private final JGeometry spatialExtent;
    private final Object rasterDataTable;
    private final Object rasterID;

    public JGeoRaster(STRUCT georaster) throws SQLException {
        Object[] attributes = georaster.getAttributes();
        rasterType = attributes.length > 0 ? attributes[0] : null;
        spatialExtent = attributes.length > 1 && attributes[1] instanceof Struct ? JGeometry.loadJS((Struct) attributes[1]) : null;
        rasterDataTable = attributes.length > 2 ? attributes[2] : null;
        rasterID = attributes.length > 3 ? attributes[3] : null;
    }

    /**
     * @return {"rasterType":..,"spatialExtent":<SDO JSON>,"rasterDataTable":"..","rasterID":..}
     */
    public String toGeorJson() {
        String extent = spatialExtent == null ? "null" : SdoGeomJSON.toSdoGeomJson(spatialExtent, new Rsid(spatialExtent.getSRID()));
        return "{\"rasterType\":" + (rasterType == null ? "null" : rasterType) + ",\"spatialExtent\":" + extent
                + ",\"rasterDataTable\":" + (rasterDataTable == null ? "null" : "\"" + rasterDataTable.toString().replace("\"", "\\\"") + "\"")
                + ",\"rasterID\":" + (rasterID == null ? "null" : rasterID) + "}";
    }
}
