/*
 * Runs SQL over a JDBC connection and turns the rows into annotated geometries, per-row attribute
 * contexts, SRID tables and column name lists for the map viewer. A caller sets the connection and
 * the query first. getGeometryObjects and getGeometryContextObjects read the stored query, while
 * getQuerySRIDS, isValidSpatialQuery and getColumnNames take their query as an argument. Geometry
 * columns are recognised as STRUCT values, or as STRUCT metadata types, and are loaded with
 * JGeometry.load. getUniqueGeomId links the two row readers: it turns a geometry into a string
 * that getGeometryContextObjects stores for each row and later matches against the selected
 * geometry.
 */
package oracle.dbtools.spatial.mapviewer.components;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.GeometryContext;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

public class MapViewerGeometryResultSet
{
    /**
     * Result of the last getGeometryObjects call that found at least one geometry. A call that
     * finds none returns null without clearing this field, so getNumberGeometryObjects keeps
     * reporting the earlier count.
     */
    private AnnotatedGeometry[] geoms = null ;
    private Connection conn = null;
    /**
     * Holds the trimmed query once setQuery accepts it, and stays null until then.
     */
    private String query = null;
    //Storage for attributes for an object.
    private GeometryContext[] foundAttrs = null;
    //Debug output switch
    private boolean DEBUG = false;

    public MapViewerGeometryResultSet()
    {

    }
    /**
     * Reports a missing connection by logging it and showing an error dialog. The exception is
     * caught here, so the method never throws and the report is its only effect.
     */
    public void checkDatabaseConnection()
    {
        try {
            if (conn == null)
                throw new Exception(SpatialArb.getString("SpatialError13500"));
        }
        catch(Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
            String tmp = "";
            MessageDialog.error(Ide.getMainWindow(), Messages.getString("ConnectionDialog.7") + ex.getMessage(),
                                tmp, null);
        }
    }
    /**
     * Stored as given. A null value is accepted here and is reported only later, by
     * checkDatabaseConnection.
     */
    public void setDatabaseConnection(Connection conn)
    {
        this.conn = conn;
    }

    public Connection getDatabaseConnection()
    {
        return conn;
    }

    /**
     * Trims the query before storing it. A null or blank query is logged and passed to
     * ExceptionHandler instead of being thrown, and the previously stored query is kept.
     */
    public void setQuery(String query)
    {
        try {
            if(query == null)
                throw new Exception(SpatialArb.getString("SpatialError13502"));
            String tmp = query.trim();
            if (tmp.length() > 0)
                this.query = tmp;
            else
                throw new Exception(SpatialArb.getString("SpatialError13501"));
        }
        catch(Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
            ExceptionHandler.handleException(ex);

        }
    }

    /**
     * Ignores its parameter and returns the stored query, which is null until setQuery accepts
     * one.
     */
    public String getQuery(String query)
    {
        return this.query;
    }

    public int getNumberGeometryObjects()
    {
        return geoms == null ? 0 : geoms.length;
    }

