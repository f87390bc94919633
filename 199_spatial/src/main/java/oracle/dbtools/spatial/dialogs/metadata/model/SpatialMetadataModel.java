/*
 * Holds the dialog state for one table: its spatial columns, the chosen column, and that column's
 * SRID, index name and dimension list, all loaded and saved through ProcessSQL. setDBObject must
 * come before setInitialModelData. setInitialModelData fills everything and must run before the
 * column accessors, because spatialcols stays null until then. setModelDataForColumn reloads the
 * SRID, index and dimensions when another column is chosen. applyModelData writes the current
 * column's dimensions and SRID back.
 */
package oracle.dbtools.spatial.dialogs.metadata.model;

import java.util.Vector;

import oracle.dbtools.raptor.utils.DBObject;

public class SpatialMetadataModel {
    private String tableName;
    private String spatialIndex; 
    private String spatialRefID = "";
    private Vector spatialcols = null;
    /**
     * This is the live list that getDimensionList hands out; edits made through it are what
     * applyModelData writes.
     */
    private Vector<SpatialDimension> dimList = new Vector<SpatialDimension>();
    private DBObject dbObject;
    private ProcessSQL processSql = null;
    private String spatialcol = null;
    /**
     * When true, setInitialModelData keeps the column set through setCurrrentColumn instead of
     * picking the first spatial column.
     */
    private boolean isColumnSelected;

    public SpatialMetadataModel() {
        processSql = new ProcessSQL();
    }

    public void setDBObject(DBObject dbObject) {
        this.dbObject = dbObject;
    }

    public void setIsColumnSelected(boolean selected) {
        isColumnSelected = selected;
    }

    public boolean getIsColumnSelected() {
        return isColumnSelected;
    }

    public void setCurrrentColumn(String currentColumn) {
        spatialcol = currentColumn;
    }

    public String getCurrentColumn() {
        return spatialcol;
    }

    public Vector getDimensionList() {
        return dimList;
    }

    public int getDimensionSize() {
        return dimList.size();
    }

    public void removeDimension(int index) {
        dimList.remove(index);
    }

    public void addDimension(SpatialDimension dim) {
        dimList.add(dim);
    }

    /**
     * Returns true when the current column is among the loaded spatial columns. A null current
     * column never matches, because equals is called on the list entry.
     */
    public boolean isSingleColumnSpatial() {
        for (int index = 0; index < getSpatialColumnSize(); index++) {
            String columnName = getCurrentColumn();
            String modelColumn = getSpatialColumn(index);
            if (modelColumn.equals(columnName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the old dimensions first, so a reload does not append to them. With no spatial
     * columns, getFirstColumn gives null, and the SRID and index are then stored as "".
     */
    public void setInitialModelData() {
        Object srid = null;
        String spatialSRID = "";
        String spatialIndex = "";
        Vector spatialDimensions = null;

        dimList.clear();
        spatialcols = null;

        setTableName(dbObject.getObjectName());
        setSpatialColumns(processSql.getSpatialColumns(dbObject));

        if (!isColumnSelected) {
            spatialcol = getFirstColumn();
        }
        if (spatialcol != null) {
            spatialSRID = processSql.getSpatialSRID(dbObject, spatialcol);
            spatialIndex = processSql.getSpatialIndex(dbObject, spatialcol);
        }
        setSpatialRefID(spatialSRID);
        setSpatialIndex(spatialIndex);
        if (spatialcol != null) {
            spatialDimensions = 
                    processSql.getSpatialDimensions(dbObject, spatialcol);
            for (int i = 0; i < spatialDimensions.size(); i++) {
                addDimension((SpatialDimension)spatialDimensions.elementAt(i));
            }
        }
    }

    public void applyModelData() {
        
        // The old row is deleted before the new one is inserted. Each call logs its own failure,
        // so the insert still runs if the delete failed.
        processSql.deleteSpatialMetadata(dbObject, spatialcol);
        processSql.insertSpatialMetadata(dbObject, spatialcol, dimList, 
                                         spatialRefID);
    }

    public void setModelDataForColumn(String selectedColumn) {
        Vector dimensions = null;

        dimList.clear();

        spatialcol = selectedColumn;
        // The SRID and index are looked up even for a null column; only the dimension load is
        // skipped in that case.
        setSpatialRefID(processSql.getSpatialSRID(dbObject, spatialcol));
        setSpatialIndex(processSql.getSpatialIndex(dbObject, spatialcol));
        if (selectedColumn != null) {
            dimensions = processSql.getSpatialDimensions(dbObject, selectedColumn);
            for (int i = 0; i < dimensions.size(); i++) {
                addDimension((SpatialDimension)dimensions.elementAt(i));
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSpatialIndex() {
        return spatialIndex;
    }

    public void setSpatialIndex(String spatialIndex) {
        this.spatialIndex = spatialIndex;
    }

    public String getSpatialRefID() {
        return spatialRefID.toString();
    }

    public void setSpatialRefID(String spatialRefID) {
       // Null is mapped to "" so that insertSpatialMetadata can read its length.
       if (spatialRefID == null) this.spatialRefID = "";
       else this.spatialRefID = spatialRefID;
    }

    public String getFirstColumn() {
        return getSpatialColumn(0);
    }

    public Vector getSpatialColumns() {
        return spatialcols;
    }

    /**
     * An out-of-range index gives null rather than an exception; index 0 on an empty list is how
     * getFirstColumn reports that there are no spatial columns.
     */
    public String getSpatialColumn(int index) {
        if (spatialcols.size() > index) {
            return (String)spatialcols.elementAt(index);
        }
        return null;
    }

    public int getSpatialColumnSize() {
        return spatialcols.size();
    }

    public void setSpatialColumns(Vector spatialcols) {
        this.spatialcols = spatialcols;
    }
}
