package oracle.dbtools.spatial.views.tables;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.sdovis.JSDOGeometry;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ROWID;

/**
 * A class representing a geometry query.
 * For each successfully added query an instance of
 * this class is created. It keeps information about
 * text, load status, all styling information and geometries
 * pertaining to its query.
 *
 */
public class QueryObject implements Comparable<QueryObject>{
  /*
   * The default query type.
   */
  public static int DEFAULT_TYPE = 0;
  
  /**
   * The query type.
   */
  private int type = DEFAULT_TYPE;
  /**
   * The name of the connection on which this query was run.
   */
  private String connectionSourceName;
  /**
   * Is the query preselected in the queriesTable?
   */
  private boolean isPreselected = true;
  /**
   * The title of the query.
   */
  private String queryTitle;
  /**
   * The query text.
   */
  private String queryText;

  /**
   * The area border color.
   */
  private Color areaBorderColor;
  /**
   * The area fill color.
   */
  private Color areaFillColor;
  /**
   * The curve color.
   */
  private Color curvesColor;
  /**
   * The curve line width.
   */
  private int curveLineWidth;
  /**
   * The marker color.
   */
  private Color markerColor;
  /**
   * The marker fill color.
   */
  private Color markerFillColor;
  /**
   * The marker size.
   */
  private int markerSize;
  /**
   * The marker type.
   */
  private int markerType;
  /**
   * The label color.
   */
  private Color labelColor;
  /**
   * The selected label column.
   */
  private String labelColumn;

  /**
   * Z-order position; compareTo sorts by this value.
   */
  private int layerNumber;
  /**
   * -10 means the SRID is unknown or not unique across the query's rows.
   */
  private int srid;

  /**
   * The candidate columns for labeling.
   */
  private String[] candidateColumns;

  /**
   * The tab identifier of the parent QueriesTab.
   */
  private String tabIdentifier;

  /**
   * Set only through setNewlyCreated; nothing shown clears it.
   */
  private boolean isNewlyCreated;
  private String newTitle;

  /**
   * A connection instance to the connection associated with this query.
   */
  private Connection cnx;

  /* Maps holding as values the JSDOGeometry objects
   * for each point , curve and area in the form < ROWID, JSDOGeometry > */
  /**
   * The point map.
   */
  private HashMap<String, JSDOGeometry> pointMap;
  /**
   * The curve map.
   */
  private HashMap<String, JSDOGeometry> curveMap;
  /**
   * The area map.
   */
  private HashMap<String, JSDOGeometry> areaMap;

  /* The query's result set */
  /**
   * The result set holding query results.
   */
  private ResultSet queryRs;

  /* The point, curve and area keys */
  /**
   * The point keys.
   */
  private ArrayList<String> pointKeys;
  /**
   * The curve keys.
   */
  private ArrayList<String> curveKeys;
  /**
   * The area keys.
   */
  private ArrayList<String> areaKeys;

  /**
   * The name of the query's geometry column.
   */
  private String geomColName;

  /**
   * The layers minimum bounding rectangle.
   */
  private double[] layerMBR;

  /* List that keeps, for each column in this query
   * a map from values to labels : <column_val, label>
   * This is used for faster updating of the labels
   * when the label column changes */
  private ArrayList<HashMap<String, String>> columnLabelMappings;
  /**
   * Parallel to columnLabelMappings: the same index gives a column name and its value map.
   */
  private ArrayList<String> allColumnNames;

  /**
   * Used only by the getter and setter; nothing in this class reads it.
   */
  private boolean labelChanged;
  private boolean loadedGeoms;

