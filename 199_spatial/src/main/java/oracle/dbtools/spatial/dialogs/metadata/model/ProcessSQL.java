/*
 * Reads and rewrites a table column's spatial metadata through named queries that
 * SpatialUtils.getQuery picks for the connection, with owner, table and column names bound as
 * parameters. Every method follows the same pattern: take the connection lock from Connections,
 * get the DBUtil for that connection, run one statement, then close the result set and unlock in
 * finally. If the lock is not granted, nothing runs and the empty default (an empty Vector or "")
 * comes back. Four methods read columns, dimensions, SRID and index name. The write pair deletes
 * the column's metadata row and inserts a new one, with the dimensions spliced into the SQL text
 * as an SDO_DIM_ARRAY literal.
 */
package oracle.dbtools.spatial.dialogs.metadata.model;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.spatial.SpatialUtils;

/**
 * Holds no fields, so one instance can serve any number of objects; everything it needs comes in
 * through the DBObject and column arguments.
 */
public class ProcessSQL {
    public ProcessSQL() {
    }


    /**
     * Returns the spatial column names of the object's table in result-set order, taken from
     * COLUMN_NAME of each row of the spatialcols query. A SQLException is logged, and any names
     * read before it are still returned, so the caller may get a partial list instead of an
     * exception.
     */
    public Vector getSpatialColumns(DBObject dbObject) {
        Vector columns = new Vector();
        ResultSet resultSet = null;    
        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        String elementName = dbObject.getObjectName(); 
        String schemaName = dbObject.getSchemaName(); 
        
        Connections connections = Connections.getInstance();
        // lock returns false when the connection cannot be taken; the query is then skipped and
        // the empty Vector is returned. Every successful lock is paired with the unlock in
        // finally.
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                // Lookups turn DBUtil error raising off, while the write methods below turn it on,
                // so each method sets it for itself before running its statement.
                dbUtil.setRaiseError(false);

                String query = SpatialUtils.getQuery("spatialcols", connection);       

                params.put("OWNER_NAME",schemaName );
                params.put("TABLE_NAME",elementName );
                resultSet = dbUtil.executeOracleQuery(query, params);

                // A null result set is handled like an empty one.
                if (resultSet != null){
                    while (resultSet.next()) {
                        columns.add(resultSet.getString("COLUMN_NAME"));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(resultSet);
                connections.unlock(connection);
            }
        }
        return columns;
    }


