package oracle.dbtools.spatial.mapviewer.components;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableModel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.sdovis.JSDOGeometry;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ROWID;

/**
 * Static helpers for running and checking spatial queries over JDBC for the map viewer.
 */
public class MapViewerHelper {

    /**
     * Localized marker names in a fixed order: circle, star, rectangle, arrow.
     */
    public static String[] getMarkerNamesArray() {

        return new String[] { SpatialArb.getString("Circle"), SpatialArb.getString("Star"),
                SpatialArb.getString("Rect"), SpatialArb.getString("Arrow") };

    }

    /**
     * Resolves the connection chosen in the selected tab's combo box by name through the shared
     * connections manager.
     */
    public static Connection getCurrentTabCnx() throws Exception {

        Connections connectionsManager = Connections.getInstance();

        String connectionName = SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getCurrentConnectionName();

        return connectionsManager.getConnection(connectionName);

    }

    /**
     * Tries to execute the given query and validates it.<BR>
     * A query is invalid if : <BR>
     * 1. it returns less or more than 1 geometry column <BR>
     * 2. if the geometry elements are not all in the same SRID <BR>
     * 3. if the geometry elements are not 2D <BR>
     * If the query looks heavy to execute, the user is asked for confirmation.
     * 
     * @return true if the query is valid, false if the user declines a heavy task
     * @exception if the query is invalid, the message of the exception is localized
     */
    public static boolean isValidSpatialQuery(String query, Connection con) throws Exception {

        // A second statement is needed because the count query runs while rs is still open and
        // iterated later.
        Statement stmt = con.createStatement();

        Statement count_select_stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        int heap = 0;
        List<String> JVMargs = ManagementFactory.getRuntimeMXBean().getInputArguments();

        ResultSetMetaData rsmd = rs.getMetaData();
        int numColumns = rsmd.getColumnCount();
        List<Integer> geomColumns = new ArrayList<Integer>();
        int firstElemSrid = 0;
        int currentElemSrid;
        int currentElemDimensions;
        int currentColumnType;

        // JDBC column indexes are 1-based; any STRUCT column is taken as a geometry column.
        for (int i = 1; i <= numColumns; i++) {
            currentColumnType = rsmd.getColumnType(i);
            if (currentColumnType == Types.STRUCT)
                geomColumns.add(i);
        }

        // Exactly one STRUCT column is required; both failure paths close rs and stmt before
        // throwing a localized message.
        if (geomColumns.size() > 1) {
            rs.close();
            stmt.close(); // FIXED ME : should handle it somewhere else
            count_select_stmt.close();
            throw new Exception(SpatialArb.getString("NonUniqueGeomColumnException"));
        } else if (geomColumns.size() < 1) {
            rs.close();
            stmt.close(); // FIXED ME : should handle it somewhere else
            count_select_stmt.close();
            throw new Exception(SpatialArb.getString("NoSpatialColumnException"));
        }

        // Compute the number of rows as an approximation of the task hardness
        ResultSet rs_count = count_select_stmt
                .executeQuery("SELECT COUNT(*) AS TOTAL FROM ( " + query + ")");
        for (String arg : JVMargs) {
            // Reads the heap size from an argument such as -Xmx512m: substring(4, length - 1)
            // drops the "-Xmx" prefix and the one-letter unit, giving 512. The number is treated
            // as megabytes unless the unit letter is g, which is converted to megabytes, and a
            // value that is not an integer makes parseInt throw.
            if (arg.matches(".*Xmx.*")) {
                heap = Integer.parseInt(arg.substring(4, arg.length() - 1));
                if (Character.toLowerCase(arg.charAt(arg.length() - 1)) == 'g') {
                    heap *= 1024;
                }
            }
        }

        // Thresholds scale with heap: below 256 MB more than 100 rows asks, below 512 MB more than
        // 1000, otherwise more than 5000. With no -Xmx argument heap stays 0, so any count above
        // 100 asks.
        int rowsCount;
        while (rs_count.next()) {

            rowsCount = rs_count.getInt(1);
            boolean proceedToTask = true;
            // ask the user before continuing
            if (heap < 256 && rowsCount > 100)
                proceedToTask = false;
            else if (heap < 512 && rowsCount > 1000)
                proceedToTask = false;
            else if (rowsCount > 5000)
                proceedToTask = false;

            // Declining the dialog closes the statements and result sets and returns false.
            if (!proceedToTask && !MessageDialog.confirm(Ide.getMainWindow(),
                    SpatialArb.getString("HeavyTask1") + rowsCount + " "
                            + SpatialArb.getString("HeavyTask2")
                            + SpatialArb.getString("HeavyTask3") + " (" + heap + " MB)",
                    SpatialArb.getString("HeavyTaskTitle"), null)) {
                rs_count.close();
                count_select_stmt.close();
                rs.close();
                stmt.close();
                return false;
            }

        }
        rs_count.close();
        count_select_stmt.close();

        int rowsIndex = 0;

        // Reads every row's geometry, so the full result is loaded even after the row count check.
        while (rs.next()) {
            // check each element in width
            for (Integer geomColumn : geomColumns) {

                JGeometry geom = JSDOGeometry.load(rs.getBytes(geomColumn));
                if (geom == null) {
                    continue; // a NULL geometry: no shape to check
                }

                currentElemSrid = geom.getSRID();
                currentElemDimensions = geom.getDimensions();

                // The first row's SRID becomes the reference all later rows must equal.
                if (rowsIndex == 0) {
                    firstElemSrid = currentElemSrid;
                }
                if (currentElemSrid != firstElemSrid) {
                    rs.close();
                    stmt.close(); // FIXED ME : should handle it somewhere else
                    throw new Exception(SpatialArb.getString("NonUniqueSRIDException"));
                }

                // Only dimensions above two are rejected; two or fewer pass.
                if (currentElemDimensions > 2) {
                    rs.close();
                    stmt.close(); // FIXED ME : should handle it somewhere else
                    throw new Exception(SpatialArb.getString("Non2dElementDetectedException"));
                }
                rowsIndex++;
            }
        }

        String[] columnNamesArray = new String[rsmd.getColumnCount()];
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            columnNamesArray[i - 1] = rsmd.getColumnName(i);
        }