  /**
   * Creates a new query object.
   *
   * @param queryTitle        The title of the query.
   * @param queryText         The actual query text.
   * @param labelColumn       The currently selected label column
   * @param labelColor        The currently selected label color.
   * @param markerColor       The currently selected marker border color.
   * @param markerFillColor   The currently selected marker fill color.
   * @param markerSize        The currently selected marker size.
   * @param markerType        The currently selected marker type.
   * @param curvesColor       The currently selected curve color.
   * @param curveLineWidth    The currently selected curve line width.
   * @param areaBorderColor   The currently selected area border color.
   * @param areaFillColor     The currently selected area fill color.
   * @param candidateColumns  The candidate lable columns for the query (basically all columns returned by the query).
   * @param cnx               The connection pertaining to the query.
   */
  public QueryObject(String queryTitle, String queryText, String labelColumn, Color labelColor,
                     Color markerColor, Color markerFillColor, int markerSize, int markerType,
                     Color curvesColor, int curveLineWidth, Color areaBorderColor, Color areaFillColor,
                     String[] candidateColumns, Connection cnx) {
    this.queryTitle = queryTitle;
    this.queryText = queryText;
    this.labelColumn = labelColumn;
    this.labelColor = labelColor;
    this.areaBorderColor = areaBorderColor;
    this.areaFillColor = areaFillColor;
    this.curvesColor = curvesColor;
    this.curveLineWidth = curveLineWidth;
    this.markerColor = markerColor;
    this.markerFillColor = markerFillColor;
    this.markerSize = markerSize;
    this.markerType = markerType;

    this.type = DEFAULT_TYPE;
    
    this.candidateColumns = candidateColumns;
    this.cnx = cnx;

    this.labelChanged = false;
    this.loadedGeoms = false;

    // -10 marks an SRID that is unknown or not unique; getGeometries overwrites it once rows are
    // loaded.
    this.srid = -10;

    // Preallocated so getMBR never returns null, even when the connection is invalid and
    // getGeometries returns early.
    this.layerMBR = new double[4];

    /* Get the query geometries */
    if(getGeometries())
      this.loadedGeoms = true;
  }

  /**
   * Creates a query on the connection of a query list, drawn in the default styles.
   */
  public QueryObject(QueryListModel model, String queryTitle, String queryText, String[] candidateColumns) {
    this(queryTitle, queryText, "", Color.black, Color.black, Color.red, 8, 0, Color.black, 1,
         Color.gray, Color.yellow, candidateColumns, model.getConnection());
    setConnectionSourceName(model.getConnectionName());
  }

  /**
   * Gets the marker's style string.
   *
   * @return  A style string for the marker.
   *          This is returned as a string following
   *          the required map viewer specification.
   */
  public String getMarkerStyleString(){
    String markerSize = Integer.toString(this.markerSize);
    String markerBorderColor = StyleUtils.getHexidecimalString(this.getMarkerColor());
    String markerFillColor = StyleUtils.getHexidecimalString(this.getMarkerFillColor());
    String markerType;

    switch (this.markerType){
      case 0:
        markerType = "circle";
        break;
      case 1:
        markerType = "star";
        break;
      case 2:
        markerType = "rect";
        break;
      case 3:
        markerType = "arrow";
        break;
      // Marker types outside 0 to 3 are drawn as circles rather than rejected.
      default:
        markerType = "circle";
    }

    // Produces names of the form marker_<type>_<fill>_<border>_<size>_255. With type 1 and size 8
    // the string starts with "marker_star_" and ends with "_8_255".
    String markerStyle = "marker_" + markerType + "_" + markerFillColor + "_" + markerBorderColor + "_" + markerSize + "_255";

    return markerStyle;
  }

  /**
   * Gets the line's style string.
   *
   * @return  A style string for the line.
   *          This is returned as a string following
   *          the required map viewer specification.
   */
  public String getLineStyleString(){
    String lineStyle = "line_red_1_255";
    // The width is written as a plain integer. For example, width 3 gives "line_<hex>_3_255".
    lineStyle = "line_" + StyleUtils.getHexidecimalString(this.getCurvesColor()) + "_" + this.curveLineWidth + "_255";

    return lineStyle;
  }

  /**
   * Gets the area's style string.
   *
   * @return  A style string for the area.
   *          This is returned as a string following
   *          the required map viewer specification.
   */
  public String getAreaStyleString(){
    String areaStyle = "color_cyan_black_255";
    // Fill comes before border in the name, the reverse of the order of the setters.
    areaStyle = "color_" + StyleUtils.getHexidecimalString(this.getAreaFillColor()) + "_" +
    StyleUtils.getHexidecimalString(this.getAreaBorderColor()) + "_255";

    return areaStyle;
  }