    /**
     * Builds one SpatialDimension per row of the spatialmetadatadims query for the column, turning
     * the numeric bounds and tolerance into text. getDouble yields 0 for SQL NULL, so a missing
     * bound shows as "0.0", and a bound of -180 becomes "-180.0".
     */
    public Vector getSpatialDimensions(DBObject dbObject, String selectedColumn) {
        Vector dims = new Vector();
        ResultSet resultSet = null;    
        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        String elementName = dbObject.getObjectName(); 
        String schemaName = dbObject.getSchemaName(); 
        Connections connections = Connections.getInstance();
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(false);

                String query = SpatialUtils.getQuery("spatialmetadatadims", connection);       

                params.put("OWNER_NAME", schemaName);
                params.put("TABLE_NAME", elementName);
                params.put("COLUMN_NAME", selectedColumn);
                resultSet = dbUtil.executeOracleQuery(query, params);

                if (resultSet != null) {
                    while (resultSet.next()) {
                        SpatialDimension dim = new SpatialDimension();
                        String dimName = resultSet.getString("SDO_DIMNAME");
                        Double lowBoundary = resultSet.getDouble("SDO_LB");
                        Double ubBoundary = resultSet.getDouble("SDO_UB");
                        Double tolerance = resultSet.getDouble("SDO_TOLERANCE");


                        dim.setName(dimName);
                        dim.setLowBoundary(lowBoundary.toString());
                        dim.setUpperBoundary(ubBoundary.toString());
                        dim.setTolerance(tolerance.toString());
                        dims.add(dim);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0].toString(), ex);
            } finally {        
                DBUtil.closeResultSet(resultSet);
                connections.unlock(connection);        
            }
        }
        return dims;
    }


    /**
     * Returns the column's SRID as decimal text, or "" when there is no row, the SRID is NULL, the
     * lock is refused or the query fails; only the first row is read.
     */
    public String getSpatialSRID(DBObject dbObject, String selectedColumn) {
        ResultSet resultSet = null;    
        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        String elementName = dbObject.getObjectName(); 
        String schemaName = dbObject.getSchemaName(); 
        String srid = "";
        Connections connections = Connections.getInstance();
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(false);

                String query = 
                    SpatialUtils.getQuery("spatialmetadatasrid", connection);

                params.put("OWNER_NAME", schemaName);
                params.put("TABLE_NAME", elementName);
                params.put("COLUMN_NAME", selectedColumn);
                resultSet = dbUtil.executeOracleQuery(query, params);

                if (resultSet != null){
                    if (resultSet.next()) {
                        // getInt returns 0 for NULL, so getObject is checked first to tell a NULL
                        // SRID ("") from a real 0 ("0").
                        if (resultSet.getObject("SRID") == null){
                            srid = "";
                        }
                        else {    
                            srid = Integer.valueOf(resultSet.getInt("SRID")).toString();
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0].toString(), ex);
            } finally {        
                DBUtil.closeResultSet(resultSet);
                connections.unlock(connection);        
            }
        }
        
        return srid;

    }

    /**
     * Returns INDEX_NAME from the first row of the spatialindex query, or "" when there is no row;
     * a NULL INDEX_NAME comes back as null.
     */
    public String getSpatialIndex(DBObject dbObject, String selectedColumn){
        ResultSet resultSet = null;    
        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        String elementName = dbObject.getObjectName(); 
        String schemaName = dbObject.getSchemaName(); 
        String index = "";
        Connections connections = Connections.getInstance();
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(false);

                String query = 
                    SpatialUtils.getQuery("spatialindex", connection);

                params.put("OWNER_NAME", schemaName);
                params.put("TABLE_NAME", elementName);
                params.put("COLUMN_NAME", selectedColumn );
                resultSet = dbUtil.executeOracleQuery(query, params);

                if (resultSet != null){
                    if (resultSet.next()) {
                        index = resultSet.getString("INDEX_NAME");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0].toString(), ex);
            } finally {        
                DBUtil.closeResultSet(resultSet);
                connections.unlock(connection);        
            }
        }
        return index;
    }

    /**
     * Removes the column's metadata row, binding only the table and column names. Any Exception,
     * not just SQLException, is caught and logged, so the caller is not told whether the delete
     * happened.
     */
    public void deleteSpatialMetadata(DBObject dbObject, String selectedColumn){
        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        Connections connections = Connections.getInstance();
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                // Error raising is turned on for the write, and whatever exception comes out is
                // logged by the catch below.
                dbUtil.setRaiseError(true);
                String query = 
                        SpatialUtils.getQuery("deletespatialmetadata", connection);
                params.put("TABLE_NAME", dbObject.getObjectName());
                params.put("COLUMN_NAME", selectedColumn );
                dbUtil.executeUpdate(query, params);
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                         ex.getStackTrace()[0].toString(), ex);
            } finally {
                connections.unlock(connection);        
            }
        }
    }

    /**
     * Inserts a new metadata row for the column. The dimension list becomes SQL text that replaces
     * <DIMS> in the insertspatialmetadata query, while table, column and SRID are bound as
     * parameters. spatialRefID must not be null, because its length is read; SpatialMetadataModel
     * keeps it at "" or longer.
     */
    public void insertSpatialMetadata(DBObject dbObject, String selectedColumn, Vector dims, String spatialRefID){

        HashMap params = new HashMap();
        Connection connection = dbObject.getConnection();
        Object srid = null;
        String dimArrayString = "";
        Connections connections = Connections.getInstance();
        if (connections.lock(connection)){
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(true);
                // Build the SDO_DIM_ARRAY literal that replaces the <DIMS> placeholder
                for (int i = 0; i < dims.size(); i++) {
                    SpatialDimension dim = (SpatialDimension)dims.elementAt(i);
                    // A comma goes before every element except the first, so two dimensions give
                    // ELEM1,ELEM2 with no trailing comma.
                    if (i != 0){
                        dimArrayString += ",";
                    }
                    String dimName = dim.getName() == null ? null : dim.getName().replace("'", "''");
                    // Single quotes in the name are doubled, so a'b is written as 'a''b' and stays
                    // one literal. Bounds go through toNumberLiteral, so dimension X with "-180",
                    // "180" and "0.05" gives MDSYS.SDO_DIM_ELEMENT('X',-180,180,0.05).
                    dimArrayString += "MDSYS.SDO_DIM_ELEMENT('" + dimName + "',"+toNumberLiteral(dim.getLowBoundary())+","+toNumberLiteral(dim.getUpperBoundary())+","+toNumberLiteral(dim.getTolerance())+")";
                }
                // An empty dimension list still yields MDSYS.SDO_DIM_ARRAY().
                dimArrayString = "MDSYS.SDO_DIM_ARRAY(" + dimArrayString  + ")";
    
                String sql = SpatialUtils.getQuery("insertspatialmetadata", connection);
                sql = SpatialUtils.replaceAll(sql, "<DIMS>",dimArrayString);
    
                params.put("TABLE_NAME", dbObject.getObjectName());
                params.put("COLUMN_NAME", selectedColumn);
    
                // For example, "" binds null, text that Integer.parseInt rejects, such as "abc",
                // also binds null, and "4326" binds the Integer 4326.
                if (spatialRefID.length() == 0){
                    params.put("SRID", null);
                }
                else {
                    try {
                        params.put("SRID", Integer.parseInt(spatialRefID));
                    }
                    catch (NumberFormatException e){
                        params.put("SRID", null) ;
                    }
                }
                dbUtil.executeUpdate(sql, params);
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           ex.getStackTrace()[0].toString(), ex);
            } finally {
                connections.unlock(connection);        
            }
        }
    }

    /**
     * Turns a boundary or tolerance string into a numeric SQL literal by trimming it and parsing
     * it with BigDecimal, so only number syntax reaches the SQL text. " 0.5 " becomes 0.5, and
     * null becomes the keyword null. Non-numeric text throws NumberFormatException, which the
     * catch in insertSpatialMetadata logs, and then no insert runs.
     */
    private static String toNumberLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return new BigDecimal(value.trim()).toString();
    }
}
