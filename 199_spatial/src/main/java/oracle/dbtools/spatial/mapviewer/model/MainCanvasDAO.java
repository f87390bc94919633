/*
 * Turns geometries already held in memory by a MainCanvasDataSource into map features, instead of
 * querying tables. loadDataInto walks the source's ordered key list. For each key it looks up the
 * geometry and the optional label, wraps them in a GeometryFeature tied to the source's layer, and
 * reports progress through the callback. getTableAttributesMetadata reads the SRID and geometry
 * column name from the properties MainCanvasDataSource.init stored, and asks the source whether
 * that SRID is geodetic. Most other operations return a fixed false, zero, null or empty array
 * without touching the connection.
 */
package oracle.dbtools.spatial.mapviewer.model;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.maps.core.Layer;
import oracle.maps.geoobject.AbstractFeature;
import oracle.maps.geoobject.GeometryFeature;
import oracle.maps.geoobject.WorkSpace;
import oracle.mapviewer.share.AnnotationTextMetadata;
import oracle.mapviewer.share.FeatureConflictDescriptor;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.MVThemeMetadata;
import oracle.mapviewer.share.MVTileLayerMetadata;
import oracle.mapviewer.share.NetworkMetadata;
import oracle.mapviewer.share.Sequence;
import oracle.mapviewer.share.SpatialColumnExtent;
import oracle.mapviewer.share.SpatialTableMetadata;
import oracle.mapviewer.share.TopologyMetadata;
import oracle.mapviewer.share.TopologyPrimitives;
import oracle.mapviewer.share.TopologyRelation;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.SRS;
import oracle.spatial.edit.model.AbstractDataAccessObject;
import oracle.spatial.edit.model.AbstractDataModel;
import oracle.spatial.edit.model.AbstractDataSet;
import oracle.spatial.edit.model.AbstractDataSource;
import oracle.spatial.edit.model.MDSException;
import oracle.spatial.edit.session.MDSEditSession;
import oracle.spatial.edit.util.TableAttributesMetadata;
import oracle.spatial.geometry.JGeometry;

public class MainCanvasDAO extends AbstractDataAccessObject {
    
    public MainCanvasDAO(AbstractDataSource dataSource) {
        super(dataSource);
    }
    
    /**
     * Reports whether the data source already holds a live connection; nothing is opened here, so
     * the answer depends on what was passed to setLayerConnection. A SQLException from isClosed
     * propagates to the caller.
     */
    public boolean openConnection() throws Exception{
        Connection conn =  ((MainCanvasDataSource)this.dataSource).getConnection();
        if(conn == null || conn.isClosed())
            return false;
        else 
            return true;
    }
    
    /**
     * Returns false and leaves the data source's connection open; this DAO never closes it.
     */
    public boolean closeConnection() throws Exception{
        return false;
    }
    
    /**
     * The sequence operations ignore the name and return 0, false or null; getSequences gives null
     * rather than an empty Vector, so callers must check for null before iterating.
     */
    public long getSequenceNextValue(String sequenceName) throws Exception, MDSException {
        return 0;
    }
    
    public long getSequenceCurrentValue(String sequenceName) throws Exception, MDSException {
        return 0;
    }
    
    public boolean sequenceExists(String sequenceName) throws Exception, MDSException {
        return false;
    }
    
    public boolean createSequence(String sequenceName, long numberStart) throws Exception, MDSException {
        return false;
    }
    
    public Vector<Sequence> getSequences() throws Exception, MDSException {
        return null;
    }
    
