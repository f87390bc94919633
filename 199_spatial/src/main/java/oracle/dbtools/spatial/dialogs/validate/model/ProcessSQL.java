/*
 * Runs the catalog lookups and the validation statement for the geometry validation dialog, using
 * the connection held by a DBObject. The three lookup methods share one pattern: lock the
 * connection, fetch a named query from SpatialUtils, bind OWNER_NAME and TABLE_NAME (plus
 * COLUMN_NAME for the tolerance check), read the rows, then close the result set and unlock in
 * finally. getValidationSql works differently: it fills placeholders as plain text and executes
 * the statement without taking the lock. Lookup errors are logged, not thrown, so callers get
 * whatever was gathered before the failure.
 */
package oracle.dbtools.spatial.dialogs.validate.model;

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

public class ProcessSQL {

  public ProcessSQL() {
  }

  /**
   * Returns the COLUMN_NAME values of the "spatialcols" query in row order. The list is empty when
   * the lock is refused, when no result set comes back, or when the query fails before the first
   * row.
   */
  public Vector getSpatialColumns(DBObject dbObj) {
    Vector colList = new Vector();
    ResultSet res = null;
    HashMap map = new HashMap();
    Connection conn = dbObj.getConnection();
    String tabName = dbObj.getObjectName();
    String ownerName = dbObj.getSchemaName();

    // If the lock is refused, the whole body is skipped, including the unlock in finally, so every
    // unlock matches a lock that succeeded.
    if (Connections.getInstance().lock( conn)) {
      try {
        DBUtil db = DBUtil.getInstance(conn);
        db.setRaiseError(false);
  
        String query = SpatialUtils.getQuery("spatialcols", conn);
        map.put("OWNER_NAME", ownerName);
        map.put("TABLE_NAME", tabName);
  
        res = db.executeOracleQuery(query, map);
        // A null result set leaves the list empty instead of failing.
        if (res != null) {
          while (res.next()) {
            colList.add(res.getString("COLUMN_NAME"));
          }
        }
      } catch (SQLException e) {
        // Only the top stack frame is used as the log message; the full exception is attached to
        // the record.
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally {
        DBUtil.closeResultSet(res);
        Connections.getInstance().unlock( conn);
      }
    }
    return colList;
  }

  /**
   * Returns false as soon as any metadata row has SDO_TOLERANCE at or below zero; for example,
   * rows of 0.005 then 0 give false on the second row. It returns true in every other case,
   * including a refused lock, no matching rows or a failed query.
   */
  public boolean isTolerance_OK(DBObject dbObj, String column) {
    ResultSet res = null;
    HashMap map = new HashMap();
    Connection conn = dbObj.getConnection();
    String tabName = dbObj.getObjectName();
    String ownerName = dbObj.getSchemaName();
    if (Connections.getInstance().lock( conn)) {
      try {
        DBUtil db = DBUtil.getInstance(conn);
        db.setRaiseError(false);

        String query = SpatialUtils.getQuery("spatialmetadatatolerance", conn);
        map.put("OWNER_NAME", ownerName);
        map.put("TABLE_NAME", tabName);
        map.put("COLUMN_NAME", column);

        res = db.executeOracleQuery(query, map);
        if (res != null) {
          while (res.next()) {
            // getDouble reads an SQL NULL as 0, so a row without a tolerance also counts as not
            // OK.
            Double acc = Double.valueOf(res.getDouble("SDO_TOLERANCE"));
            if (acc <= 0) {
              // Returning from inside try still runs finally, so the result set is closed and the
              // connection unlocked.
              return false;
            }
          }
        }
      } catch (SQLException e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally {
        DBUtil.closeResultSet(res);
        Connections.getInstance().unlock( conn);
      }
    }
    return true;
  }

  /**
   * Same flow as getSpatialColumns but with the "nonspatialcols" query. ValidateGeometryModel
   * loads these names into its id-column list.
   */
  public Vector<String> getNonSpatialColumns(DBObject dbObj) {
    Vector<String> colList = new Vector<String>();
    ResultSet res = null;
    HashMap map = new HashMap();
    Connection conn = dbObj.getConnection();
    String tabName = dbObj.getObjectName();
    String ownerName = dbObj.getSchemaName();
    if (Connections.getInstance().lock( conn)) {
      try {
        DBUtil db = DBUtil.getInstance(conn);
        db.setRaiseError(false);

        String query = SpatialUtils.getQuery("nonspatialcols", conn);
        map.put("OWNER_NAME", ownerName);
        map.put("TABLE_NAME", tabName);

        res = db.executeOracleQuery(query, map);
        if (res != null) {
          while (res.next()) {
            colList.add(res.getString("COLUMN_NAME"));
          }
        }
      } catch (SQLException e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally {
        DBUtil.closeResultSet(res);
        Connections.getInstance().unlock( conn);
      }
    }
    return colList;
  }

  /**
   * Picks the "validatecolumnwithdim" or "validatecolumn" template, substitutes the id columns,
   * geometry column, tolerance, owner and table into its placeholders, runs the result once, and
   * returns the same SQL text.
   */
  public String getValidationSql(boolean isValidateWithDim, DBObject dbObj, String geomCol, Object[] idCols, String epsilon) {
    Connection sqlOpenCon;
    String ownerName;
    String tabName;
    String query;
    String validateSql;
    String details;

    sqlOpenCon = dbObj.getConnection();
    tabName = dbObj.getObjectName();
    ownerName = dbObj.getSchemaName();

    details = "";
    // Each id column is followed by a comma, so {"ID","NAME"} gives "ID,NAME," and an empty array
    // leaves details empty.
    for (int j = 0; j < idCols.length; j++) {
      details =
          details + (String)idCols[j] + ",";
    }
    if (isValidateWithDim) {
      query = SpatialUtils.getQuery("validatecolumnwithdim", sqlOpenCon);
    } else {
      query = SpatialUtils.getQuery("validatecolumn", sqlOpenCon);
    }
    query = SpatialUtils.replaceAll(query, "<IDCOLS>", details);
    query = SpatialUtils.replaceAll(query, "<GEOMCOL>", geomCol);
    query = SpatialUtils.replaceAll(query, "<TOLERANCE>", epsilon);
    query = SpatialUtils.replaceAll(query, "<OWNERNAME>", ownerName);
    validateSql = SpatialUtils.replaceAll(query, "<TABLENAME>", tabName);

    //run the SQL
      
    try {
        DBUtil db = DBUtil.getInstance(sqlOpenCon);
        // Unlike the lookups, errors are raised here and caught below, where they are logged; the
        // SQL is still returned.
        db.setRaiseError(true);
        db.execute(validateSql);
    } catch (Exception e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    
    return validateSql;
  }

  /**
   * Maps the object's connection to its registered name, which the view passes to the grid along
   * with the SQL.
   */
  public String getConnection(DBObject dbObj) {
    Connection conn = dbObj.getConnection();
    return Connections.getInstance().getConnectionName( conn);
  }
}