    /**
     * Runs the stored query and builds one AnnotatedGeometry for each row that has a geometry;
     * rows without one are skipped. SQL errors from running or reading the query reach the caller,
     * and the finally block closes the statement either way.
     */
    public AnnotatedGeometry[] getGeometryObjects() throws Exception, SQLException
    {
        if(DEBUG)
            System.out.println("MapViewerGeomtryResultSet.getGeometryObjects: Enter.");  
        assertQuery();

        Vector geomObjsVector = new Vector();
        checkDatabaseConnection();

        Statement stmt = conn.createStatement();
        try {

        ResultSet rs = stmt.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();

        int columnCount = rsmd.getColumnCount();
        JGeometry geom = null;
        Vector annotVector = null;
        int i = 0;

        int rowNumber = 0;
        while(rs.next()){
            // Reset for each row so that a geometry from an earlier row never carries over to a
            // row that has none.
            geom = null;
            annotVector = new Vector();
            if(DEBUG)
                System.out.println("MapViewerGeomtryResultSet.row #:" + rowNumber++);  
            // Walks every column. If a row has several STRUCT columns, the last one loaded wins.
            // Values of types not handled below, including SQL NULL, add no annotation.
            for(i =1; i <= columnCount; i++) {
                String colName = rsmd.getColumnName(i);
                Object obj = rs.getObject(i);
                if(obj instanceof STRUCT)
                    geom = JGeometry.load((STRUCT)obj);
                else if(obj instanceof String) {
                    // Each annotation has the form "COLUMN=value". For example, NAME 'Lake' and a
                    // NUMBER ID of 3 give "NAME=Lake" and "ID=3".
                    String tmp = colName + "=" + obj.toString();
                    annotVector.add(tmp);
                }
                else if(obj instanceof Integer) {
                    Integer val = (Integer)obj;
                    String tmp = val.toString();
                    annotVector.add(colName + "=" + tmp);
                }
                else if(obj instanceof NUMBER) {
                     NUMBER val = (NUMBER)obj;
                     String tmp = val.stringValue();
                     annotVector.add(colName + "=" + tmp);
                }
                else if(obj instanceof BigDecimal) {
                     BigDecimal val = (BigDecimal)obj;
                     // toPlainString writes the value without exponent notation, so 1E+3 is
                     // written as 1000.
                     String tmp = val.toPlainString();
                     annotVector.add(colName + "=" + tmp);
                }
                else if(obj instanceof Double) {
                    Double val = (Double)obj;
                    String tmp = val.toString();
                    annotVector.add(colName + "=" + tmp);
                }
                else if(obj instanceof Float) {
                    Float val = (Float)obj;
                    String tmp = val.toString();
                    annotVector.add(colName + "=" + tmp);
                }

                else if (obj instanceof DATE)
                    {
                    DATE val = (DATE)obj;
                    String tmp = val.stringValue();
                    annotVector.add(colName + "=" + tmp);
                    }
            }

            // Create geometry object and add to vector
            String annotTexts[] = new String[annotVector.size()];
            annotVector.copyInto(annotTexts);
            if (geom != null) {
                if(DEBUG)
                    for(String s :annotTexts)
                        System.out.println("MapViewerGeomtryResultSet.getGeometryObjects: annotationText =" + s);  
                AnnotatedGeometry annoGeom =
                    new AnnotatedGeometry(geom, annotTexts);
                geomObjsVector.add(annoGeom);
            }
            geom = null;
            annotVector = null;
        }
        rs.close();stmt.close();geom = null;
        // When no row had a geometry, null is returned and geoms keeps its previous value.
        if(geomObjsVector == null || geomObjsVector.size() == 0)
            return null;
        // The array follows the query's row order and is also kept in geoms for
        // getNumberGeometryObjects.
        geoms = new AnnotatedGeometry[geomObjsVector.size()];
        geomObjsVector.copyInto(geoms);
        geomObjsVector = null;
        stmt = null;
        rs = null;
        rsmd = null;
        if(DEBUG)
            System.out.println("MapViewerGeomtryResultSet.getGeometryObjects: Exit.");  
        return geoms;
        } finally {
            Closeables.close(stmt);
        }
    }

    //After getting the GeometryObject selected we need to keep track of the attributes so we can pass them on when
    //asking the user for them after edit. Return an array of these attributes for the selected object.