    /**
     * The bounds, workspace, column, table, owner, where clause, maxFeatures, reset and
     * propertySupport arguments are ignored: every key is loaded, so maxFeatures does not cap the
     * count. Features are appended to the caller's vector without clearing it. With three keys the
     * vector grows by three, the callback runs three times and 3 is returned.
     */
    public int loadDataInto(Vector<AbstractFeature> features, Callable callback, PropertyChangeSupport propertySupport, Rectangle2D bounds, WorkSpace workspace, String geomColumn, String tableName, 
                             String owner, String whereClause, long maxFeatures, boolean reset) throws Exception, MDSException {
        // The casts assume the DAO was created by MainCanvasDataSource.getDataAccessObject. The
        // label map stays null until setLabelMap is called, and then every feature gets a null
        // label.
        List keys = ((MainCanvasDataSource) dataSource).getKeys();
        // The map and label map are read live from the data source, so each feature holds the same
        // geometry object that is stored in the source's map.
        Map geoms = ((MainCanvasDataSource) dataSource).getMap();
        Layer layer = ((MainCanvasDataSource) dataSource).getLayer();
        HashMap columnLabelMappings = ((MainCanvasDataSource) dataSource).getColumnLabels();
        
        // Keys are taken in list order, which fixes the order of the appended features; a key
        // missing from the geometry map gets a null geometry from get.
        for(int i=0; i<keys.size(); i++) {
            // The key list is raw, so a non-String entry fails here with a ClassCastException.
            String key = (String)keys.get(i);
            JSDOGeometry geom = (JSDOGeometry) geoms.get(key);
            String label = columnLabelMappings == null ? null : (String)columnLabelMappings.get(key);
            AbstractFeature feature = new GeometryFeature();
            feature.setLayer(layer);
            feature.setSpatialAttribute(geom);
            feature.setKey(key);
            // Every feature gets a "label" string attribute, even when the lookup found no label.
            feature.setAttribute("label", Field.createField(label, "string"));
            features.add(feature);
            // The callback runs after each add; if it throws, the loop stops and the features
            // already appended stay in the caller's vector.
            callback.call();
        }    
        
        // Equals the number of features appended, since each key yields exactly one feature.
        return keys.size();
    }
    
    /**
     * Returns null; in-memory features are delivered only through loadDataInto.
     */
    public Vector<AbstractFeature> loadData(Rectangle2D bounds, WorkSpace workSpace, String geomColumn, String tableName, 
                             String owner, String whereClause, long maxFeatures, boolean reset) throws Exception, MDSException {
        
        return null;
    }
    
    /**
     * Returns null whatever keys are asked for.
     */
    public Vector<AbstractFeature> loadFeatures(String[] keys, String tableName, String owner, String whereClause, WorkSpace workSpace, int maxFeatures) throws Exception{ 
        return null;
    }
    
    /**
     * Network and topology lookups return null here; the array-returning ones below return empty
     * arrays, so loops over their results simply do nothing.
     */
    public NetworkMetadata loadNetworkMetadata(String networkName) throws Exception, MDSException {
        return null;
    }
    
    public TopologyMetadata loadTopologyMetadata(String transactionID, String topologyName, String namespaceName) throws Exception, MDSException {
        return null;
    }
    
    public TopologyMetadata[] loadTopologyLayersMetadata(String topologyName) throws Exception, MDSException {
        return new TopologyMetadata[0];
    }
    
    public TopologyPrimitives loadTopologyPrimitives(String name, Rectangle2D bounds, WorkSpace workspace) throws Exception, MDSException {
        return null;
    }
    
    public TopologyPrimitives loadTopologyPrimitives(String name, int[] faces, int[] nodes, int[] edges, WorkSpace workspace) throws Exception, 
            MDSException {
        return null;
    }
    
    public Vector<AbstractFeature> loadTopologyFeatures(String name, String primitiveType, String topologyLayer, Rectangle2D bounds, 
            WorkSpace workspace) throws Exception, MDSException {
        
        return null;
    }
    
    public String[] getTopologyFeatureTables(String name) throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getFeatureTableTopologies(String name, String owner) throws Exception, MDSException {
        return new String[0];
    }
    
    public TopologyRelation[] getRelationsForTopologyPrimitive(String owner, int primitiveChild, int featureID, WorkSpace workspace) throws Exception, MDSException {
        return new TopologyRelation[0];
    }
    
    public TopologyRelation[] getRelationsForTopologyChildFeature(String owner, int primitiveChild, int featureID, WorkSpace workspace) throws Exception, MDSException {
        return new TopologyRelation[0];
    }
    
    public String[] getTopologyNames() throws Exception, MDSException {
        return new String[0];
    }
    
    /**
     * Annotation metadata is neither read nor written; the create and update calls report false.
     */
    public AnnotationTextMetadata loadAnnotationTextMetadata(String attributeName, String table) throws Exception, MDSException {
        return null;
    
    }
    