        // Builds and runs the wrapped ROWID query so a query that cannot be wrapped this way fails
        // here with the database's own exception.
        String labelsAndGeomQuery = buildLabelsAndGeomQuery(query, columnNamesArray,
                rsmd.getColumnName(geomColumns.get(0)));
        ResultSet rsLabelsAndGeom = stmt.executeQuery(labelsAndGeomQuery);
        rsLabelsAndGeom.close();
        // FIXED ME : should handle it somewhere else
        stmt.close();
        return true;
    }


    /**
     * Returns false for null, closed, or a connection whose isClosed check throws.
     */
    public static boolean isConnectionValid(Connection cnx) {

        if (cnx == null)
            return false;
        else {
            try {
                if (!cnx.isClosed())
                    return true;
                else
                    return false;
            } catch (SQLException ex) {
                return false;
            }
        }
    }

    /**
     * Return true if the txtFieldQueryName is already a value owned by one of the qqueryTable lines
     * 
     * @param txtFieldQueryName
     *            a string corresponding to an intended value for a new query name
     * @param queryTableModel
     *            the SpatialReorderableTableModel table storing the current query names
     * @return true if queryName is duplicated, false otherwise
     */
    public static boolean isDuplicatedTitleInTable(String txtFieldQueryName,
            TableModel queryTableModel) {

        // Assumes the model is a SpatialReorderableTableModel; any other TableModel throws
        // ClassCastException. Matching is exact and case-sensitive.
        List<QueryObject> queryList =
                ((SpatialReorderableTableModel) queryTableModel).getRowList();

        for (int i = 0; i < queryList.size(); i++) {
            if (queryList.get(i).getQueryTitle().equals(txtFieldQueryName))
                return true;
        }
        return false;
    }

    /**
     * Suppress a semicolumn at the end of a query if it is present and return the corrected query
     */
    public static String purgeLastSemicolon(String query) {

        // When the trimmed query ends with a semicolon, only that last semicolon is removed.
        if (query.trim().endsWith(";")) {
            return query.substring(0, query.lastIndexOf(';'));
        } else {
            return query;
        }

    }

    /**
     * Allow the user to choose the field(s) for the styling attribute selection,<BR>
     * this method execute the query and return the non Geometry column names
     * 
     * @return return a string array containing all non-geometry column names
     */
    public static String[] getColumnNames(String query, Connection cnx) throws Exception {


        Statement stmt = cnx.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        int numColumns = rsmd.getColumnCount();
        int currentColumnType;
        String currentColumnName;

        // Returned only when the name list is empty, which cannot happen because a blank entry is
        // always added first.
        String[] buttonLanding = { "" };

        int nbNonGeomColumns;

        Vector<Object> columnNameObjectsVector = new Vector<Object>();

        // The leading blank entry stays first, so callers receive a blank choice ahead of the
        // column names.
        columnNameObjectsVector.add("");
        for (int i = 1; i <= numColumns; i++) {
            currentColumnType = rsmd.getColumnType(i);
            currentColumnName = rsmd.getColumnName(i);

            // Skips geometry (STRUCT) columns and a column named exactly ROWID.
            if ((currentColumnType != java.sql.Types.STRUCT)
                    && (!currentColumnName.equals("ROWID")))
                columnNameObjectsVector.add(currentColumnName);

        }
        rs.close();
        stmt.close();
        nbNonGeomColumns = numColumns - columnNameObjectsVector.size();

        if (columnNameObjectsVector.size() == 0)

            return buttonLanding;

        else {
            String[] columnNameStringsArray = new String[columnNameObjectsVector.size()];
            columnNameObjectsVector.copyInto(columnNameStringsArray);
            return columnNameStringsArray;
        }

    }

    /**
     * 
     * @return a vector containing as much Integer arrays of SRIDs as there are records; these
     *         arrays are of length = count of Geometry record columns
     * @param query query string
     * @param cnx    a valid connection
     * @exception throws and exception if any error occurs
     */
    public static Vector<Integer[]> getQuerySRIDS(String query, Connection cnx) throws Exception {

        // One array per row, holding the SRID of each geometry column in column order.
        Vector<Integer[]> multiGeomRowsCurrentColumnsSRIDsVectors = new Vector<Integer[]>();

        Statement stmt = cnx.createStatement();
        ResultSet rs = stmt.executeQuery(query.trim());
        ResultSetMetaData rsmd = rs.getMetaData();
        int numColumns = rsmd.getColumnCount();
        int currentColumnType;
        int geomColumnIndex = 0;
        Vector<Integer> geomColumns = new Vector<Integer>();

        for (int i = 1; i <= numColumns; i++) {
            currentColumnType = rsmd.getColumnType(i);
            if (currentColumnType == Types.STRUCT) {
                geomColumnIndex++;
                geomColumns.add(i);
            }

        }

        // Returns an empty vector when there are no geometry columns.
        if (geomColumnIndex == 0) {
            rs.close();
            stmt.close();
            return multiGeomRowsCurrentColumnsSRIDsVectors;
        }

        while (rs.next()) {

            Integer[] geoCurrentColumnSRIDs =
                    new Integer[geomColumns.size()];

            // iterate through each elem of the current Geom row line and store the SRID in the
            // geoCurrentColumnSRIDs table
            int currentIndex = 0;
            for (Integer geomColumn : geomColumns) {
                byte[] shape = rs.getBytes(geomColumn);
                if (shape != null) { // a NULL geometry has no SRID
                    geoCurrentColumnSRIDs[currentIndex] = JSDOGeometry.load(shape).getSRID();
                    currentIndex++;
                }
            }
            if (currentIndex > 0) {
                multiGeomRowsCurrentColumnsSRIDsVectors.add(Arrays.copyOf(geoCurrentColumnSRIDs, currentIndex));
            }
        }


        rs.close();
        stmt.close();
        return multiGeomRowsCurrentColumnsSRIDsVectors;
    }

    /**
     * True only when every stored SRID equals sridToCompare; an empty vector also yields true.
     */
    public static boolean isSRIDUnique(int sridToCompare,
            Vector<Integer[]> multiGeomRowsCurrentColumnsSRIDsVectors) {
        for (Integer[] geoCurrentColumnSRIDs : multiGeomRowsCurrentColumnsSRIDsVectors)
            for (int i = 0; i < geoCurrentColumnSRIDs.length; i++) {
                if (sridToCompare != geoCurrentColumnSRIDs[i])
                    return false;
            }
        return true;
    }

    /**
     * An empty vector passes. Otherwise all SRIDs must equal the first row's first SRID, and must
     * also equal the project SRID unless that SRID is -10, which accepts any uniform SRID.
     */
    public static boolean areQuerySRIDsValid(int currentProjectSRID,
            Vector<Integer[]> multiGeomRowsCurrentColumnsSRIDsVectors) {


        if (multiGeomRowsCurrentColumnsSRIDsVectors.isEmpty()) {
            return true;
        } else {

            boolean iuRet =
                    isSRIDUnique(multiGeomRowsCurrentColumnsSRIDsVectors.get(0)[0],
                            multiGeomRowsCurrentColumnsSRIDsVectors);
            // -10 is treated as a project without a fixed SRID.
            if ((currentProjectSRID == -10) && (iuRet)) {
                return true;
            } else if ((iuRet)
                    && (isSRIDUnique(currentProjectSRID, multiGeomRowsCurrentColumnsSRIDsVectors))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns one map per result column, in column order, from ROWID string to the value as text.
     * The result set must contain a ROWID column. Unlisted types, including geometries, leave
     * their map empty.
     */
    public static List<HashMap<String, String>> getColumnValuesMaps(ResultSet rs)
            throws Exception {

        /*
         * the extracted ResultSet columns values for the displayed attribute selected columns,
         * stored as a List of columns values HashMaps indexed by ROWID values(Strings)
         */

        ResultSetMetaData rsmd = rs.getMetaData();
        int numColumns = rsmd.getColumnCount();

        List<HashMap<String, String>> currentQueryAtttributeColumnsValuesMaps =
                new ArrayList<HashMap<String, String>>(numColumns);


        for (int col = 0; col < numColumns; col++) {
            currentQueryAtttributeColumnsValuesMaps.add(new HashMap<String, String>());
        }


        BigDecimal BigDecimalObj;
        long lvalue;
        int ivalue;
        short svalue;
        double dvalue;
        float fvalue;
        String svalueObj;
        String cxToString;
        HashMap<String, String> currentColCXsToStringsMap;

        while (rs.next()) {

            // Key for every column's map on this row; duplicate ROWIDs overwrite earlier entries.
            ROWID rowId = new ROWID(rs.getBytes("ROWID"));
            int columnType;

            for (int col = 1; col <= numColumns; col++) {

                columnType = rsmd.getColumnType(col);
                currentColCXsToStringsMap = currentQueryAtttributeColumnsValuesMaps.get(col - 1);

                // the null values are managed at the most concrete level
                switch (columnType) {

                    case java.sql.Types.NUMERIC:

                        BigDecimalObj = rs.getBigDecimal(col);

                        // NUMERIC, CHAR and VARCHAR nulls become an empty string.
                        if (BigDecimalObj == null) {
                            cxToString = "";
                        } else {
                            cxToString = BigDecimalObj.toString();
                        }

                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;



                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                    case java.sql.Types.LONGVARCHAR:

                        svalueObj = rs.getString(col);
                        if (svalueObj == null) {
                            cxToString = "";
                        } else {
                            cxToString = svalueObj;
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.BIGINT:
                        // Primitive getters return 0 for SQL NULL, so wasNull is checked to turn
                        // nulls in these numeric types into an empty string.
                        lvalue = rs.getLong(col);
                        cxToString = Long.toString(lvalue);
                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.INTEGER:
                        ivalue = rs.getInt(col);
                        cxToString = Integer.toString(ivalue);

                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.SMALLINT:
                        svalue = rs.getShort(col);
                        cxToString = Short.toString(svalue);

                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.DOUBLE:
                        dvalue = rs.getDouble(col);
                        cxToString = Double.toString(dvalue);

                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.REAL:
                        fvalue = rs.getFloat(col);
                        cxToString = Float.toString(fvalue);

                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;
                    case java.sql.Types.FLOAT:
                        dvalue = rs.getDouble(col);
                        cxToString = Double.toString(dvalue);

                        if (rs.wasNull()) {
                            cxToString = "";
                        }
                        currentColCXsToStringsMap.put(rowId.stringValue(), cxToString);
                        break;

                    default:
                        break;



                }
            }
        }

        return currentQueryAtttributeColumnsValuesMaps;

    }


    /**
     * 
     * @param query
     *            the query to select from
     * @param styleAttributesColumns
     *            the columns to select next to the geometry
     * @param geometryColumnName
     *            geometry column name
     * @return a SQL query like SELECT ROWID, geometryColumnName, styleAttributesColumns FROM ( query )
     */
    public static String buildLabelsAndGeomQuery(String query, String[] styleAttributesColumns,
            String geometryColumnName) {
        
        // The result is SELECT ROWID, geom, a,b,c FROM (query ). An empty column array leaves a
        // trailing comma before FROM, which is invalid SQL.
        String selectGeomPart = "SELECT ROWID, " + geometryColumnName + ", ";
        String fromPart;
        String columnNamesPart = "";
        String sqlString;
        int i;
        for (i = 0; i < styleAttributesColumns.length; i++) {

            if (i < styleAttributesColumns.length - 1) {
                columnNamesPart += styleAttributesColumns[i] + ",";
            } else {
                columnNamesPart += styleAttributesColumns[i];
            }
        }

        fromPart = " FROM (" + query + " )";
        
        sqlString = selectGeomPart + columnNamesPart + fromPart;
        return sqlString;

    }
    
    public static JGeometry[] getQueryGeometries(String query,Connection cnx) throws Exception {

        
        JGeometry[] geometries = new JGeometry[0];

        ArrayList<JGeometry> geometriesArrayList = new ArrayList<JGeometry>();
       
        Statement stmt = cnx.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        int numColumns = rsmd.getColumnCount();
        int currentColumnType;
        // Defaults to column 1 when no STRUCT column exists, so loading that column's bytes as a
        // geometry may fail.
        int geomColumn = 1;
        
        for (int i = 1; i <= numColumns; i++) {
            currentColumnType = rsmd.getColumnType(i);
            if (currentColumnType == Types.STRUCT) {
                geomColumn = i;
                break;
            }
        }

        // Only the first geometry column is read on each row.
        while (rs.next()) {
            
            geometriesArrayList.add(JSDOGeometry.load(rs.getBytes(geomColumn)));
            
        }
        
        rs.close();
        stmt.close();
        return geometriesArrayList.toArray(geometries);
    }
    
    /**
     * Validates a geometry.
     */
    public static boolean isGeometryValid(Struct geom,Connection cnx) throws SQLException, Exception {
        
        boolean isValid = false;
        
        // Validates with a fixed tolerance of 0.5; the geometry is bound as a parameter rather
        // than concatenated.
        String strQry = "SELECT "
                + "SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT(\n"
                + "  ?,\n"
                + "  0.5\n"
                + "  ) IS_VALID "
                + "FROM DUAL";
        java.sql.PreparedStatement pst =  cnx.prepareStatement(strQry);
        
        pst.setObject(1,geom);
        
        ResultSet rs = pst.executeQuery();
        Object objStatus = null;
        while(rs.next()){
            
            objStatus = rs.getObject("IS_VALID");
            // Only the exact string TRUE counts as valid; error codes and any other value give
            // false.
            if (objStatus instanceof String){
                if(((String)objStatus).equals("TRUE")){
                    isValid = true;
                }
            }
        }
        
        rs.close();
        pst.close();
        return isValid;
    }
}
