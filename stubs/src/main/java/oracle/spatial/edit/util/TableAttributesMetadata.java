/* Stand-in for the maker's map viewer library (not served by any registry): what a layer knows
   of its table: SRID, spatial column, whether the SRID is geodetic. */
package oracle.spatial.edit.util;

public class TableAttributesMetadata {
    private final String tableName;
    private long srid;
    private String spatialColumn;
    private boolean geodetic;

    public TableAttributesMetadata(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setSRID(long srid) {
        this.srid = srid;
    }

    public long getSRID() {
        return srid;
    }

    public void setSpatialColumn(String spatialColumn) {
        this.spatialColumn = spatialColumn;
    }

    public String getSpatialColumn() {
        return spatialColumn;
    }

    public void setGeodeticSRID(boolean geodetic) {
        this.geodetic = geodetic;
    }

    public boolean isGeodeticSRID() {
        return geodetic;
    }
}
