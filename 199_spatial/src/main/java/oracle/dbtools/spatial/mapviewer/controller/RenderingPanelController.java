/*
 * Coordinates a map canvas view with its table model, where each query row is drawn as three
 * GeometrySetLayers (points, curves and areas) whose canvas positions come from
 * RenderingPanelModel.getTranslatedLayerIndex. Adding, moving, removing and restyling layers are
 * handed straight to RenderingPanelView. When a row's query or labels change, updateLayer stores
 * the old definition, the new query text and the row in fields. replaceTask then builds the
 * replacement QueryObject on a background task and swaps layer and table row on the Swing thread
 * once it finishes. Highlighting loads a database geometry and marks every layer whose data holds
 * an equal JGeometry.
 */
package oracle.dbtools.spatial.mapviewer.controller;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.mapviewer.model.MainCanvasDataSource;
import oracle.dbtools.spatial.mapviewer.model.RenderingPanelModel;
import oracle.dbtools.spatial.mapviewer.view.RenderingPanelView;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.spatial.edit.layer.GeometrySetLayer;
import oracle.spatial.geometry.JGeometry;

/**
 * Functionality for mapviewer and map tables.
 * Contains the ability to update the mapviewer canvas, create Tasks to update spatial container and handle common map canvas needed actions.
 *
 */
public class RenderingPanelController {

    /**
     * Supplies layer positions, layer properties and styles, the connection and the table model
     * that holds rows, SRID and saved highlights.
     */
    RenderingPanelModel panelModel;
    RenderingPanelView panelView;
    /**
     * Definition being replaced. updateLayer sets it, and buildQueryObject, layerConnection and
     * insertObjectInTable read it later, so it must be set before replaceTask runs.
     */
    QueryObject origData;
    /**
     * Query text of the new definition. It becomes the rebuilt object's query and is used again to
     * look up SRIDs.
     */
    String proposedQuery;
    /**
     * Row and layer index to replace, stored exactly as passed to updateLayer.
     */
    int selectedRow;
    /**
     * Written by the background task's doWork and read on the Swing thread in taskFinished.
     */
    private QueryObject queryObj;

    public RenderingPanelController(RenderingPanelModel panelModel,
                                    RenderingPanelView panelView) {
        this.panelModel = panelModel;
        this.panelView = panelView;
    }