  /**
   * Gets the area's hover style string.
   *
   * @return A style string for the area's hover effect.
   *         This is returned as a string following
   *         the required map viewer specification.
   */
  public String getHoverAreaStyleString(){
    // This gives only the border color's hex string, not a full style name.
    return StyleUtils.getHexidecimalString(this.getAreaBorderColor());
  }

  /**
   * Gets the label's style string.
   *
   * @return  A style string for the label.
   *          This is returned as a string following
   *          the required map viewer specification.
   */
  public String getLabelStyleString(){
    String labelStyle = "";
    String labelFontFamily = "Dialog";
    String labelColor = StyleUtils.getHexidecimalString(this.getLabelColor());
    String labelSize = "12";

    // The font family and size are fixed here; only the label color comes from the query settings.
    labelStyle = "text_" + labelFontFamily + "_" + labelColor + "_" + labelSize + "_false_false";

    return labelStyle;
  }

  /**
   * Gets the data map of the currently
   * selected label column, or an empty map
   * if the column is not found.
   *
   */
  public HashMap<String, String> getSelectedLabelColumnData(){
    HashMap<String, String> mappings = new HashMap<String, String>();

    // allColumnNames is only set once the query has run on a valid connection; otherwise this
    // throws NullPointerException.
    int currColIndex = this.allColumnNames.indexOf(this.labelColumn);

    if(currColIndex >= 0)
      mappings = this.columnLabelMappings.get(currColIndex);

    return mappings;
  }

  /**
   * Gets the rowid - label value map
   * of a column with index colIndex.
   * 
   * @param colIndex - The index of column whose label=>value pairs are needed.
   *
   * @return The map of the column or an empty map if the column index is not found.
   */
  public HashMap<String, String> getLabelColumnData(int colIndex){
    HashMap<String, String> mappings = new HashMap<String, String>();

    // Index follows the column order of the rewritten label query, not of candidateColumns.
    if(colIndex >= 0 && colIndex < this.columnLabelMappings.size())
      mappings = this.columnLabelMappings.get(colIndex);

    return mappings;
  }

  /**
   * Gets an ArrayList with all the columns
   * names in the query.
   *
   * @return An array list with all columns in the query.
   */
  public ArrayList<String> getAllColumnNames(){
    return this.allColumnNames;
  }