    public boolean createAnnotationTextMetadata(String attributeName, String table, Double priority, String tableName, String owner) throws Exception, MDSException {
        return false;
    }
    
    public boolean updateAnnotationTextMetadata(String attributeName, String table, Double priority, String tableName, String owner) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Topology creation and linking report false without touching the database.
     */
    public boolean createTopology(String tableName, double minRes, int id) throws Exception, MDSException {
        return false;
    }
    
    public boolean relateFeatureTableWithTopology(String tableName, String name, String owner, String topology, int geoType) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Saving reports false; nothing is written back from the data set or model.
     */
    public boolean saveDataSet(AbstractDataSet dataset) throws Exception, MDSException {
        return false;
    }
    
    public boolean saveDataModel(AbstractDataModel model) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Workspace switching reports false and leaves the connection as it is.
     */
    public boolean goToWorkspace(WorkSpace workspace) throws Exception{
        return false;
    }
    
    public String[] getNetworkNames() throws Exception, MDSException {
        return new String[0];
    }
    
    /**
     * Counts and existence checks below answer 0 or false for any input.
     */
    public long getNetworkMaxId(String name, String type) throws Exception, MDSException {
        return 0;
    }
    
    public boolean dataTableExists(String name)  throws Exception {
        return false;
    }
    
    public long getRecordCount(String name, String owner)  throws Exception {
        return 0;
    }
    
    public boolean topoFacesHaveMismatchOfFeatures(String firstTopo, long totalFaces, long sumTotal) throws Exception {
        return false;
    }
    
    public boolean topoEdgesHaveMismatchOfFeatures(String firstTopo, long totalFaces, long sumTotal) throws Exception {
        return false;
    }
    
