/*
 * Builds the per-layer Properties for a query result drawn on the map canvas, and picks render
 * styles from a QueryObject. getLayerProperties fills the keys that MainCanvasDataSource.init
 * checks, plus SRID, column name, MBR and sublayer type. It then calls setLayerStyle, which reads
 * the sublayer type back to choose a marker, line or area style. getTranslatedLayerIndex maps a
 * query's list position and geometry type to a slot among three layers per query. The connection
 * set here is what checkGeometryValidity validates against.
 */
package oracle.dbtools.spatial.mapviewer.model;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.maps.tools.configurable.FeatureSelectionConfigurable;

public class RenderingPanelModel {
    /**
     * These values serve both as the stored sublayer_type and as the selector in
     * getTranslatedLayerIndex.
     */
    public static final int TYPE_POINT = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_AREA = 2;
    private SpatialReorderableTableModel tableModel;
    private final Dimension DEFAULT_DIMENSION = new Dimension(500, 400);
    /**
     * The getter hands out this array itself, so a caller that writes into it changes what later
     * callers receive.
     */
    private final double[] INIT_DATA_WINDOW = new double[] {0.0, 0.0, 10.0, 10.0};
    
    private Connection modelConn;
    private FeatureSelectionConfigurable configurationLayer;
    
    
    public RenderingPanelModel(SpatialReorderableTableModel model){
        tableModel = model;
    }
    
    public void setConnection(Connection conn){
        modelConn = conn;
    }
    
    public Connection getConnection(){
        return modelConn;
    }
    
    public SpatialReorderableTableModel getTableModel(){
        return tableModel;
    }
    public double[] getInitialDataWindow(){
        return INIT_DATA_WINDOW;
    }
    
    public Dimension getInitialDimension(){
        return DEFAULT_DIMENSION;
    }
    
    /**
     * Throws NumberFormatException when sublayer_type is absent or non-numeric. Every value other
     * than point or line, including unknown ones, gets the area style, so the initial style string
     * is always replaced.
     */
    public void setLayerStyle(Properties layerProps, QueryObject qObject){
        String type = "unknown";
        // Geometry Features
        int sublayerType = Integer.parseInt(layerProps.getProperty(MainCanvasDataSource.PROPERTY_SUBLAYER_TYPE));
       
        String newStyle = "color_cyan_black_255";
        switch(sublayerType){
            case TYPE_POINT: newStyle = qObject.getMarkerStyleString(); type = "point"; break;
            case TYPE_LINE: newStyle = qObject.getLineStyleString(); type = "line"; break;
            case TYPE_AREA: default: newStyle = qObject.getAreaStyleString(); type = "area"; break;
        }
        String labelStyle = qObject.getLabelStyleString();
        
        // The property keys are named after the framework classes that read them.
        layerProps.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle", newStyle); 
        layerProps.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle", labelStyle);
        layerProps.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor", qObject.getHoverAreaStyleString());
    }
    /**
     * The geometry column index is always 0. getMBR is read as xmin, ymin, xmax, ymax at indices 0
     * to 3. A type outside 0 to 2 leaves sublayer_type unset, so the setLayerStyle call at the end
     * throws NumberFormatException.
     */
    public Properties getLayerProperties(QueryObject qObject, int type){
        Properties layerProps = new Properties();
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_QUERY, qObject.getQueryText());
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_LAYER_IDX, Integer.toString(qObject.getLayerNumber()));
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_GEOM_COLUMN_IDX,Integer.toString(0));
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_VISIBLE, Boolean.toString(qObject.isPreselected()));
        
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_GEOMCOLUMN_NAME, qObject.getGeomColName());
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_TABLE_SRID, Integer.toString(qObject.getSRID()));
        
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_LAYER_MBR_XMIN, Double.toString(qObject.getMBR()[0]));
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_LAYER_MBR_YMIN, Double.toString(qObject.getMBR()[1]));
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_LAYER_MBR_XMAX, Double.toString(qObject.getMBR()[2]));
        layerProps.setProperty(MainCanvasDataSource.PROPERTY_LAYER_MBR_YMAX, Double.toString(qObject.getMBR()[3]));
        switch(type){
            case (RenderingPanelModel.TYPE_POINT):
                layerProps.setProperty(MainCanvasDataSource.PROPERTY_SUBLAYER_TYPE, Integer.toString(TYPE_POINT)); 
                break;
            case (RenderingPanelModel.TYPE_LINE):
                layerProps.setProperty(MainCanvasDataSource.PROPERTY_SUBLAYER_TYPE, Integer.toString(TYPE_LINE)); 
                break;
            case (RenderingPanelModel.TYPE_AREA):
                layerProps.setProperty(MainCanvasDataSource.PROPERTY_SUBLAYER_TYPE, Integer.toString(TYPE_AREA)); 
                break;
        }
        setLayerStyle(layerProps, qObject);
        return layerProps;
    }
    
    public int getTranslatedLayerIndex(int queryListIndex, int layerType){
        int layerIndex = queryListIndex*3;
        switch(layerType){
            case TYPE_POINT:return (layerIndex + 3);
            case TYPE_LINE: return (layerIndex + 2);
            case TYPE_AREA: return (layerIndex + 1);
            default: return -1;
        }
    }
    
    /**
     * Validates against the connection from setConnection. A SQLException is logged as SEVERE and
     * any other exception as INFO; both paths give false, so true means the helper actually
     * answered true.
     */
    public boolean checkGeometryValidity(Struct geom){
        boolean isValid = false;
        try{
            isValid = MapViewerHelper.isGeometryValid(geom, getConnection());
        }catch (SQLException s){
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, s.getStackTrace()[0].toString(), s);
            s.printStackTrace();
            return false;
            }catch (Exception e){
            Logger.getLogger(this.getClass().getName()).log(Level.INFO, e.getStackTrace()[0].toString(), e);
            e.printStackTrace();
            }   
        return isValid;
        }
}
