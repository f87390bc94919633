/*
 * Adds a grid context-menu item that shows the clicked result set's geometries as a new layer in
 * the selected map tab. canShow scans the clicked row for an MDSYS.SDO_GEOMETRY value and records
 * that column's name. createAndShowMenu enables the item only when the grid and the selected map
 * tab use the same connection name, and it captures that tab's identifier. handleEvent checks that
 * the query is spatial and that its SRIDs match the tab's table SRID, locks the map UI and queues
 * a background task that builds a QueryObject. When the task finishes, the Swing thread inserts
 * that object into the tab. Between the menu call and the action call, state passes through the
 * instance fields of the single shared instance.
 */
package oracle.dbtools.spatial.actions;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Struct;
import java.sql.Types;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.views.SpatialDockableView;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.layout.ViewId;
import oracle.javatools.dialogs.MessageDialog;

public class SpatialShowGeometriesInMap extends GridContextMenuItem {
    /**
     * Created on the first getInstance call; later calls return the same object, so its fields
     * carry over from menu display to action.
     */
    private static SpatialShowGeometriesInMap _instance;
    public static final String SPATIAL_SHOW_GEOMETRY_TITLE_IN_MAP = "SpatialShowGeometryInMap";
    /**
     * The ID is looked up or registered under the title string; handleEvent compares incoming
     * commands against it.
     */
    public static final int SPATIAL_SHOW_GEOMETRY_ID_IN_MAP =
        Ide.findOrCreateCmdID(SPATIAL_SHOW_GEOMETRY_TITLE_IN_MAP);
    /**
     * Static and created only once in initAction, so every instance shares one action.
     */
    protected static IdeAction SPATIAL_SHOW_GEOMETRY_IN_MAP = null;
    private JEWTDialog dlg = null;
    /**
     * Result of the latest canShow scan; it is reset at the start of every scan.
     */
    private boolean anyColIsGeom = false;
    /**
     * Name of the column where canShow's scan stopped; it later becomes the layer title.
     */
    private String geoColname = "";
    SpatialListReorderableTableWithTitleBar targetTitledTable;
    String targetConnection;
    String raptorQueryTitle;
    String raptorSQL;
    QueryObject queryObj;
    /**
     * Set by createAndShowMenu when the item is enabled; buildQueryObject reads it as the tab
     * identifier.
     */
    UUID identifier;
    SpatialListReorderableTableWithTitleBar targetTable;
    /**
     * Opened in showGeometryShapeInMapRaptorized and passed into the QueryObject.
     */
    Connection cnx;
    
    private SpatialShowGeometriesInMap() {
        this.initAction();
    }
    
    private void initAction() {
        if (SPATIAL_SHOW_GEOMETRY_IN_MAP == null) {
            SPATIAL_SHOW_GEOMETRY_IN_MAP =
                this.createAction(SPATIAL_SHOW_GEOMETRY_ID_IN_MAP, StringUtils.stripMnemonic(SpatialArb.getString("ShowGeometries")),
                                  null);
        }
    }
    
    public static SpatialShowGeometriesInMap getInstance() {
        if (_instance == null) {
            _instance = new SpatialShowGeometriesInMap();
        }
        return _instance;
    }
    