    public boolean tableHasAttributeWithValue(String t1Name, String t1Owner, String tempJoinCol, String srid) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Each set operation, for raw geometries or features, returns null instead of a computed
     * geometry.
     */
    public JGeometry union(JGeometry geom, JGeometry[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public JGeometry union(AbstractFeature geom, AbstractFeature[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public JGeometry difference(JGeometry geom, JGeometry[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public JGeometry difference(AbstractFeature geom, AbstractFeature[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public JGeometry intersection(JGeometry geom, JGeometry[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public JGeometry intersection(AbstractFeature geom, AbstractFeature[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    /**
     * Returns null, not an empty table, so callers get no per-feature validation messages.
     */
    public Hashtable<String, String> validateFeatureGeometries(String geomColumn, AbstractFeature[] geoms, double tolerance) throws Exception, MDSException {
        return null;
    }
    
    public String getTablePrimaryKey(String tableName) throws Exception, MDSException {
        return null;
    }
    
    public boolean setTablePrimaryKey(String tableName, String spatialTablePK) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Version-enabling calls report false and the conflict queries return null, 0 or empty arrays.
     */
    public boolean enableVersioning(String tableName, String owner, boolean enable, String oldWS, String newWS) throws Exception, MDSException {
        return false;
    }
    
    public boolean isTableVersioned(String tableName, String owner) throws Exception, MDSException {
        return false;
    }
    
    public boolean disableVersioning(String tableName, boolean keepLocks, boolean keepData, boolean releaseLocks) throws Exception, MDSException {
        return false;
    }
    
    public Vector<FeatureConflictDescriptor> getTableWorkspaceConflicts(String tableName, String geomColumn, String workspaceName) throws Exception, MDSException {
        return null;
    }
    
    public int resolveTableWorkspaceConflicts(String tableName, String geomColumn, String workspaceName, Vector<FeatureConflictDescriptor> conflicts) throws Exception, MDSException {
        return 0;
    }
    
    public boolean mergeTableWorkspaces(String oldWS, String newWS)  throws Exception, MDSException {
        return false;
    }
    
    public String[] getSessionWorkspaceModifiedLayers(String workspaceName) throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getModifiedTablesForWorkspace(String workspaceName)  throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getModifiedWorkspacesForTable(String tableName)  throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getModifiedWorkspacesForTopology(String topologyName) throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getVersionedTables()  throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getGeometryAttributes(String tableName)  throws Exception, MDSException {
        return new String[0];
    }
    
    public String[] getNonComplexAttributes(String tableName)  throws Exception, MDSException {
        return new String[0];
    }
    
    /**
     * Theme, tile layer and spatial table lists come back as null, not as empty Vectors.
     */
    public Vector<MVThemeMetadata> getMapViewerThemesMetadata() throws Exception {
        return null;
    }
    
    public Vector<MVTileLayerMetadata> getMapViewerTileLayersMetadata() throws Exception {
        return null;
    }
    
    public Vector<SpatialTableMetadata> getSpatialTablesMetadata() throws Exception, MDSException {
        return null;
    }
    
    /**
     * Edit-session calls report false, and the session lookups return null or an empty array.
     */
    public boolean createEditSession(String SpatialTableName, String geomColumn, boolean versionEnabled) throws Exception, MDSException {
        return false;
    }
    
    public boolean removeEditSession(String sessionID) throws Exception, MDSException {
        return false;
    }
    
    public boolean updateEditSession(MDSEditSession session) throws Exception, MDSException {
        return false;
    }
    
    public String[] getEditorSessions()  throws Exception, MDSException {
        return new String[0];
    }
    
    public String getEditSession(String editSessionName)  throws Exception, MDSException {
        return null;
    }
   
    public boolean startEditingSession(String tableName, JGeometry mbr)  throws Exception, MDSException {
        return false;
    }
    
    public boolean endEditingSession(String tableName)  throws Exception, MDSException {
        return false;
    }

    public boolean clearCachedSessions() throws Exception, MDSException {
        return false;
    }
    
    /**
     * Only tableName is used from the arguments. The spatial column comes from the stored
     * properties, not from the spatialColumn argument. Each of the three steps has its own try, so
     * one failure is logged at WARNING and the others still run. If tablesrid is absent,
     * Long.parseLong(null) throws NumberFormatException, and the SRID is left unset while the
     * column name is still set.
     */
    public TableAttributesMetadata getTableAttributesMetadata(String tableName, String spatialColumn, String owner) throws Exception, MDSException {
        TableAttributesMetadata metadata = new TableAttributesMetadata(tableName);
        try {
            metadata.setSRID(Long.parseLong(dataSource.getConnectionProperties().getProperty(MainCanvasDataSource.PROPERTY_TABLE_SRID)));
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        
        try{
            metadata.setSpatialColumn(dataSource.getConnectionProperties().getProperty(MainCanvasDataSource.PROPERTY_GEOMCOLUMN_NAME));
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        try{
            // isGeodetic parses the same tablesrid property and also needs the connection, so a
            // missing SRID makes both this step and the SRID step fail.
            metadata.setGeodeticSRID(((MainCanvasDataSource)this.dataSource).isGeodetic());
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return metadata;
    }
    
    /**
     * Table creation reports false for any column definitions.
     */
    public boolean createTable(String tableName, String[] columnNames, String[] columnTypes, boolean[] nullability, String geomColumn, Vector<SpatialTableMetadata> dd) throws Exception, MDSException {
        return false;
    }
    
    /**
     * Extent, SRS and base-map lookups return null or an empty array.
     */
    public SpatialColumnExtent getSpatialColumnExtent(String tableName, String spatialColumn, String owner, String user)  throws Exception, MDSException {
        return null;
    }
    
    public SRS getSRS(String name) throws Exception, MDSException {
        return null;
    }
    
    public Vector<String> getMapViewerBaseMaps() throws Exception, MDSException {
        return null;
    }
    
    public String[] getMapViewerBasemapThemeNames(String basemapName) throws Exception, MDSException {
        return new String[0];
    }
    
    /**
     * Row locking and unlocking for a bounding box both report false.
     */
    public boolean lockTopologyRows(String tableName, String spatialColumn, double xmin, double xmax, double ymin, double ymax) throws Exception, MDSException {
        return false;
    }
    
    public boolean unlockTopologyRows(String tableName, String spatialColumn, double xmin, double xmax, double ymin, double ymax) throws Exception, MDSException {
        return false;
    }
    
    
}
