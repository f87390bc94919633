/*
 * Holds the in-memory inputs that MainCanvasDAO turns into features: a layer, a connection, an
 * ordered key list, a key-to-geometry map and an optional key-to-label map. It also holds the
 * layer properties that init checks. Callers fill the list and maps through the setters before
 * loading. getDataAccessObject binds a new DAO to this instance. The property-name constants are
 * shared with RenderingPanelModel, which builds the Properties passed to init.
 */
package oracle.dbtools.spatial.mapviewer.model;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.maps.core.Layer;
import oracle.sdovis.util.JDBCUtil;
import oracle.spatial.edit.model.AbstractDataAccessObject;
import oracle.spatial.edit.model.AbstractDataSource;

public class MainCanvasDataSource extends AbstractDataSource {
    
    /**
     * The key string of this constant is "true", so the visibility flag is stored under a property
     * named true.
     */
    public static final String PROPERTY_VISIBLE = "true";
    public static final String PROPERTY_QUERY = "query";
    public static final String PROPERTY_GEOM_COLUMN_IDX = "geomcolumnidx";
    public static final String PROPERTY_LAYER_IDX = "layeridx";
    public static final String PROPERTY_LAYER_MBR_XMIN = "layermbr_xmin";
    public static final String PROPERTY_LAYER_MBR_XMAX = "layermbr_xmax";
    public static final String PROPERTY_LAYER_MBR_YMIN = "layermbr_ymin";
    public static final String PROPERTY_LAYER_MBR_YMAX = "layermbr_ymax";
    public static final String PROPERTY_SUBLAYER_TYPE = "sublayer_type";
    
    /**
     * Protected, so MainCanvasDAO and RenderingPanelModel in this package can read and write these
     * two keys.
     */
    protected static final String PROPERTY_GEOMCOLUMN_NAME = "geomcolumnname";
    protected static final String PROPERTY_TABLE_SRID = "tablesrid";
    
    private Layer dataLayer;
    private Connection mapConnection;
    private double [] layerMBR;
    private List<String> geomKeys;
    private Map geometryMap;
    private HashMap<String,String> columnLabelMappings;
    
     /**
      * The key list and geometry map start empty, so a load before the setters are called yields
      * no features instead of failing.
      */
     public MainCanvasDataSource(Layer dataLayer) {
         this.dataLayer =  dataLayer;
         geometryMap = new HashMap();
         geomKeys =  new ArrayList<String>();
     }
     
     /**
      * Returns false, storing nothing, when props is null or when query, geomcolumnidx or layeridx
      * is absent or empty. A non-numeric geomcolumnidx throws NumberFormatException instead of
      * returning false.
      */
     public boolean init(Properties props){

        if(props == null)
        {
            return false;
        }
        if(props.getProperty(PROPERTY_QUERY) == null || props.getProperty(PROPERTY_QUERY).equals("")){
            return false;
        }
        if(props.getProperty(PROPERTY_GEOM_COLUMN_IDX) == null || props.getProperty(PROPERTY_GEOM_COLUMN_IDX).equals("")){
            return false;
        }
        // parsed only to reject a non-numeric column index
        int geomColumnIndex = Integer.parseInt(props.getProperty(PROPERTY_GEOM_COLUMN_IDX));
        
        if(props.getProperty(PROPERTY_LAYER_IDX) == null || props.getProperty(PROPERTY_LAYER_IDX).equals("")){
            return false;
        }
        
        // The passed props become defaults of a new Properties, so lookups through connProperties
        // still see later changes made to props.
        connProperties = new Properties(props);
        
        return true;
    }
    /**
     * Each call returns a new DAO, and all of them read this same instance's state.
     */
    public AbstractDataAccessObject getDataAccessObject(){
        return new MainCanvasDAO(this);
    }
    
    /**
     * A null connection is rejected and any earlier one is kept.
     */
    public boolean setLayerConnection(Connection conn){
        if(conn != null){
            mapConnection = conn;
            return true;
        }else{
            return false;
        }
    }
    public double[] getMBR(){
        return layerMBR;
    }
    
    /**
     * Requires a successful init and a connection. A missing or non-numeric tablesrid throws
     * NumberFormatException, and without init connProperties is null.
     */
    public boolean isGeodetic()throws Exception{
        String tableSrid = connProperties.getProperty(PROPERTY_TABLE_SRID);
        return JDBCUtil.isGeodeticSRID(mapConnection, Long.parseLong(tableSrid));
    }
    
    public Connection getConnection(){
        return mapConnection;
    }
    
    public List getKeys(){
        return geomKeys;
    }
    
    public Map getMap(){
        return geometryMap;
    }
    public Layer getLayer(){
        return dataLayer;
    }
    
    public HashMap<java.lang.String, java.lang.String> getColumnLabels()
    {
        return columnLabelMappings;
    }
    /**
     * The setters store the caller's objects without copying, so changes the caller makes later
     * show through to the DAO.
     */
    public void setGeomKeys(List<String> keys)
    {
        geomKeys = keys;
    }
    public void setGeometryMap(Map geoms)
    {
        geometryMap = geoms;
    }
    public void setLabelMap(HashMap<String, String> labels){
        columnLabelMappings = labels;
    }
    
    public List<String> getGeomKeys(){
        return geomKeys;
    }

}