    protected boolean canShow(ContextMenu menu) {
        int i = 0, rowNumber = 0;
        // Reset here so a geometry found on an earlier right-click cannot keep the item visible.
        anyColIsGeom = false;
        // Only context menus raised on the result grid are scanned; the event is then treated as a
        // mouse event to get the click point.
        if (menu.getContext().getEvent().getSource() instanceof ResultSetTable) {
            IResultSetTableModel tableModel = (IResultSetTableModel)(_table.getModel());
            int colCnt = tableModel.getGridColumns().size();
            Point p = ((MouseEvent)menu.getContext().getEvent()).getPoint();
            rowNumber = _table.rowAtPoint(p);
            // Converts the view row to a model row so that a sorted or filtered grid still reads
            // the clicked record.
            rowNumber = _table.convertRowIndexToModel(rowNumber);
            // The loop stops right after the first geometry column, so geoColname names that
            // column; if no column matches, it keeps the last column's name.
            for (; (i <= colCnt - 1 && anyColIsGeom == false); i++) {
                geoColname = tableModel.getColumnName(i);
                int colType = tableModel.getColumnSqlType(i);
                // Values are only fetched for STRUCT columns; every other SQL type is skipped
                // without reading the cell.
                if (colType == Types.STRUCT) {
                    Object value = tableModel.getValueAt(rowNumber, i);
                    try {
                        if ((value) instanceof java.sql.Struct) {
                            Struct struct = (value instanceof Struct ? (Struct)value : null);
                            if (struct != null) {
                                if (struct.getSQLTypeName().equals("MDSYS.SDO_GEOMETRY")) {
                                    anyColIsGeom = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                    };
                }
            }
        }
        return anyColIsGeom;
    }
    
    protected void createAndShowMenu(ContextMenu menu) {
        String tabConnectionName = null;
        // This can be null when the spatial panel has no tab selected, which leaves the item
        // disabled.
        SpatialListReorderableTableWithTitleBar tabbedTable =
            SpatialUtil.getPanel().getSelectedTabPage();
        // The item is always added; only its enabled state depends on the connection check below.
        JMenuItem menuItem = menu.createMenuItem(SPATIAL_SHOW_GEOMETRY_IN_MAP);
        menuItem.setText(SpatialArb.getString("ShowGeometriesInMap"));
        menu.add(menuItem);
        if (tabbedTable != null) {
            tabConnectionName = tabbedTable.getCombobox().getCurrentConnectionName();
        }
        IResultSetTableModel tableModel = (IResultSetTableModel)(_table.getModel());
        if (tabConnectionName != null && tabbedTable != null) {
            // Example: a grid on connection "HR" with the selected tab also on "HR" enables the
            // item and records that tab's identifier; any other name disables it.
            if (tableModel.getConnectionName().equals(tabConnectionName)) {
                identifier = tabbedTable.getModel().getIdentifier();
                menuItem.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
            }
        } else {
            menuItem.setEnabled(false);
        }
    }
    
    private void showGeometryShapeInMapRaptorized() {
        try {
            // The target tab is read again at action time and receives the new layer.
            targetTable =
                    SpatialUtil.getPanel().getSelectedTabPage();
            
            IResultSetTableModel tableModel =
                (IResultSetTableModel)(_table.getModel());
            
            raptorSQL = tableModel.getSql();
            // The grid's query is taken as it is: ORA_ROWSCN can't be read through a view of it
            targetConnection = tableModel.getConnectionName();
            
            // If no dockable is registered under this view ID, spatialView is null and nothing is
            // shown, with no message.
            SpatialDockableView spatialView =
                (SpatialDockableView)DockStation.getDockStation().findDockable(new ViewId("SPATIAL_VIEW_TYPE.SPATIAL_VIEW_ID"));
            
            cnx = Connections.getInstance().getConnection(targetConnection);
            
            // These are the SRIDs the query returns; they are compared with the SRID of the target
            // tab's table.
            Vector sridsInQuery = MapViewerHelper.getQuerySRIDS(raptorSQL, cnx);
            
            boolean isValidSpatialQuery = MapViewerHelper.isValidSpatialQuery(raptorSQL ,cnx);
            boolean areQuerySRIDsValid = MapViewerHelper.areQuerySRIDsValid(targetTable.getModel().getTableSRID(),
                                                           sridsInQuery);
            // Both checks must pass; if the SRIDs match but the query is not spatial, nothing
            // happens and no message appears.
            if (areQuerySRIDsValid && isValidSpatialQuery == true) {
                if (spatialView != null) {
                    spatialView.show();
                    raptorQueryTitle = "Default";
                    if (geoColname != null) {
                        raptorQueryTitle = geoColname;
                    }
                    if (raptorSQL != null) {
                        if (raptorSQL.length() > 0) {
                            // The UI is locked before the task is queued; every task outcome
                            // (finish, failure, cancel) later calls toggleToolbar on the Swing
                            // thread.
                            SpatialViewController.getInstance().lockUI();
                            insertResultsetTask();
                        }
                    }
                }
            } else {
                // Only an SRID mismatch is reported: the exception is caught below and its message
                // is shown in a critical dialog.
                if (areQuerySRIDsValid == false)
                    throw (new Exception(SpatialArb.getString("NonMatchingSRIDException")));
            }
        } catch (OutOfMemoryError error) {
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING,   error.getStackTrace()[0].toString(), error );
            return;
        } catch (Exception ex) {
            MessageDialog.critical(Ide.getMainWindow(), (ex).getMessage(), "", null);
        } finally {
            // Runs after every attempt, whether it succeeded or failed.
            System.gc();
        }
    }
    
    private QueryObject buildQueryObject() {
        Vector layers = null;
        QueryObject obj;
        // An empty key-column array is passed, so the QueryObject gets no primary-key columns.
        String[] dummyPK = new String[]{};
        // The layer takes its title from geoColname and uses the grid's SQL as-is, with fixed
        // style values.
        obj =
                new QueryObject(raptorQueryTitle, raptorSQL, "", Color.black, Color.black,
                                Color.red, 8, 0, Color.black, 3,
                                Color.gray, Color.yellow,
                                dummyPK, cnx);
        obj.setConnectionSourceName(targetConnection);
        // Relies on the identifier captured by createAndShowMenu for an enabled item.
        obj.setTabIdentifier(identifier.toString());
        obj.setNewlyCreated();
        obj.setPreselected(true);
        
        return obj;
    }
    
    //Method that runs in EDT and inserts query object in map
    private void insertResultSetInMap(final QueryObject queryObject) {
        if (queryObject != null && targetTable != null) {
            // The tab's lower layers are hidden before the new query is inserted under its source
            // connection name.
            targetTable.getModel().hideBottomLayers();
            targetTable.setConnectionAndInsertQuery(queryObject, queryObject.getConnectionSourceName());
        } else {
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, SpatialArb.getString("LogCannotDisplayResultSet")  );
        }
    }
    
    //Initializes and adds a new task to insert query object
    private void insertResultsetTask() {
        final RaptorTask<Object> task =
            new RaptorTask<Object>("Inserting new query object", true,
                                   IRaptorTaskRunMode.IDE_STATUSBAR) {
                @Override
                protected Object doWork() {
                    // Runs off the Swing thread; the result goes into queryObj, which taskFinished
                    // reads later.
                    queryObj = buildQueryObject();
                    return null;
                }
            };
        
        // All three outcomes restore the toolbar on the Swing thread, but only a finished task
        // inserts the layer.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
                @Override public void taskFailed(RaptorTaskEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                SpatialViewController.getInstance().toggleToolbar();
                            }
                        }
                    );
                }
                @Override public void taskCancelled(RaptorTaskEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                SpatialViewController.getInstance().toggleToolbar();
                            }
                        }
                    );
                }
                
                @Override public void taskFinished(RaptorTaskEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                insertResultSetInMap(queryObj);
                                SpatialViewController.getInstance().toggleToolbar();
                            }
                        }
                    );
                }
            }
        );
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    public boolean handleEvent(IdeAction ideAction, Context context) {
        // Only the show-in-map command is handled; any other command returns false so other
        // handlers can take it.
        if (ideAction.getCommandId() == SPATIAL_SHOW_GEOMETRY_ID_IN_MAP) {
            showGeometryShapeInMapRaptorized();
            return true;
        }
        return false;
    }
    
    public boolean update(IdeAction ideAction, Context context) {
        // Always true; whether the item is enabled is decided in createAndShowMenu instead.
        return true;
    }
}