    /**
     * The incoming row is one higher than the row used for layer positions, and a value of 0 or
     * less adds nothing. For example, selectedRow 3 asks the model for the point, line and area
     * positions of row 2.
     */
    public void addLayerToCanvas(QueryObject queryObject, int selectedRow) {

        selectedRow--;
        if (selectedRow < 0) {
            return;
        }

        // 0 = points, 1 = curves, 2 = areas
        int pointsLayerPos = panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_POINT);
        int curvesLayerPos = panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_LINE);
        int areasLayerPos = panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_AREA);
        Properties pointProps =
            panelModel.getLayerProperties(queryObject, RenderingPanelModel.TYPE_POINT);
        Properties curvesProps =
            panelModel.getLayerProperties(queryObject, RenderingPanelModel.TYPE_LINE);
        Properties areasProps =
            panelModel.getLayerProperties(queryObject, RenderingPanelModel.TYPE_AREA);
        // Adds the area layer first, then curves, then points, and gives all three the same label
        // column data.
        panelView.addGeometrySetLayer(areasProps, areasLayerPos,
                                      queryObject.getAreaKeys(),
                                      queryObject.getAreaMap(),
                                      queryObject.getSelectedLabelColumnData());
        panelView.addGeometrySetLayer(curvesProps, curvesLayerPos,
                                      queryObject.getCurveKeys(),
                                      queryObject.getCurveMap(),
                                      queryObject.getSelectedLabelColumnData());
        panelView.addGeometrySetLayer(pointProps, pointsLayerPos,
                                      queryObject.getPointKeys(),
                                      queryObject.getPointMap(),
                                      queryObject.getSelectedLabelColumnData());

        /* Make sure newly added layers have selects enabled!*/
        panelView.setLastLayerSelectable();
    }

    public void moveLayer(int draggedIndex1, int droppedIndex1) {
        panelView.moveLayer(draggedIndex1, droppedIndex1);
    }

    public void refreshLayers() {
        panelView.refreshLayers();
    }

    public void removeLayer(int selectedRow) {
        panelView.removeLayer(selectedRow);
    }

    public void removeAllLayers() {
        panelView.removeAllLayers();

    }

    /**
     * Visits every canvas position rather than only this controller's layers, then clears the
     * view's selected object key once.
     */
    public void clearAllSelections() {
        GeometrySetLayer gsl;
        int all = panelView.getCanvas().getLayerManager().size();
        for (int i = 0; i < all; i++) {
            try {
                // A layer that is not a GeometrySetLayer throws ClassCastException and is skipped
                // silently. Any other failure is printed and the loop moves on to the next
                // position.
                gsl =
                        (GeometrySetLayer)panelView.getCanvas().getLayerManager().getLayerByPosition(i);
                if (gsl != null) {
                    gsl.clearSelection();
                }
            } catch (ClassCastException ccex) {
                //do nothing
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        panelView.clearSelectedObjKey();
    }

    /**
     * Uses selectedRow as given, without the decrement that addLayerToCanvas applies, to find the
     * three layers of the row.
     */
    public void updateLayer(int selectedRow, QueryObject newDefinition) {

        boolean flag = newDefinition.isPreselected();
        int mapIdx =
            panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_POINT);

        int lineIdx =
            panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_LINE);

        int polyIdx =
            panelModel.getTranslatedLayerIndex(selectedRow, RenderingPanelModel.TYPE_AREA);


        // Assumes each position holds a GeometrySetLayer backed by a MainCanvasDataSource.
        // Otherwise a ClassCastException reaches the caller before anything changes.
        GeometrySetLayer gsLayer =
            (GeometrySetLayer)panelView.getCanvas().getLayerManager().getLayerByPosition(mapIdx);

        MainCanvasDataSource mgeoDSS = (MainCanvasDataSource)gsLayer.getDataSource();
        // The preselected flag is written under the property key "true" on all three data sources,
        // before either branch runs.
        mgeoDSS.getConnectionProperties().setProperty("true",
                                                      Boolean.toString(flag));

        GeometrySetLayer lineLayer =
                (GeometrySetLayer)panelView.getCanvas().getLayerManager().getLayerByPosition(lineIdx);

        MainCanvasDataSource lineDSS = (MainCanvasDataSource)lineLayer.getDataSource();
        lineDSS.getConnectionProperties().setProperty("true",
                                                      Boolean.toString(flag));

        GeometrySetLayer polyLayer =
                (GeometrySetLayer)panelView.getCanvas().getLayerManager().getLayerByPosition(polyIdx);

        MainCanvasDataSource polyDSS = (MainCanvasDataSource)polyLayer.getDataSource();
        polyDSS.getConnectionProperties().setProperty("true",
                                                      Boolean.toString(flag));
        // The old query is read from the point layer's data source alone. If that source has no
        // "query" property, the equals call below throws NullPointerException.
        String oldQuery = mgeoDSS.getConnectionProperties().getProperty("query");
        proposedQuery = newDefinition.getQueryText();
        boolean areLabelsUpdated = newDefinition.isLabelChanged();
        
        // When the query is the same and the labels are unchanged, the layers are restyled in
        // place and nothing is queried again.
        if (oldQuery.equals(proposedQuery) && !areLabelsUpdated) {
            // we will just redo the rendering
            HashMap labels = newDefinition.getSelectedLabelColumnData();
            mgeoDSS.setLabelMap(labels);
            lineDSS.setLabelMap(labels);
            polyDSS.setLabelMap(labels);
            // setLayerStyle writes the styles into each connection property set. The lines after
            // it copy renderStyle and labelStyle from there onto the layers themselves before the
            // view redraws them.
            panelModel.setLayerStyle(mgeoDSS.getConnectionProperties(),
                                  newDefinition);
            panelModel.setLayerStyle(lineDSS.getConnectionProperties(),
                                  newDefinition);
            panelModel.setLayerStyle(polyDSS.getConnectionProperties(),
                                  newDefinition);

            gsLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle",
                                mgeoDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle"));
            gsLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle",
                                mgeoDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle"));

            lineLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle",
                                lineDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle"));
            lineLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle",
                                lineDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle"));

            polyLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle",
                                polyDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle"));
            polyLayer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle",
                                polyDSS.getConnectionProperties().getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle"));

            this.panelView.updateLayer(gsLayer,
                                       mgeoDSS.getConnectionProperties());
            this.panelView.updateLayer(lineLayer,
                                       lineDSS.getConnectionProperties());
            this.panelView.updateLayer(polyLayer,
                                       polyDSS.getConnectionProperties());
            // Clears selections last, so no selection survives the restyle.
            clearAllSelections();
        } else { //Query or labels have changed
            Vector geometryColumns = new Vector();

            // Stored for the background task and its finish handler, which run after this method
            // returns.
            this.selectedRow = selectedRow;
            this.origData = newDefinition;

            try {
                String annotatedColumn ="";
                if(areLabelsUpdated){
                    annotatedColumn= newDefinition.getAnnotatedColumn();
                    // Resetting the flag means a later call with the same query and no new label
                    // change takes the restyle path.
                    newDefinition.setLabelChanged(false);
                }

                // A failure while scheduling is only printed, and the canvas and table stay as
                // they were.
                replaceTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The layer's connection by its name: opened again when the navigator's Disconnect closed the one it was read on. */
    private Connection layerConnection() {
        try {
            // When no connection source name is stored, the layer's own connection is used. A
            // DBException from the named lookup also falls back to that stored connection.
            return origData.getConnectionSourceName() == null ? origData.getCnx() : Connections.getInstance().getConnection(origData.getConnectionSourceName());
        } catch (DBException e) {
            return origData.getCnx();
        }
    }

    // Builds a new QueryObject from the stored definition and the proposed query.
    private QueryObject buildQueryObject() {
        // Runs on the background thread started by replaceTask. It keeps every label, marker,
        // curve and area setting of origData but takes proposedQuery as the query and
        // layerConnection for the connection.
        Vector geometryColumns = null;
        QueryObject newMapQuery =
            new QueryObject(origData.getQueryTitle(), proposedQuery,
                            origData.getAnnotatedColumn(),
                            origData.getLabelColor(),
                            origData.getMarkerColor(),
                            origData.getMarkerFillColor(),
                            origData.getMarkerSize(),
                            origData.getMarkerType(),
                            origData.getCurvesColor(),
                            origData.getCurveLineWidth(),
                            origData.getAreaBorderColor(),
                            origData.getAreaFillColor(),
                            origData.getCandidateAnnotation(), layerConnection());

        // The tab identifier is the same key insertObjectInTable later uses to find the tab page
        // for the SRID label.
        newMapQuery.setTabIdentifier(panelModel.getTableModel().getIdentifier().toString());
        newMapQuery.setNewlyCreated();
        
        // Highlighted records
        newMapQuery.setPreselected(origData.isPreselected());
        // Carries the connection source name over, so a later rebuild of this object can look its
        // connection up again by name.
        newMapQuery.setConnectionSourceName(origData.getConnectionSourceName());

        return newMapQuery;
    }


    /* Replaces the old layer and table row with the new data and updates the SRID label */
    private void insertObjectInTable(QueryObject mapQuery) {
        
        // Called on the Swing thread from taskFinished with the object the background task built.
        List<Integer[]> geometryColumns = new Vector();
        
        // The old layer at selectedRow is removed before the table is touched.
        this.removeLayer(selectedRow);
        
        // The row is swapped only while origData is still in the table's row list. If it is gone,
        // no row is inserted, but the SRID is still updated below.
        if (panelModel.getTableModel().getRowList().contains(origData))
            {
                panelModel.getTableModel().removeRow(selectedRow);
                panelModel.getTableModel().addRowAt(mapQuery, selectedRow);
            }
        
            try {
                // Each entry is an Integer array, and element 0 of the first entry becomes the
                // table SRID. If the lookup throws, the list stays an empty Vector and the else
                // branch runs.
                geometryColumns =
                        MapViewerHelper.getQuerySRIDS(proposedQuery, mapQuery.getCnx());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (geometryColumns.size() > 0) {
                panelModel.getTableModel().setTableSRID((geometryColumns.get(0)[0]));
                SpatialUtil.getPanel().getTabPageByTabId(panelModel.getTableModel().getIdentifier().toString()).getSridLabel().setText(SpatialArb.getString("ActiveSRID") +
                                                                                                                      geometryColumns.get(0)[0]);
            } else {
                // With no geometry columns found, the table SRID is set to -10 and the tab's SRID
                // label goes back to its default.
                panelModel.getTableModel().setTableSRID(-10);
                SpatialUtil.getPanel().getTabPageByTabId(panelModel.getTableModel().getIdentifier().toString()).setDefaultLabel();
            }
        
    }


    private void replaceTask() {
        
        // The task body only builds the new QueryObject. All canvas and table changes wait for
        // taskFinished on the Swing thread.
        RaptorTask task = new RaptorTask<Object>("Updating mapquery", true, IRaptorTaskRunMode.IDE_STATUSBAR) {
            protected Object doWork() {

                queryObj = buildQueryObject();
                return null;
            }
        };

        // Failure, cancellation and success each toggle the toolbar on the Swing thread. Only
        // success replaces the row and makes all tabs closeable again.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFailed(final RaptorTaskEvent raptorTaskEvent) {

                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                                        SpatialViewController.getInstance().toggleToolbar();
                                    }
                    });
                    
            }

            public void taskCancelled(final RaptorTaskEvent raptorTaskEvent) {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                            SpatialViewController.getInstance().toggleToolbar();
                        }
                    });
            }

            public void taskFinished(final RaptorTaskEvent raptorTaskEvent) {
               
                SwingUtilities.invokeLater(new Runnable(){
                public void run(){ 
                    insertObjectInTable(queryObj);
                    SpatialViewController.getInstance().toggleToolbar();
                    SpatialUtil.getPanel().setAllTabsCloseable(true);
                }
                });             
                 
            }
        });



        // Queues the task with the task manager and returns without waiting for it.
        RaptorTaskManager.getInstance().addTask(task);


    }


    
    /**
     * Highlights a GeometrySet in a Layer following the passed JGeom.
     * @param stu
     * @param errorOnFail
     * @throws SQLException
     */
    public void highLiteGeometries(Struct[] stu,boolean errorOnFail) throws SQLException {
        // Only stu[0] is used. If it cannot be loaded, an error dialog is shown and the method
        // returns instead of throwing the SQLException.
        JGeometry[] jgeoms =  new JGeometry[1];
        int all = panelView.getCanvas().getLayerManager().size();
        boolean found=false;

        try{
            jgeoms[0]=JGeometry.loadJS(stu[0]);    
        }catch(SQLException ex){
            MessageDialog.error(Ide.getMainWindow(), ex.getMessage(), 
                                SpatialArb.getString("IdentifyGeometry"), null);
                    return;
        }

        
        // The connection check and then the geometry validity check each stop the method with an
        // error dialog before any layer is searched.
        if(!MapViewerHelper.isConnectionValid(panelModel.getConnection())){
                MessageDialog.error(Ide.getMainWindow(),
                                    SpatialArb.getString("SpatialError13500"), "",
                                    null);
                return;
            }
        
        if(!panelModel.checkGeometryValidity(stu[0])){
                MessageDialog.error(Ide.getMainWindow(),
                                    SpatialArb.getString("InvalidGeometryError"), SpatialArb.getString("IdentifyGeometry"),
                                    null);
                return;
            } 
        
        // Uses LayerManager.get here, where the other loops use getLayerByPosition. Break only
        // leaves the inner loop, so every layer holding an equal geometry gets highlighted.
        for (int i = 0; i < all; i++) {
            try {
                GeometrySetLayer gsl =
                    (GeometrySetLayer)panelView.getCanvas().getLayerManager().get(i);

                if (gsl != null) {
                    if (stu != null) {     
                        
                        // Matches by the stored values, not the keys, comparing each JGeometry
                        // value to the loaded geometry with equals.
                        HashMap data =
                            (HashMap)((MainCanvasDataSource)gsl.getDataSource()).getMap();

                        List keys = new ArrayList(data.keySet());

                        for (int j = 0; j < keys.size(); j++) {
                            // We won't be able to find the key but the object stored in the HashMap
                            Object obj = data.get(keys.get(j));
                            
                            if (obj instanceof JGeometry) {

                                if(((JGeometry)obj).equals(jgeoms[0])) {
                                    gsl.setHighliteGeometries(jgeoms);
                                    found = true;
                                    break;
                                } 
                            }
                        }

                    }
                }
            } catch (ClassCastException ccex) {
                // Non-GeometrySetLayer positions are logged at INFO and other errors at WARNING,
                // with the first stack frame as the message. The search continues either way.
                Logger.getLogger(getClass().getName()).log(Level.INFO,ccex.getStackTrace()[0].toString(),ccex);
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
            }

        }
        
        // The loaded geometry is saved into the table model even when no layer matched.
        panelModel.getTableModel().saveHiliteGeoms(jgeoms);
        
        if(!found)
            {
                // errorOnFail only decides whether a missing match is reported. Nothing else
                // changes.
                if(errorOnFail)
                    MessageDialog.error(Ide.getMainWindow(), SpatialArb.getString("GeometryNotFound"), SpatialArb.getString("IdentifyGeometry"), null);
            }
    }


    /**
     * Clears highlights by giving every GeometrySetLayer an empty geometry array.
     */
    public void clearHighLiteGeometries() {
        GeometrySetLayer gsl;
        int all = panelView.getCanvas().getLayerManager().size();

        for (int i = 0; i < all; i++) {
            try {
                gsl = (GeometrySetLayer)panelView.getCanvas().getLayerManager().getLayerByPosition(i);
                if (gsl != null) {
                    gsl.setHighliteGeometries(new JGeometry[0]);
                }
            } catch (ClassCastException ccex) {
                Logger.getLogger(getClass().getName()).log(Level.INFO,ccex.getStackTrace()[0].toString(),ccex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs once per canvas position, even when the cast fails. With zero layers the
                // table model's saved highlights are left untouched.
                panelModel.getTableModel().saveHiliteGeoms(new JGeometry[0]);
            }
        }

    }


}