  /**
   * Compare this object to another based
   * on the layer number. It is used in
   * sorting query objects.
   *
   * @param queryObject Another query object.
   *
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(QueryObject queryObject) {
      // Lower layer numbers sort first; equal layer numbers compare as equal, so sorting keeps no
      // title order between them.
      return Integer.compare(this.layerNumber, queryObject.getLayerNumber());
  }

  /**
   * Get the geometries for the query and
   * separate them based on their type.
   *
   * @return  True if all geometries have been successfully loaded,
   *          false otherwise.
   */
  private boolean getGeometries(){
    JSDOGeometry jGeom;
    String keyRowID = "";
    String[] allColNames;
    int geomType = 0;
    int rowCount = 0;

    if(MapViewerHelper.isConnectionValid(this.cnx)){
      this.pointMap = new HashMap<String, JSDOGeometry>();
      this.curveMap = new HashMap<String, JSDOGeometry>();
      this.areaMap = new HashMap<String, JSDOGeometry>();

      this.pointKeys = new ArrayList<String>();
      this.curveKeys = new ArrayList<String>();
      this.areaKeys = new ArrayList<String>();

      try{
        // Only the first STRUCT-typed column is requested; any failure here aborts loading, so
        // loadedGeoms stays false and the point, curve and area maps stay empty but non-null.
        this.geomColName = this.getGeometryColumn(0);
      }catch(SQLException sqlEx){
        System.err.println("Error getting spatial column: " + sqlEx.getMessage());

        return false;
      }catch(Exception ex){
        System.err.println("Error finding spatial column: " + ex.getMessage());

        return false;
      }

      try{
        if(this.cnx.isClosed())
          System.err.println("Warning: connection closed");

        /* Scrollable, so the result set can be rewound later on */
        Statement stmt = this.cnx.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = stmt.executeQuery(this.queryText);

        ResultSetMetaData rsmd = rs.getMetaData();

        /* Extract column names from the result set metadata */
        allColNames = new String[rsmd.getColumnCount()];
        for(int colNum = 1; colNum <= rsmd.getColumnCount(); colNum++)
          allColNames[colNum-1] = rsmd.getColumnName(colNum);

        /* Build the query with geometry and all labels */
        String getColsQuery = MapViewerHelper.buildLabelsAndGeomQuery(this.queryText, allColNames, this.geomColName);

        /* Reexecute the query */
        rs = stmt.executeQuery(getColsQuery);
        this.queryRs = rs;
        rsmd = rs.getMetaData();

        /* Cache geometries by type */
        while(rs.next()){
          // Each row is keyed by its ROWID string, which is also the key of the label maps; a
          // repeated ROWID overwrites the map entry but adds a second key to the list.
          ROWID curROWID = new ROWID(rs.getBytes("ROWID"));
          keyRowID = curROWID.stringValue();

          try{
            /* Go from SDO_GEOMETRY to JGeometry to JSDOGeometry */
            jGeom = JSDOGeometry.recast(JSDOGeometry.load(rs.getBytes(2)));
            if(jGeom == null)
              continue; // a NULL geometry: no shape to draw
            geomType = jGeom.getType();

            // Point types are tested first, so a multipoint never reaches the curve or area
            // branches even if its type code matched them.
            if(jGeom.isPoint() || jGeom.isMultiPoint() ||
               geomType == JGeometry.GTYPE_POINT ||
               geomType == JGeometry.GTYPE_MULTIPOINT){

              this.pointMap.put(keyRowID, jGeom);
              this.pointKeys.add(keyRowID);
            }else if(!jGeom.isPoint() && !jGeom.isMultiPoint() &&
                     (geomType == JGeometry.GTYPE_CURVE ||
                      geomType == JGeometry.GTYPE_MULTICURVE)){

              this.curveMap.put(keyRowID, jGeom);
              this.curveKeys.add(keyRowID);
            }else if(!jGeom.isPoint() && !jGeom.isMultiPoint() &&
                     geomType != JGeometry.GTYPE_CURVE &&
                     geomType != JGeometry.GTYPE_MULTICURVE){

              this.areaMap.put(keyRowID, jGeom);
              this.areaKeys.add(keyRowID);
            }
          }catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);

            return false;
          }catch(java.lang.OutOfMemoryError outM){
            System.gc();
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, outM.getStackTrace()[0].toString(), outM);
          
            return false;
          }

          rowCount++;
        } // end RS while next()

        /* Only proceed with the rest if any geometries were found...*/
        if(rowCount > 0){
          /* Determine SRID */
          Vector<Integer[]> queryInfo = MapViewerHelper.getQuerySRIDS(this.queryText, this.cnx);
          // The first entry's SRID becomes the layer SRID only if every entry shares it; mixed
          // SRIDs fall back to -10, the same marker used when nothing loaded.
          Integer[] queryInfoEntry = queryInfo.get(0);

          if(MapViewerHelper.isSRIDUnique(queryInfoEntry[0], queryInfo))
            this.setSRID(queryInfoEntry[0]);
          else
            this.setSRID(-10);

          /* Get the query's Minimum Bounding Rectangle */
          this.layerMBR = this.getLayerMBR();

          /* Extract all column-label mappings */
          rs.beforeFirst();
          // The mappings are indexed in column order, so allColumnNames below must be filled from
          // the same metadata to keep indexes aligned with getLabelColumnData.
          this.columnLabelMappings = (ArrayList) MapViewerHelper.getColumnValuesMaps(rs);

          /* Get all columns in the query */
          this.allColumnNames = new ArrayList<String>();
          for(int colNum = 1; colNum <= rsmd.getColumnCount(); colNum++)
            this.allColumnNames.add(rsmd.getColumnName(colNum));
        }else{
          /* No geometries were found, so placeholder values
           * are assigned for SRID and MBR */
          this.columnLabelMappings = new ArrayList<HashMap<String, String>>();
          this.allColumnNames = new ArrayList<String>();

          // With no geometries the MBR becomes four -10 values, unlike getLayerMBR's all-zero
          // array when the MBR query fails.
          Arrays.fill(this.layerMBR, -10);
          this.setSRID(-10);
        }

