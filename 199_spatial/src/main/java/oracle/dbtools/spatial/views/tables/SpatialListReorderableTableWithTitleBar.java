/*
 * Builds the table panel for one spatial tab: a table of query layers, a map viewer, and a toolbar
 * holding a label for the active SRID and a connection combobox. initTablePanel creates the
 * toolbar, the combobox and the wrapping SpatialTabPanel. Picking a connection in the combobox
 * sets it on the map viewer. If that works, the table rows and map layers are cleared and the
 * connection's history is reloaded. The result of that attempt is kept in raptorTaskResult, which
 * isConnectionSet reads. Queries can then be added only for the connection that is currently
 * selected.
 */
package oracle.dbtools.spatial.views.tables;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.ui.table.ListReorderableTableModel;
import oracle.dbtools.raptor.ui.table.ListReorderableTableWithTitleBar;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.MapViewer;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.tools.ISpatialTool;
import oracle.dbtools.spatial.tools.SpatialAddGeomQuery;
import oracle.dbtools.spatial.tools.SpatialToolRegistry;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;
import oracle.javatools.ui.table.TableToolbar;

/**
 * A ListReorderableTableWithTitleBar that is specialized to handle
 * spatial metadata and can find a connection.
 */
public class SpatialListReorderableTableWithTitleBar<T> extends ListReorderableTableWithTitleBar<T> {

    private static final long serialVersionUID = 1L;

    private SpatialReorderableTableModel _model;
    /**
     * Has no initializer, so the value assigned in initTablePanel is not reset to null after the
     * super constructor returns.
     */
    private SpatialTabPanel _tabPanel;
    private String _tabLabel;
    Toolbar geomToolbar;
    SpatialDBConnectionCombobox databaseSelector;
    private String currentlySelectedConnection;
    /**
     * True only after the last combobox selection set the map viewer connection without a
     * DBException; isConnectionSet also requires it.
     */
    private boolean raptorTaskResult;
    private MapViewer mapView;
    private JLabel sridLabel;

    public SpatialListReorderableTableWithTitleBar(ListReorderableTableModel<T> model, MapViewer mViewer, String tabLabel) {
        super(model);
        // The model must be a SpatialReorderableTableModel, or this cast throws
        // ClassCastException.
        _model = (SpatialReorderableTableModel)model;
        mapView = mViewer;
        _tabLabel = tabLabel;
        // _tabPanel is assigned only in initTablePanel, so that method must already have run by
        // this point or this call throws NullPointerException.
        _tabPanel.setTabLabel(_tabLabel);
    }

    @Override
    public void initTablePanel() {
        super.initTablePanel();

        // label showing the active SRID
        sridLabel = new JLabel(SpatialArb.getString("NoActiveSRID"));
        // The inherited toolbar is emptied and refilled, so its earlier components are replaced by
        // the add button and the geometry toolbar.
        TableToolbar originalToolbar = getReorderableTableWithTitleBar().getTableToolbar();
        ArrayList toolbarComps = new ArrayList();
        originalToolbar.removeAll();
        originalToolbar.setAddVisible(true);

        databaseSelector = new SpatialDBConnectionCombobox();
        // Starts with no connection selected, so no item event fires until the user or
        // addConnection picks one.
        databaseSelector.getJComboBox().setSelectedIndex(-1);
        JComboBox comboBox = databaseSelector.getJComboBox();
        comboBox.setName("Spatial connection combobox");

        toolbarComps.add(sridLabel);
        toolbarComps.add(comboBox);

        geomToolbar = new oracle.ide.controls.Toolbar();
        // The SRID label and the combobox are passed in so they can be placed among the geometry
        // tool buttons.
        SpatialViewController.getInstance().installGeometryToolbar(geomToolbar, toolbarComps);

        originalToolbar.add(geomToolbar);

        // Hand the rebuilt toolbar to the model
        ((SpatialReorderableTableModel)super.getListTableModel()).setToolbar(originalToolbar);
        ReorderableTableWithTitleBar tablePanel = getReorderableTableWithTitleBar();
        _tabPanel = new SpatialTabPanel(tablePanel);
    }