    public GeometryContext[] getGeometryContextObjects(final JGeometry geom) throws Exception,SQLException {

        int recordNumContext = -1;

        // Runs the stored query again, so the selected geometry is found only if this run returns
        // the same rows the geometry came from.
        assertQuery();
        Vector attrVector = new Vector();
        checkDatabaseConnection();
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            int i = 0;

            //Keep track of record count so we can return the context for the record
            int rindex=1;
            while (rs.next()) {
                //Vector with size 0
                Vector currRowAttrs = new Vector();
                for (i = 1; i <= columnCount; i++) {
                    String colName = rsmd.getColumnName(i);
                    String colType = rsmd.getColumnTypeName(i);
                    Object obj = rs.getObject(i);
                    // A geometry column is stored as its getUniqueGeomId string rather than as the
                    // geometry, with showing disallowed. This string is what the search below
                    // matches against.
                    if (obj instanceof STRUCT) {
                        JGeometry tmp = JGeometry.load((STRUCT)obj);
                        GeometryContext cont =
                            new GeometryContext(colName, getUniqueGeomId(tmp));
                        cont.setShowAllowed(false);
                        currRowAttrs.add(cont);
                    } else if (obj instanceof Integer) {
                        // Every other supported type is converted with DataTypesUtil.stringValue
                        // using the connection. Unsupported types and SQL NULL add no entry, so
                        // the arrays for different rows can have different lengths.
                        String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } else if (obj instanceof NUMBER) {
                         String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } else if (obj instanceof BigDecimal) {
                         String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } else if (obj instanceof Double) {
                        String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } else if (obj instanceof Float) {
                        String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } else if (obj instanceof DATE) {
                        String tmp = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, tmp));
                    } //Strings are also converted through DataTypesUtil
                    else if (obj instanceof String) {
                        String str = DataTypesUtil.stringValue(obj, conn);
                        currRowAttrs.add(new GeometryContext(colName, str));
                    }
                }
                //Now create and populate an array with att's for this row
                GeometryContext[] rowAttrs = new GeometryContext[currRowAttrs.size()];
                //add row attributes to vector to be searched to get the attr's for the row selected
                currRowAttrs.copyInto(rowAttrs);
                //Could be memory hungry if the user needs to save all attrs from for spatial data
                //but this should be minimal
                attrVector.add(rowAttrs);
                currRowAttrs = null;
                rowAttrs = null;
            }
            //Close the result set and statement
            rs.close();stmt.close();
        }
        catch(SQLException sqle) {
            // A SQL error is logged, handed to ExceptionHandler and ends the method with null. The
            // finally block still closes the statement.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, sqle.getStackTrace()[0].toString(), sqle);
            ExceptionHandler.handleException(sqle);
            return null;
        }
        finally {
            Closeables.close(stmt);
        }


        // Checked only after the query has run, so a null geometry still costs one full query.
        if(geom == null)
            return null;
        //Search array of geom and compare with a stored id
        GeometryContext tmp = null;
        GeometryContext[] rcontext = null;
        boolean found = false;
        // Cleared before the search so that a match from an earlier call is not returned when this
        // call finds none.
        foundAttrs = null;

        //Get the unique string id for the incoming geom
        String comp = getUniqueGeomId(geom);


        // Rows are searched in query order, and values are compared ignoring case. The first row
        // holding a matching value wins, and later rows with the same id are never reached.
        for(int j = 0; j < attrVector.size(); j++) {
            rcontext = (GeometryContext[])attrVector.get(j);

            // jump out as soon as any entry of the row matches
            for(int k = 0; k < rcontext.length; k++) {
                if(rcontext[k].getValue().equalsIgnoreCase(comp)) {
                    recordNumContext = j;
                    foundAttrs = (GeometryContext[])attrVector.get(j);
                    found = true;
                }

                if(found)
                    break;
            }

            if(found)
                break;
        }
        tmp = null;
        rcontext = null;
        System.gc();

        // foundAttrs is a field. If nothing matches, null is returned.
        return foundAttrs;
    }

    /**
     * Runs the trimmed query and returns one Integer array per row, holding the SRID of each
     * geometry column in column order. It returns null when the metadata shows no STRUCT column.
     * On a SQLException it logs a warning and returns the rows gathered so far.
     */
    public Vector<Integer[]> getQuerySRIDS(String theQry) {
          Vector<Integer[]> sridWB = new Vector<Integer[]>();

          Statement stmt = null;
          try{
             checkDatabaseConnection();
             stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(theQry.trim());
             ResultSetMetaData rsmd = rs.getMetaData();

             int colCount = rsmd.getColumnCount();
             int numGeomColumns = 0;
             Vector<Integer> geomColumnIndices = new Vector<Integer>();

             for(int j =1; j<=colCount; ++j) {
                // Geometry columns are found from the metadata type, so their positions are fixed
                // once for all rows.
                if(rsmd.getColumnType(j) == Types.STRUCT) {
                    ++numGeomColumns;
                    geomColumnIndices.add(j);
                }
            }

            //No geom columns return null
            if(numGeomColumns == 0)
                return null;

            JGeometry jgeom = null;

            while(rs.next()) {
                int index = 0;
                Integer[] rowSrids = new Integer[geomColumnIndices.size()];
                for(Integer col : geomColumnIndices) {
                    Object obj = rs.getObject(col);
                    // A value that is not a STRUCT, such as SQL NULL in a geometry column, leaves
                    // its slot null. The index still advances, so slots stay aligned with
                    // geomColumnIndices.
                    if(obj instanceof STRUCT) {
                        jgeom = (JGeometry.load((STRUCT)obj));
                        rowSrids[index] = jgeom.getSRID();
                    }
                    ++index;
                }
                sridWB.add(rowSrids);
            }
        }
         catch(SQLException se) {
             Logger.getLogger(this.getClass().getName()).log(Level.WARNING, se.getStackTrace()[0].toString(), se);

         }
         finally {
             Closeables.close(stmt);
         }
          return sridWB;
    }

    //Check the srids vector to see if the srid equals every geometry column srid of all records
    public boolean isSRIDUnique(int srid, Vector<Integer[]> geoColSridWords) {
        // Null slots are skipped, and an empty vector gives true. For example, srid 5 with rows
        // [5, null] and [5, 5] returns true, while any slot holding 7 returns false.
        for(Integer[] rowGeoSrids : geoColSridWords) {
            for(int i = 0; i < rowGeoSrids.length; ++i) {
                if(rowGeoSrids[i] != null && srid != rowGeoSrids[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each check catches its own exception, logs it and passes it to ExceptionHandler, so this
     * method never throws despite its signature. A null query fails the first check; trim then
     * throws NullPointerException in the second block, and that block's catch handles it too.
     */
    private void assertQuery() throws Exception
    {
        try {
            if (query == null)
                throw new Exception(SpatialArb.getString("SpatialError13501"));
        }
        catch(Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
            ExceptionHandler.handleException(ex);
        }

        try {

            if (query.trim().length() == 0)
                throw new Exception(SpatialArb.getString("SpatialError13502"));
        }

        catch(Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
            ExceptionHandler.handleException(ex);

        }


    }

    //The MBR and number of points should do for a unique id based on the jgeom passed
    public String getUniqueGeomId(final JGeometry geom) {
        //Get the mbr for the incoming geom should give a uniqueness
        double[] mbr = geom.getMBR();
        // The id is the sum of the first four MBR entries plus the point count, written as a
        // Double string. For example, an MBR of 1, 2, 3, 4 with 5 points gives "15.0", and any
        // geometry whose sum is also 15 gets the same id.
        int numPointsGeomContent = geom.getNumPoints();


        //Simple way to get a unique id as there is no rowid or primary key from the table being returned
        //by the query results set
        String strComp = new Double(mbr[0] + mbr[1] + mbr[2] + mbr[3] + numPointsGeomContent).toString();
        return strComp;
    }

    //Compare the mbrs
    public boolean compareMBRs(final JGeometry comp1, final JGeometry comp2) {
        // Uses exact double equality on the first four MBR entries; no tolerance is applied.
        double[] mbr1 = comp1.getMBR();
        double[] mbr2 = comp2.getMBR();

        if((mbr1[0] == mbr2[0]) &&
           (mbr1[1] == mbr2[1]) &&
           (mbr1[3] == mbr2[3]) &&
           (mbr1[2] == mbr2[2]))
            return true;
        else
            return false;

    }

    //Two geometries match when both their MBRs and their number of points are equal
    public boolean shallowGeometryCompare(final JGeometry result1, final JGeometry result2) {
        boolean mbrCompare = false;
        boolean genCompare = false;

        // Both comparisons always run, and the result is true only when both hold.
        mbrCompare = compareMBRs(result1, result2);

        genCompare = compareNumberOfPoints(result1, result2);

        if(mbrCompare && genCompare)
            return true;
        else
            return false;
    }

    public boolean compareNumberOfPoints(final JGeometry geometry1, final JGeometry geometry2) {
        // Compares only the point counts, not the coordinates.
        if(geometry1.getNumPoints() == geometry2.getNumPoints())
            return true;
        else
            return false;
    }

    /**
     * Runs the query in full rather than only parsing it. The result is true when the metadata
     * reports at least one STRUCT column, and any exception, including a failing query, gives
     * false instead of propagating.
     */
    public boolean isValidSpatialQuery(String qry) {
         Statement stmt = null;
         try{
            checkDatabaseConnection();
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(qry);
            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();
            int numGeomColumns = 0;

            for(int j =1; j<=colCount; ++j) {
                if(rsmd.getColumnType(j) == Types.STRUCT) {
                    ++numGeomColumns;
                }
            }
            rs.close(); stmt.close();
            if(numGeomColumns != 0)
                return true;
            else
                return false;
         }
        catch(SQLException se) {
            return false;
        }
        catch(Exception ex) {
            return false;
        }
        finally {
            Closeables.close(stmt);
        }
    }

    /**
     * Returns the names of the non-geometry columns, skipping ROWID and ORA_ROWSCN, after a
     * leading empty entry that serves as the "nothing" choice. Errors are logged and give null.
     */
    public String[] getColumnNames(String query) {
        Statement stmt = null;
        try {
            checkDatabaseConnection();
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();
            int numGeomColumns = 0;

            Vector<String> selectableAttrNames = new Vector<String>();
            //Add nothing as default
            selectableAttrNames.add("");

            String columnName = "";

            for(int j =1; j<=colCount; ++j) {
                int columnType = rsmd.getColumnType(j);
                columnName = rsmd.getColumnName(j);
                if(columnType != Types.STRUCT && !columnName.equals("ROWID") && !columnName.equals("ORA_ROWSCN")) {
                    selectableAttrNames.add(columnName);
                }
            }
            rs.close(); stmt.close();

            //No names collected at all
            int diff = 0;
            // diff equals colCount only when no name was added after the empty entry. For columns
            // ID, NAME and SHAPE the list is "", ID, NAME and diff is 1. A query selecting only
            // SHAPE gives diff 1, which equals colCount 1, so it returns null.
            if((diff = colCount - (selectableAttrNames.size() - 1)) == colCount)
                return null;

            String[] choices = new String[selectableAttrNames.size()];
            //Dump vector to array
            selectableAttrNames.copyInto(choices);
            return choices;

        }
        catch(SQLException se) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, se.getStackTrace()[0].toString(), se);
            return null;
        }
        catch(Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
            return null;
        }
        finally {
            Closeables.close(stmt);
        }
    }

    /**
     * Returns the same field as getDatabaseConnection.
     */
    private Connection getConnection() {
        return this.conn;

    }
}