        return true;
      }catch(SQLException sqlEx){
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, sqlEx.getStackTrace()[0].toString(), sqlEx);

        return false;
      }catch(Exception ex){
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);

        ex.printStackTrace();
        return false;
      }catch(java.lang.OutOfMemoryError outM){
        System.gc();
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, outM.getStackTrace()[0].toString(), outM);

        return false;
      }
    } // end if connection is valid

    return false;
  }

  /**
   * Gets the geometry column for the query.
   *
   * @param colNum The index of the spatial column.
   *
   * @return The spatial column at the requested index.
   *
   * @throws Exception If the query has no spatial columns or other exception occurs.
   * @throws SQLException If a SQL Exception occurs.
   */
  private String getGeometryColumn(int colNum) throws Exception, SQLException{
    String geomCol = "";
    int numCols = 0;

    Vector<String> queryCols = new Vector<String>();

    Statement stmt = this.cnx.createStatement();
    try{
    ResultSet rs = stmt.executeQuery(this.queryText);
    ResultSetMetaData rsmd = rs.getMetaData();

    numCols = rsmd.getColumnCount();
    for(int index = 1; index <= numCols; index++){
      // Any STRUCT column is taken to be spatial; the first STRUCT column found is the default
      // geometry column.
      if(Types.STRUCT == rsmd.getColumnType(index))
        queryCols.add(rsmd.getColumnName(index));
    } // end for loop
    }finally{
      stmt.close();
    }

    if(!queryCols.isEmpty()){
      // colNum below 1 picks the first column, colNum past the end picks the last, and any other
      // value is used as a zero-based index. With colNum 0 and STRUCT columns [A, B], the result
      // is A.
      if(colNum < 1)
        geomCol = queryCols.get(0);
      if(colNum >= queryCols.size())
        geomCol = queryCols.get(queryCols.size() - 1);
      else
        geomCol = queryCols.get(colNum);
    }else
      throw new Exception("No spatial columns");

    return geomCol;
  }

  /**
   * Gets the Minimum Bounding Rectangle for query,
   * and returns it in an array as follows:<br>
   * Array[0] - minimum X<br>
   * Array[1] - minimum Y<br>
   * Array[2] - maximum X<br>
   * Array[3] - maximum Y
   *
   * @return  The query's Minimum Bounding Rectangle in a double array,
   *          or a double array of zeros if it cannot be determined.
   */
  private double[] getLayerMBR(){
    double[] layerMBR = new double[4];

    if(this.geomColName != null){
      byte[] sdoGeomBytes;
      ResultSet rs;
      // Aggregates the MBR over the whole user query as a subquery, so the query text must be a
      // plain SELECT with no trailing semicolon.
      String query = "SELECT SDO_AGGR_MBR(" + this.geomColName + ")AS MBR FROM (" + this.queryText +")";

      try{
        Statement stmt = this.cnx.createStatement();
        try{
        rs = stmt.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();

        /* The mbr query is expected to return exactly one column */
        int colCount = rsmd.getColumnCount();
        // Anything but a single column leaves the MBR as four zeros.
        if(colCount != 1)
          return layerMBR;

        /* Go from SDO_GEOMETRY to JGeometry to JSDOGeometry */
        try{
          // next() is not checked; on an empty result getBytes throws and is logged, and the zero
          // array is returned.
          rs.next();
          sdoGeomBytes = rs.getBytes(colCount);
          JSDOGeometry jsdoGeom = JSDOGeometry.recast(JSDOGeometry.load(sdoGeomBytes));
          // The result is ordered min X, min Y, max X, max Y, as listed in the method comment.
          layerMBR = jsdoGeom.getMBR();
        }catch(OutOfMemoryError outM){
          System.gc();
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, outM.getStackTrace()[0].toString(), outM);
        }catch(Exception ex){
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
        }finally{
          stmt.close();
        }
      }catch(SQLException sqlEx){
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, sqlEx.getStackTrace()[0].toString(), sqlEx);
      }
    }

    return layerMBR;
  }

  /**
   * Gets the new name of the query.
   *
   * @return  The new title of the query.
   */
  public String getNewTitle() {
    return this.newTitle;
  }

  /**
   * Sets the new name of the query.
   *
   * @param newTitle The new title of the query.
   */
  public void setNewTitle(String newTitle) {
    this.newTitle = newTitle;
  }

  /**
   * Gets the query's candidate annotation columns.
   *
   * @return  The candidate annotation columns of the query.
   */
  public String[] getCandidateAnnotation() {
    return this.candidateColumns;
  }

  /**
   * Sets the query's candidate annotation columns.
   *
   * @param candidateColumns The candidate annotation columns of the query.
   */
  public void setCandidateColumns(String[] candidateColumns) {
    this.candidateColumns = candidateColumns;
  }

  /**
   * Gets the query's connection source's name.
   *
   * @return  The connection source's name of the query.
   */
  public String getConnectionSourceName() {
    return this.connectionSourceName;
  }

  /**
   * Sets the query's connection source's name.
   *
   * @param connectionSourceName The connection source's name of the query.
   */
  public void setConnectionSourceName(String connectionSourceName) {
    this.connectionSourceName = connectionSourceName;
  }

  /**
   * Gets the query's text.
   *
   * @return  The query's text.
   */
  public String getQueryText() {
    return this.queryText;
  }

  /**
   * Sets the query's text.
   *
   * @param queryText The query's text.
   */
  public void setQueryText(String queryText) {
    this.queryText = queryText;
  }

  /**
   * Gets the query's layer number (z-order).
   *
   * @return The layer number for the query.
   */
  public int getLayerNumber() {
    return this.layerNumber;
  }

  /**
   * Sets the query's layer number (z-order).
   *
   * @param layerNumber The layer number for the query.
   */
  public void setLayerNumber(int layerNumber) {
    this.layerNumber = layerNumber;
  }

  /**
   * Sets the query's title.
   *
   * @param queryTitle The title of the query.
   */
  public void setQueryTitle(String queryTitle) {
    this.queryTitle = queryTitle;
  }

  /**
   * Gets the query's type.
   */
  public int getType() {
    return this.type;
  }

  /**
   * Gets the query's title.
   *
   * @return  The title of the query.
   */
  public String getQueryTitle() {
    return this.queryTitle;
  }

  /**
   * Mark the query as preselected in the queries table.
   *
   * @param isPreselected True if preselected, false otherwise.
   */
  public void setPreselected(boolean isPreselected) {
    this.isPreselected = isPreselected;
  }

  /**
   * Gets the preselection status of the query in the queries table.
   *
   * @return  True if preselected, false otherwise.
   */
  public boolean isPreselected() {
    return this.isPreselected;
  }

  /**
   * Sets the color for curves.
   *
   * @param curvesColor The color for curves.
   */
  public void setCurvesColor(Color curvesColor) {
    this.curvesColor = curvesColor;
  }

  /**
   * Gets the color for curves.
   *
   * @return  The current curves color.
   */
  public Color getCurvesColor() {
    return this.curvesColor;
  }

  /**
   * Sets the curve line width.
   *
   * @param curveLineWidth Width of the curve lines.
   */
  public void setCurveLineWidth(int curveLineWidth) {
    this.curveLineWidth = curveLineWidth;
  }

  /**
   * Gets the curve line width.
   *
   * @return  The current curve line width.
   */
  public int getCurveLineWidth() {
    return this.curveLineWidth;
  }

  /**
   * Sets the marker fill color.
   *
   * @param markerFillColor The marker fill color.
   */
  public void setMarkerFillColor(Color markerFillColor) {
    this.markerFillColor = markerFillColor;
  }

  /**
   * Gets the current marker fill color.
   *
   * @return  The current marker fill color.
   */
  public Color getMarkerFillColor() {
    return this.markerFillColor;
  }

  /**
   * Sets the marker color.
   *
   * @param markerColor The marker color.
   */
  public void setMarkerColor(Color markerColor) {
    this.markerColor = markerColor;
  }

  /**
   * Gets the marker color.
   *
   * @return  The current marker color.
   */
  public Color getMarkerColor() {
    return this.markerColor;
  }

  /**
   * Sets the marker size.
   *
   * @param markerSize The marker size.
   */
  public void setMarkerSize(int markerSize) {
    this.markerSize = markerSize;
  }

  /**
   * Gets the current marker size.
   *
   * @return  The current marker size.
   */
  public int getMarkerSize() {
    return this.markerSize;
  }

  /**
   * Sets the marker type.
   *
   * @param markerType The marker type.
   */
  public void setMarkerType(int markerType) {
    this.markerType = markerType;
  }

  /**
   * Gets the marker type.
   *
   * @return  The current marker type.
   */
  public int getMarkerType() {
    return this.markerType;
  }

  /**
   * Sets the area border color.
   *
   * @param areaBorderColor The area border color.
   */
  public void setAreaBorderColor(Color areaBorderColor) {
    this.areaBorderColor = areaBorderColor;
  }

  /**
   * Sets the area fill color.
   *
   * @param areaFillColor The area fill color.
   */
  public void setAreaFillColor(Color areaFillColor) {
    this.areaFillColor = areaFillColor;
  }

  /**
   * Gets the area border color.
   *
   * @return  The current area border color.
   */
  public Color getAreaBorderColor() {
    return this.areaBorderColor;
  }

  /**
   * Gets the area fill color.
   *
   * @return  The current area fill color.
   */
  public Color getAreaFillColor() {
    return this.areaFillColor;
  }

  /**
   * Sets the annotated column.
   *
   * @param annotatedColumn The annotated column.
   */
  public void setAnnotatedColumn(String annotatedColumn) {
    this.labelColumn = annotatedColumn;
  }

  /**
   * Gets the annotated column.
   *
   * @return  The current annotated column.
   */
  public String getAnnotatedColumn() {
    return this.labelColumn;
  }

  /**
   * Gets the query object's tab identifier, which is used
   * to uniquely identify its parent QueriesTab. This is done
   * to enable removal of matching QueryObjects when an
   * entire QueriesTab is removed.
   *
   * @return  The query's tab identifier.
   */
  public String getTabIdentifier() {
    return tabIdentifier;
  }

  /**
   * Sets the query object's tab identifier, which is used
   * to uniquely identify its parent QueriesTab. This is done
   * to enable removal of matching QueryObjects when an
   * entire QueriesTab is removed.
   *
   * @param tabIdentifier The parent QueriesTab's identifier.
   */
  public void setTabIdentifier(String tabIdentifier) {
    this.tabIdentifier = tabIdentifier;
  }

  public int getSRID() {
    return srid;
  }

  /**
   * Stores the value without checking it; -10 is the value used elsewhere here for "unknown".
   */
  public void setSRID(int srid) {
    this.srid = srid;
  }

  /**
   * Sets this query to be a new one, i.e.
   * a layer added by the user in the GUI
   * interface, instead of just the default
   * ones created at startup.
   */
  public void setNewlyCreated(){
    this.isNewlyCreated = true;
  }

  /**
   * Checks if the layer for this query was made
   * by the users, e.g. if it has been made a new layer
   * and not just one added at startup, the system maps
   * or restored from a previous session.
   *
   * @return  True if the layer is newly created, false in anything else.
   */
  public boolean isUserCreated(){
    return this.isNewlyCreated;
  }

  /**
   * Get the connection pertaining to this query.
   *
   * @return  The connection instance on which this query runs.
   */
  public Connection getCnx() {
    return this.cnx;
  }

  /**
   * Gets the HashMap containing all point JSDOGeometry objects.
   *
   *
   * @return  A map of JSDOGeometry objects representing points with ROWIDs as keys.
   */
  public Map<String, JSDOGeometry> getPointMap() {
    return this.pointMap;
  }

  /**
   * Gets the HashMap containing all curve JSDOGeometry objects.
   *
   *
   * @return  A map of JSDOGeometry objects representing curves with ROWIDs as keys.
   */
  public Map<String, JSDOGeometry> getCurveMap() {
    return this.curveMap;
  }

  /**
   * Gets the HashMap containing all area JSDOGeometry objects.
   *
   *
   * @return  A map of JSDOGeometry objects representing areas with ROWIDs as keys.
   */
  public Map<String, JSDOGeometry> getAreaMap() {
    return this.areaMap;
  }

  /**
   * Gets the ArrayList containing all point JSDOGeometry keys.
   *
   *
   * @return  A list of unique point ROWIDs.
   */
  public List<String> getPointKeys() {
    return this.pointKeys;
  }

  /**
   * Gets the ArrayList containing all curve JSDOGeometry keys.
   *
   *
   * @return  A list of unique curve ROWIDs.
   */
  public List<String> getCurveKeys() {
    return this.curveKeys;
  }

  /**
   * Gets the ArrayList containing all area JSDOGeometry keys.
   *
   *
   * @return  A list of unique area ROWIDs.
   */
  public List<String> getAreaKeys() {
    return this.areaKeys;
  }

  /**
   * Gets the name of the geometry column used in this query.
   *
   *
   * @return  The name of the spatial column used for geometry (if none, then null).
   */
  public String getGeomColName() {
    return this.geomColName;
  }

  /**
   * Gets the query's minimum boundary rectangle in the form:
   * [0] -  MIN_X<br>
   * [1] -  MIN_Y<br>
   * [2] -  MAX_X<br>
   * [3] -  MAX_Y<br>.
   *
   *
   * @return  A double array holding the Minimum Boundary Rectangle
   *          in the form of four elements as described above.
   */
  public double[] getMBR() {
    return this.layerMBR;
  }

  /**
   * Checks if the label chosen into the
   * queriesTable for this query changed from the
   * one in the combo box of the queryobject.
   *
   * @return  True if the label column in the choice box differs, false otherwise
   */
  public boolean isLabelChanged() {
    return this.labelChanged;
  }

  /**
   * Sets the label change status for the query.
   *
   * @param labelChanged The label change status (true/false).
   */
  public void setLabelChanged(boolean labelChanged) {
    this.labelChanged = labelChanged;
  }

  /**
   * Sets the label color.
   *
   * @param labelColor The label color.
   */
  public void setLabelColor(Color labelColor) {
    this.labelColor = labelColor;
  }

  /**
   * Gets the label color.
   *
   * @return  The current label color.
   */
  public Color getLabelColor() {
    return labelColor;
  }

  /**
   * Gets the query's result set.
   *
   * @return  The query's result set.
   */
  public ResultSet getQueryRs(){
    return this.queryRs;
  }

  /**
   * Checks if all geometries have been loaded for this query.
   *
   * @return  True if the geometries for this query have been loaded, false otherwise.
   */
  public boolean areGeomsLoaded(){
    return this.loadedGeoms;
  }

  public void printInfo(){
    System.out.println("Name: " + this.getQueryTitle());
    System.out.println("NewName: " + this.getNewTitle());
    System.out.println("Query: " + this.getQueryText());
    System.out.println("Annot: " + this.getAnnotatedColumn());
    System.out.println("Layer: " + this.getLayerNumber());
    System.out.println("SRID: " + this.getSRID());
    System.out.println("TABID: " + this.getTabIdentifier());
    System.out.println("******************************");
  }
}