    /* 
     * add the new layer to this task
     */
    public void setConnectionAndInsertQuery(QueryObject newQueryTask, String connection) {

        String tmpCnxName = getCurrentConnectionName();
        // Does nothing unless a non-empty connection is selected and it matches the requested
        // name, so a query for a different connection is silently dropped.
        if (tmpCnxName != null && tmpCnxName.length() > 0 && tmpCnxName.equals(connection)) {
            Connection cnx;
            try {
                cnx = Connections.getInstance().getConnection(tmpCnxName);
                String[] columnList =
                    MapViewerHelper.getColumnNames(newQueryTask.getQueryText(), cnx);
                // Every column the query returns is offered as a candidate; the list is not
                // narrowed to geometry columns here.
                String[] geometryColumnList = columnList;
                newQueryTask.setCandidateColumns(geometryColumnList);
                this.getModel().addRow(newQueryTask);
                // Set new label text then refresh layers and enable toolbar
                if (getModel().getTableSRID() != -10)
                    sridLabel.setText(SpatialArb.getString("ActiveSRID") +
                                      Integer.toString(this.getModel().getTableSRID()));
                else
                    setDefaultLabel();
                this.getModel().setEditable(true);
                SpatialUtil.getPanel().getSelectedMapViewer().refreshMapView();
                SpatialViewController.getInstance().toggleToolbar();
            } catch (DBException ex) {
                // Logs with the first stack frame as the message. The row may already have been
                // added if the failure came after addRow.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                                                                ex.getStackTrace()[0].toString(),
                                                                ex);
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                e.getStackTrace()[0].toString(),
                                                                e);
            }
        }
    }

    /*
     * This just puts the connection name in the combo box
     */
    public void setTabPageConnection(String connection) {
        databaseSelector.setCurrentConnection(connection);
    }

    public void setConnectionAndReturnToTool(String connection,
                                             ISpatialTool toolToReturnTo) {
        // Delegates unchanged to setConnectionAndReturnToATool.
        setConnectionAndReturnToATool(connection, toolToReturnTo);
    }

    public void setConnectionAndReturnToATool(String connection,
                                              ISpatialTool toolToReturnTo) {

        // Needs a non-empty connection name and a non-null tool; otherwise nothing happens.
        if (connection != null && connection.length() > 0) {
            if (toolToReturnTo != null) {
                // Adds and selects the connection in the combobox, which can fire the selection
                // handler and reset the table before the tool runs. Non-Oracle names are ignored
                // there.
                databaseSelector.addConnection(connection);
                Connection cnx;
                try {
                    cnx = Connections.getInstance().getConnection(connection);
                    // An invalid connection ends the call quietly, without running the tool.
                    if (!MapViewerHelper.isConnectionValid(cnx))
                        return;
                    // The tool registered for this type must be a SpatialAddGeomQuery, because it
                    // is cast to one. It is rerun with its own action and a fresh IDE context.
                    IdeAction action =
                        SpatialToolRegistry.getTool(toolToReturnTo.getType()).getAction();
                    ((SpatialAddGeomQuery)SpatialToolRegistry.getTool(toolToReturnTo.getType())).handleEvent(action,
                                                                                                             Context.newIdeContext());

                } catch (DBException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    public SpatialTabPanel getTabPanel() {
        return _tabPanel;
    }

    public SpatialReorderableTableModel getModel() {
        return _model;
    }

    public String getTabLabel() {
        return _tabLabel;
    }

    /**
     * Updates only the panel's label; _tabLabel, and so getTabLabel, keep the value given to the
     * constructor.
     */
    public void setTabLabel(String newTabLabel) {
        _tabPanel.setTabLabel(newTabLabel);
    }

    /**
     * Both the current tab's connection must be valid and the last combobox selection must have
     * succeeded. Any exception counts as not connected and also clears raptorTaskResult.
     */
    public synchronized boolean isConnectionSet() {
        try {
            if ((MapViewerHelper.isConnectionValid(MapViewerHelper.getCurrentTabCnx()) &&
                 raptorTaskResult)) {

                return true;
            } else
                return false;
        } catch (Exception ex) {
            raptorTaskResult = false;
            return false;
        }
    }

    /**
     * Whether the tab has a working connection to run a query on.
     */
    public boolean ensureConnection() {
        return isConnectionSet();
    }

    public String getCurrentConnectionName() {
        return databaseSelector.getCurrentConnectionName();
    }

    /**
     * A null or empty name counts as success without changing the map viewer. On a DBException the
     * tab is disconnected and false is returned.
     */
    public boolean setGridPreferredConnection(String connectionName) {
        Connection cnx;
        if (connectionName != null && connectionName.length() > 0) {
            try {
                cnx = Connections.getInstance().getConnection(connectionName);
                getTabPageMapViewer().setMapViewerConnection(cnx);
            } catch (DBException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                ex.getStackTrace()[0].toString(),
                                                                ex);
                disconnect();
                return false;
            }
        }
        return true;
    }

    public DBConnectionComboBox getCombobox() {
        return databaseSelector;
    }

    public void disconnect() {
        // Makes the table read-only and clears the combobox selection.
        getModel().setEditable(false);
        databaseSelector.disconnect();
    }

    /**
     * Connection combobox that keeps this tab's table, map viewer and SRID label in step with the
     * selected connection.
     */
    class SpatialDBConnectionCombobox extends DBConnectionComboBox {
        public SpatialDBConnectionCombobox() {
            super();
            getJComboBox().addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent ie) {
                            // Only selection events are handled; the deselection event that comes
                            // with every change is ignored.
                            if (ie.getStateChange() == ItemEvent.SELECTED) {
                                String selectedConn = (String)ie.getItem();
                                currentlySelectedConnection = selectedConn;
                                if (currentlySelectedConnection != null && currentlySelectedConnection.length() > 0) {
                                    // Editing stays off while the connection is being set and is
                                    // switched back on only when that succeeds.
                                    getModel().setEditable(false);
                                    raptorTaskResult =
                                        setGridPreferredConnection(currentlySelectedConnection);
                                    if (raptorTaskResult) {
                                        // Deferred to the event thread. The runnable reads
                                        // currentlySelectedConnection when it runs, so a newer
                                        // selection made before then is the one used.
                                        SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getModel().setEditable(true);
                                                    //remove rows if any
                                                    getModel().removeAll();
                                                    getModel().toggleActiveConnectionHistory(currentlySelectedConnection);
                                                    getTabPageMapViewer().getMapViewerContoller().removeAllLayers();
                                                    // Resets to the no-SRID value before history is
                                                    // reloaded, so the label shows an SRID only if
                                                    // replaceHistoryTask sets one.
                                                    getModel().setTableSRID(-10);
                                                    getModel().replaceHistoryTask(currentlySelectedConnection);
                                                    if (getModel().getTableSRID() != -10)
                                                        sridLabel.setText(SpatialArb.getString("ActiveSRID") +
                                                                          Integer.toString(getModel().getTableSRID()));
                                                    else
                                                        setDefaultLabel();
                                                }
                                            });
                                        
                                    }
                                    
                                    // Runs at once, whether or not the connection was set and
                                    // before the deferred reset has run.
                                    SpatialViewController.getInstance().toggleToolbar();
                                }
                            }
                    }
                });
        }

        @Override
        public void addConnection(String newConnection) {
            // Only Oracle connections are accepted; other names leave the combobox unchanged.
            if (!Connections.getInstance().isOracle(newConnection))
                return;
            currentlySelectedConnection = newConnection;
            super.addConnection(newConnection);
            // Selecting the new entry can trigger the item listener and so the full table reset.
            setCurrentConnection(newConnection);
        }

        private void disconnect() {
            // A null selection leaves currentlySelectedConnection unchanged, since the listener
            // ignores empty names.
            setCurrentConnection(null);
        }
    }

    public MapViewer getTabPageMapViewer() {
        return mapView;
    }

    public JLabel getSridLabel() {
        return sridLabel;
    }

    public void setDefaultLabel() {
        sridLabel.setText(SpatialArb.getString("NoActiveSRID"));
    }

}
