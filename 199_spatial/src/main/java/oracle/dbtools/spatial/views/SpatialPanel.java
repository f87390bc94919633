/*
 * Builds the spatial view's main panel: a toolbar, a strip of tabs, and a split pane whose left
 * side shows the selected tab's map rendering and whose right side shows the tab content area.
 * Each tab pairs a SpatialListReorderableTableWithTitleBar with a MapViewer over one
 * SpatialReorderableTableModel, and the lists reorderableTables, mapViewers and panelPositions are
 * appended together so a tab index picks its viewer and divider position. initialize must run once
 * before anything else; it restores the previous session's tabs through a background task, or
 * opens one fresh tab. Dropping a navigator table or view builds a query in a background task and
 * inserts it into the selected tab, while closeListener brings the lists back in line with the
 * tabs after a close.
 */
package oracle.dbtools.spatial.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.raptor.controls.RaptorDnD;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.MapViewer;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.persistence.QueryHistoryManager;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.dbtools.spatial.views.tables.SpatialTabPanel;
import oracle.ide.Ide;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;

/**
 * Spatial Panel
 *
 * Main content panel
 *
 */
public class SpatialPanel extends JPanel {
    /**
     * Divider location in pixels that setupLeftPanel applies and appends to panelPositions each
     * time a tab's panels are installed.
     */
    private final int INITIAL_PANEL_POSITION = 600;

    static final long serialVersionUID = 1L;
    /**
     * Base label for new tabs; both addTab variants append a running number to it.
     */
    private static final String TAB_NAME = SpatialArb.getString( "TAB_NAME" );

    /**
     * Guards initialize so the layout, listeners and restore task are created only once per panel.
     */
    private boolean _init = false;
    /**
     * Next number appended to a tab label; it only grows, so after three tabs it is 4, and closing
     * tab 2 still numbers the next new tab 4.
     */
    private Integer _nameSuffix = 1;
    /**
     * Close listeners handed to every tab page; initialize adds closeListener so each close
     * triggers the bookkeeping below.
     */
    private ArrayList<ITabCloseListner> closeListeners = new ArrayList<ITabCloseListner>();
    /**
     * Tab wrappers in the order they were added; entries leave only through closeListener.
     */
    private ArrayList<SpatialListReorderableTableWithTitleBar> reorderableTables =
            new ArrayList<SpatialListReorderableTableWithTitleBar>();
    /**
     * Map viewers in tab order, so the selected tab index picks the rendering panel shown on the
     * left of the split pane.
     */
    private ArrayList<MapViewer> mapViewers = new ArrayList<MapViewer>();
    /**
     * Saved divider location per tab, at the same index as mapViewers; setupLeftPanel appends one
     * entry and TabChangeListener overwrites the outgoing tab's entry.
     */
    private ArrayList<Integer> panelPositions = new ArrayList<Integer>();

    private SpatialCustomTabbedPanel _innerTabbedPane = new SpatialCustomTabbedPanel();
    private Toolbar _toolbar;

    private JSplitPane middleSplitPanel;

    /**
     * Index of the tab whose divider location is currently shown, used by TabChangeListener to
     * save that tab's position before switching.
     */
    private int lastTabIndex;

    private Connections connections;
    private DropTargetListener dropTargetListener;
    private DropTarget dropTarget;

    protected String objectName;

    private QueryHistoryManager historyManager;

    /**
     * Connection names and tab ids read from the previous session, filled pair by pair in
     * restoreSessionTabs.
     */
    private String[] raptorTaskCnx;
    private String[] raptorTaskTId;

    /**
     * Raw map from tab id text to that tab's MapViewer, read through getMapViewerByTabId and
     * cleaned in closeListener.
     */
    private HashMap tabCnxHashMap = new HashMap();
    private HashMap<String, SpatialListReorderableTableWithTitleBar> reorderableTablesMap;
    private HashMap<String, MapViewer> mapViewerHashMap;
    private HashMap<String, Integer> dividerLocationsMap;
    /**
     * Connections that could not be validated while restoring; a non-empty list produces a single
     * error dialog after the restore loop.
     */
    private ArrayList<String> failedCons;
    /**
     * Name of the object last seen in dragEnter; buildQueryObject reads it later on the insert
     * task's thread.
     */
    private String objName;
    /**
     * Tab chosen as the drop target in drop; insertDraggedObjectTask and its listeners read its
     * identifier.
     */
    private SpatialListReorderableTableWithTitleBar targetTab;
    private QueryObject queryObj;
    /**
     * Pending insert tasks keyed by tab id, so closing a tab can cancel the task that would insert
     * into it.
     */
    private HashMap<String, InsertObjectTask> insertDraggedObjectTasksMap;
    private String targetTabTask;
    Component leftPanelComp;
    Component rightPanelComp;

    /**
     * Index last passed to restorePanelAt.
     */
    int targetPanel;

    public SpatialPanel() {
        // The grid bag holds the toolbar in row 0, the tab strip in row 1 and the split pane in
        // row 2, all added in initialize.
        super( new GridBagLayout() );
    }

    public void initialize() {
        // The maps, toolbar and split pane used by the other methods are created here, so nothing
        // else may run before this first call; later calls do nothing.
        if (!_init) {
            // Placeholder panels fill both sides until setPanels installs a tab's viewer and
            // content.
            middleSplitPanel = new JSplitPane();
            middleSplitPanel.setLeftComponent( new JPanel() );
            middleSplitPanel.setRightComponent( new JPanel() );
            reorderableTablesMap = new HashMap<String, SpatialListReorderableTableWithTitleBar>();
            mapViewerHashMap = new HashMap<String, MapViewer>();
            dividerLocationsMap = new HashMap<String, Integer>();
            insertDraggedObjectTasksMap = new HashMap<String, InsertObjectTask>();
            UIUtils.addIdeKeyBindings( this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/spatial/accelerators.xml" );
            lastTabIndex = 0;

            _init = true;

            // closeListener must be in the list before any tab is added, since each addTab passes
            // this list to the new tab page.
            closeListeners.add( closeListener );

            // Add mapviewer tool bar to panel
            _toolbar = new Toolbar();
            // The toolbar is created first because installToolbar receives it through getToolbar.
            SpatialViewController.getInstance().installToolbar( getToolbar() );
            // Toolbar and tab strip rows have weight 0 and fill only horizontally; the split pane
            // below is the only cell with weight, so it takes all spare space.
            add( _toolbar, new GridBagConstraints( 0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(
                    0, 0, 0, 0 ), 0, 0 ) );

            // Add spatial tabs to panel
            add( _innerTabbedPane.getTabs(), new GridBagConstraints( 0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            // Add a mapviewer and table tab to panel
            add( middleSplitPanel, new GridBagConstraints( 0, 2, 5, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
                    0, 0, 0, 0 ), 0, 0 ) );

            // Add drop target listener
            dropTargetListener = new MapViewerDropTargetListener();
            // The drop target covers the whole panel and allows copy only; the listener decides
            // per drag what to accept.
            dropTarget = new DropTarget( this, DnDConstants.ACTION_COPY, dropTargetListener, true );

            connections = Connections.getInstance();
            // On a disconnect the toolbar state is refreshed and each tab whose combobox shows
            // that qualified connection name is disconnected.
            connections.addConnectionDisconnectListener( new ConnectionDisconnectListener() {
                @Override
                public void checkDisconnect(ConnectionDetails conn) {
                }

                @Override
                public void connectionDisconnected(ConnectionDetails details) {

                    SpatialViewController.getInstance().toggleToolbar();
                    for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
                        if (details.getQualifiedConnectionName()
                                .equals( tab.getCombobox().getCurrentConnectionName() )) { // a tab may name none
                            tab.disconnect();
                        }
                    }
                }
            } );

            // Attempt to restore (except first new session)
            historyManager = new QueryHistoryManager();
            // Registered before restoreWithRaptorTask so the listener is in place for the tabs
            // that the restore adds.
            _innerTabbedPane.addChangeListener( new TabChangeListener() );
            // Created before the restore task, which appends to it.
            failedCons = new ArrayList<String>();
            restoreWithRaptorTask();

        }
    }

    /**
     * Runs the session restore as a background task reported in the IDE status bar; tab creation
     * itself is pushed back onto the event thread.
     */
    private void restoreWithRaptorTask() {
        RaptorTask task = new RaptorTask<Object>( "Restoring spatial session", true, IRaptorTaskRunMode.IDE_STATUSBAR ) {

            @Override
            protected Object doWork() {
                // Tab creation touches Swing components, so doWork only queues restoreSessionTabs
                // on the event thread and returns at once.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        restoreSessionTabs();
                    }
                } );
                return null;
            }
        };

        // Each outcome refreshes the toolbar on the event thread; only a finished task also calls
        // setAllTabsCloseable(true), undoing the lock that addTab(id, con) puts on each restored
        // tab.
        task.getDescriptor().addListener( new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        SpatialViewController.getInstance().toggleToolbar();
                    }
                } );
            }

            public void taskCancelled(RaptorTaskEvent event) {
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        SpatialViewController.getInstance().toggleToolbar();
                    }
                } );
            }

            public void taskFinished(RaptorTaskEvent event) {
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        SpatialViewController.getInstance().toggleToolbar();
                        setAllTabsCloseable( true );
                    }
                } );
            }
        } );

        RaptorTaskManager.getInstance().addTask( task );
    }

    private void restoreSessionTabs() {

        // The previous session comes back as a flat array of alternating tab id and connection
        // name entries.
        String[] sessionTabs = historyManager.getPreviousSession();
        // With no saved session a single fresh tab opens, and it is made non-closeable so the only
        // tab cannot be closed.
        if (sessionTabs == null || sessionTabs.length == 0) {
            addTab();
            setTabCloseable( 0, false );
        }
        else {

            // Integer division already drops a trailing unpaired entry: 5 entries give 2 pairs,
            // read from indices 0,1 and 2,3, and index 4 is ignored.
            int sessionCnxs = (int)Math.floor( sessionTabs.length / 2 );

            raptorTaskCnx = new String[sessionCnxs];
            raptorTaskTId = new String[sessionCnxs];

            for (int i = 0; i < sessionCnxs; i++) {
                // For pair i the id sits at 2i and the connection at 2i+1; pair 1 reads indices 2
                // and 3.
                int remainder = i * 2;
                int divisible = remainder + 1;

                String id = sessionTabs[remainder];
                String cnx = sessionTabs[divisible];

                raptorTaskCnx[i] = cnx;
                raptorTaskTId[i] = id;

                // The tab is added before the connection check, so a tab is restored even when its
                // connection turns out invalid.
                addTab( id, cnx );

                // An invalid connection and a DBException are both recorded in failedCons rather
                // than ending the loop, so the remaining pairs are still restored.
                try {
                    if (!MapViewerHelper.isConnectionValid( Connections.getInstance().getConnection( cnx ) )) {
                        failedCons.add( cnx );
                    }
                }
                catch (DBException e) {
                    failedCons.add( cnx );
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                }
            }

        }

        // One dialog covers all failures and is queued on the event thread after the loop.
        if (failedCons.size() > 0) {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    MessageDialog.error( Ide.getMainWindow(),
                            SpatialArb.getString( "OneOrMoreConnectionsFailed" ),
                            SpatialArb.getString( "FailedRestoreSessionTitle" ), null );
                }
            } );
        }

    }

    /**
     * Restores a saved tab whose model reuses the saved id, which must be a valid UUID string or
     * UUID.fromString throws IllegalArgumentException. Unlike addTab(), it locks the UI and makes
     * the tab non-closeable; the restore task's finish listener refreshes the toolbar and makes
     * tabs closeable again.
     */
    private void addTab(String id, String con) {

        // The label is taken and the counter advanced first, so labels follow creation order.
        String name = TAB_NAME + " " + _nameSuffix.toString();
        _nameSuffix = _nameSuffix + 1;

        SpatialReorderableTableModel model = new
                SpatialReorderableTableModel( UUID.fromString( id ) );

        MapViewer mapImageViewer = new MapViewer( model );

        SpatialListReorderableTableWithTitleBar rtable =
                new SpatialListReorderableTableWithTitleBar<QueryObject>( model,
                        mapImageViewer, name );
        // The wrapper goes into reorderableTables and, below, its viewer into mapViewers in the
        // same call, keeping both lists at matching indices.
        reorderableTables.add( rtable );
        reorderableTablesMap.put( rtable.getModel().getIdentifier().toString(), rtable );

        _innerTabbedPane.addTab( null, name, rtable.getTabPanel(), closeListeners );
        // The new tab is the last one in the model, so size minus one selects it.
        setSelectedIndex( _innerTabbedPane.getTabModel().getSize() - 1 );

        mapViewers.add( mapImageViewer );
        // Keyed by the id string exactly as saved in the session.
        tabCnxHashMap.put( id, mapImageViewer );

        // The left side shows this tab's map rendering and the right side the tab strip's content
        // area; setPanels also appends the default divider position for this tab.
        setPanels( mapImageViewer.getRenderingPanel(), _innerTabbedPane.getContent() );
        lastTabIndex = _innerTabbedPane.getTabModel().getSize() - 1;
        // Records the divider location in effect right after setPanels applied the default.
        dividerLocationsMap.put( rtable.getModel().getIdentifier().toString(), middleSplitPanel.getDividerLocation() );

        // Disable toolbar
        SpatialViewController.getInstance().lockUI();
        setTabCloseable( lastTabIndex, false );
        // The connection is applied only once the tab is registered in the lists and maps above.
        rtable.setTabPageConnection( con );

    }

    /**
     * Changes the close button state of the tab at index; a null list model or an element that is
     * not a DefaultCustomTabPage leaves it unchanged.
     */
    private void setTabCloseable(int index, boolean closeable) {
        DefaultListModel tabbedPanelListModel = _innerTabbedPane.getTabbedPanelListModel();
        if (tabbedPanelListModel != null) {
            java.lang.Object elementAt = tabbedPanelListModel.getElementAt( index );
            if (elementAt instanceof DefaultCustomTabPage) {
                ((DefaultCustomTabPage)elementAt).setCloseable( closeable );
            }
        }
    }

    /**
     * Applies closeable to every tab except the first, which is always made non-closeable; with
     * tabs A, B, C and true, only B and C can be closed.
     */
    public void setAllTabsCloseable(boolean closeable) {
        DefaultListModel tabbedPanelListModel = _innerTabbedPane.getTabbedPanelListModel();
        if (tabbedPanelListModel != null) {

            for (int i = 0; i < tabbedPanelListModel.getSize(); i++) {
                java.lang.Object elementAt = tabbedPanelListModel.getElementAt( i );
                if (elementAt instanceof DefaultCustomTabPage) {

                    if (i == 0) {
                        ((DefaultCustomTabPage)elementAt).setCloseable( false );
                    }
                    else {
                        ((DefaultCustomTabPage)elementAt).setCloseable( closeable );
                    }
                }
            }
        }
    }

    /**
     * Opens a new empty tab with a freshly generated model identifier, selects it and shows its
     * map; unlike the restore variant it leaves closeability unchanged and refreshes the toolbar
     * at once.
     */
    public void addTab() {

        String name = TAB_NAME + " " + _nameSuffix.toString();
        _nameSuffix = _nameSuffix + 1;

        SpatialReorderableTableModel model = new
                SpatialReorderableTableModel();

        MapViewer mapImageViewer = new MapViewer( model );

        SpatialListReorderableTableWithTitleBar rtable =
                new SpatialListReorderableTableWithTitleBar<QueryObject>( model,
                        mapImageViewer, name );
        reorderableTables.add( rtable );
        reorderableTablesMap.put( rtable.getModel().getIdentifier().toString(), rtable );

        _innerTabbedPane.addTab( null, name, rtable.getTabPanel(), closeListeners );
        setSelectedIndex( _innerTabbedPane.getTabModel().getSize() - 1 );

        mapViewers.add( mapImageViewer );
        // Keyed by the model's own identifier text, the same form closeListener uses to remove the
        // entry.
        tabCnxHashMap.put( model.getIdentifier().toString(), mapImageViewer );

        setPanels( mapImageViewer.getRenderingPanel(), _innerTabbedPane.getContent() );
        lastTabIndex = _innerTabbedPane.getTabModel().getSize() - 1;
        dividerLocationsMap.put( rtable.getModel().getIdentifier().toString(), middleSplitPanel.getDividerLocation() );
        SpatialViewController.getInstance().toggleToolbar();

    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    /**
     * Remembers and installs both sides, then resets divider styling and appends one default
     * position to panelPositions, so every call adds one entry.
     */
    private void setPanels(Component leftPanel, Component rightPanel) {
        leftPanelComp = leftPanel;
        rightPanelComp = rightPanel;
        middleSplitPanel.setRightComponent( rightPanelComp );
        middleSplitPanel.setLeftComponent( leftPanelComp );
        setupLeftPanel();
    }

    private void setupLeftPanel() {
        middleSplitPanel.setBorder( BorderFactory.createLineBorder( new Color( 0x99, 0x99, 0x99 ) ) );
        // Every install resets the divider to the default; a tab's own saved position is reapplied
        // only by restorePanelAt.
        middleSplitPanel.setDividerLocation( INITIAL_PANEL_POSITION );
        middleSplitPanel.setDividerSize( 3 );
        middleSplitPanel.setContinuousLayout( true );
        panelPositions.add( INITIAL_PANEL_POSITION );
    }

    /**
     * Reapplies divider styling and the saved position for tab i, leaving the divider where it is
     * when panelPositions is empty or holds null at i.
     */
    private void restorePanelAt(int i) {
        targetPanel = i;
        middleSplitPanel.setBorder( BorderFactory.createLineBorder( new Color( 0x99, 0x99, 0x99 ) ) );
        middleSplitPanel.setDividerSize( 3 );
        middleSplitPanel.setContinuousLayout( true );
        if (panelPositions.size() > 0 && panelPositions.get( targetPanel ) != null) {
            middleSplitPanel.setDividerLocation( panelPositions.get( targetPanel ) );
        }
    }

    /**
     * Returns the model behind the selected tab, or null when the selected index is below zero.
     */
    public SpatialReorderableTableModel getSelectedModel() {

        return getModel( _innerTabbedPane.getSelectedIndex() );
    }

    public JPanel getSelectedRenderingPanel() {
        return getImgPanel( _innerTabbedPane.getSelectedIndex() );
    }

    /**
     * The index is a tab position shared with mapViewers; a negative index gives null.
     */
    private JPanel getImgPanel(int i) {
        JPanel imgPanel = null;
        if (i >= 0) {
            imgPanel = mapViewers.get( i ).getRenderingPanel();
        }
        return imgPanel;
    }

    private MapViewer getMapViewer(int i) {
        MapViewer mapViewer = null;
        if (i >= 0) {
            mapViewer = mapViewers.get( i );
        }
        return mapViewer;
    }

    public MapViewer getSelectedMapViewer() {
        return getMapViewer( _innerTabbedPane.getSelectedIndex() );
    }

    /**
     * Casts the tab page's user object to SpatialTabPanel, then finds the matching wrapper by
     * identity through getTabPage(list) to reach its model.
     */
    private SpatialReorderableTableModel getModel(int i) {
        SpatialReorderableTableModel model = null;

        if (i >= 0) {
            SpatialTabPanel tabPanel =
                    (SpatialTabPanel)((oracle.ide.controls.customtab.DefaultCustomTabPage)(_innerTabbedPane.getTabModel().get( i ))).getUserObject();

            if (tabPanel != null) {

                model = getTabPage( tabPanel.getReorderableTableWithTitleBar() ).getModel();
            }
        }

        return model;
    }

    /**
     * Linear search by reference equality on the inner table component; returns null when no
     * wrapper holds that exact instance.
     */
    public SpatialListReorderableTableWithTitleBar<?> getTabPage(ReorderableTableWithTitleBar list) {

        SpatialListReorderableTableWithTitleBar listTab = null;

        for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
            if (tab.getReorderableTableWithTitleBar() == list) {
                listTab = tab;
                break;
            }
        }

        return listTab;
    }

    /**
     * Matches on the text form of each model's identifier; returns null when no open tab has that
     * id, which lets insertDraggedQo skip tabs closed in the meantime.
     */
    public SpatialListReorderableTableWithTitleBar<?> getTabPageByTabId(String id) {

        SpatialListReorderableTableWithTitleBar mapViewerTab = null;

        for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
            if (tab.getModel().getIdentifier().toString().equals( id )) {
                mapViewerTab = tab;
                break;
            }
        }

        return mapViewerTab;
    }

    /**
     * Returns null when no tab is selected.
     */
    public SpatialListReorderableTableWithTitleBar<?> getSelectedTabPage() {
        SpatialListReorderableTableWithTitleBar tab = null;
        int selectedIndex = _innerTabbedPane.getSelectedIndex();
        if (selectedIndex >= 0) {
            tab = getTabPage( selectedIndex );
        }
        return tab;
    }

    /**
     * Same lookup as getModel but returns the wrapper; a page whose SpatialTabPanel has no inner
     * table gives null.
     */
    private SpatialListReorderableTableWithTitleBar<?> getTabPage(int i) {
        SpatialListReorderableTableWithTitleBar tab = null;

        if (i >= 0) {
            ReorderableTableWithTitleBar list =
                    ((SpatialTabPanel)((oracle.ide.controls.customtab.DefaultCustomTabPage)(_innerTabbedPane.getTabModel().get( i ))).getUserObject()).getReorderableTableWithTitleBar();

            if (list != null) {
                tab = getTabPage( list );
            }
        }

        return tab;
    }

    public String getSelecetedTabPageName() {

        return _innerTabbedPane.getSelectedPageLabel();
    }

    /**
     * Renames the selected tab only when a selected tab page can be resolved.
     */
    public void setSelectedTabPagName(String tabName) {
        SpatialListReorderableTableWithTitleBar tabPage = getSelectedTabPage();
        if (tabPage != null) {
            _innerTabbedPane.renameSelectedPage( tabName );
        }
    }

    /**
     * Returns the list itself, so changes made by the caller change this panel's bookkeeping.
     */
    public ArrayList<SpatialListReorderableTableWithTitleBar> getTabPages() {
        return reorderableTables;
    }

    /**
     * Labels in reorderableTables order, as held by each wrapper.
     */
    public ArrayList<String> getTabPageNames() {
        ArrayList<String> tabPageNames = new ArrayList<String>();

        for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
            tabPageNames.add( tab.getTabLabel() );
        }

        return tabPageNames;
    }

    public ArrayList<SpatialReorderableTableModel> getTableModels() {
        ArrayList<SpatialReorderableTableModel> models = new ArrayList<SpatialReorderableTableModel>();
        for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
            models.add( tab.getModel() );
        }
        return models;
    }

    private void setSelectedIndex(int index) {
        _innerTabbedPane.setSelectedIndex( index );
    }


    /**
     * Cast from the raw map; null when no tab has that id or after the tab was closed.
     */
    public MapViewer getMapViewerByTabId(String id) {
        return (MapViewer)tabCnxHashMap.get( id );
    }

    /**
     * SpatialPanel listener for view controller
     */
    class TabChangeListener implements ChangeListener {

        /**
         * Order matters: the outgoing tab's divider position is saved under lastTabIndex before
         * the left component is swapped. Example: leaving tab 0 with the divider dragged to 450
         * stores 450 at panelPositions index 0, then shows mapViewers index 1 and moves the
         * divider to panelPositions index 1.
         */
        @Override
        public void stateChanged(ChangeEvent e) {

            // Model controls are enabled only when the newly selected tab already has rows.
            SpatialViewController.getInstance().setModelEnable( !getSelectedModel().getRowList().isEmpty() );

            // The size check skips the save when lastTabIndex has no slot, for example after
            // closeListener removed entries.
            if (panelPositions.size() > lastTabIndex) {
                panelPositions.set( lastTabIndex, middleSplitPanel.getDividerLocation() );
            }

            // Only the left side is swapped; the right side stays the content area installed by
            // setPanels.
            if (_innerTabbedPane.getSelectedIndex() < mapViewers.size()) {
                middleSplitPanel.setLeftComponent( mapViewers.get( _innerTabbedPane.getSelectedIndex() ).getRenderingPanel() );
                restorePanelAt( _innerTabbedPane.getSelectedIndex() );
                lastTabIndex = _innerTabbedPane.getSelectedIndex();
                SpatialViewController.getInstance().toggleToolbar();
            }

            // A lone tab cannot be closed; once a second tab exists the first becomes closeable
            // again.
            if (_innerTabbedPane.getTabbedPanelListModel().getSize() == 1) {
                setTabCloseable( 0, false );
            }
            else {
                setTabCloseable( 0, true );
            }


        }
    }

    /**
     * Works out in dragEnter what a drag carries and remembers it in the fields below; drop then
     * acts on that remembered state without rereading the transferable.
     */
    class MapViewerDropTargetListener implements DropTargetListener {

        /**
         * Connection name of the selected tab, captured on each drop.
         */
        private String currentCnxName;
        private ObjectNode objNode;
        private String type;
        /**
         * Connection node from the drag, or null when the drag did not carry one.
         */
        private DatabaseConnection draggedConn;

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {

            // Accepted up front while the nodes are inspected; the branches below then accept or
            // reject the drag explicitly.
            dtde.acceptDrag( DnDConstants.ACTION_COPY );
            Transferable t = dtde.getTransferable();
            // Cleared on each entry so a previous drag's node cannot reach drop.
            draggedConn = null;
            objNode = null;

            try {
                List<?> nodeList = RaptorDnD.getTransferableNodes( new Transferable[] { t } );
                DefaultMutableTreeNode node[] = new DefaultMutableTreeNode[nodeList.size()];

                for (int i = 0; i < nodeList.size(); i++) {
                    // Nodes wrapped in MultiTransferable are unwrapped through the tree-node
                    // flavor; any other element is cast directly to a tree node.
                    if (nodeList.get( i ) instanceof MultiTransferable) {
                        node[i] =
                                (DefaultMutableTreeNode)((MultiTransferable)nodeList.get( i )).getTransferData( TransferableTreeNode.TREE_NODE_FLAVOR );
                    }
                    else {
                        node[i] = (DefaultMutableTreeNode)nodeList.get( i );
                    }
                    Object userObj = node[i].getUserObject();

                    // The first connection node ends the scan: depending on the isOracle check it
                    // is either kept as draggedConn with type CNX or the whole drag is rejected.
                    if (userObj instanceof DatabaseConnection) {
                        DatabaseConnection conn = (DatabaseConnection)userObj;

                        boolean isOracle = Connections.getInstance().isOracle( conn.getConnectionName() );
                        if (!isOracle) {
                            draggedConn = (DatabaseConnection)userObj;
                            type = "CNX";
                            dtde.acceptDrag( dtde.getDropAction() );
                            return;
                        }
                        else {
                            dtde.rejectDrag();
                            return;
                        }
                    }
                    else if (userObj instanceof ObjectNode) {
                        // Object nodes do not stop the loop, so with several selected nodes the
                        // last one seen decides objNode, objName and type.
                        objNode = (((ObjectNode)userObj));
                        // objName is a field of the panel, read later by buildQueryObject.
                        objName = objNode.getObjectName();
                        type = objNode.getObjectType();

                        Connection con;

                        try {
                            con =
                                    Connections.getInstance().getConnection( objNode.getConnectionName() );
                            boolean isOracle = Connections.getInstance().isOracle( con );

                            // Only TABLE and VIEW objects are accepted, since a drop builds a
                            // SELECT over the object; a null type is rejected too.
                            if (isOracle) {
                                if (type == null ||
                                    (!type.equals( "TABLE" ) && !type.equals( "VIEW" ))) {
                                    dtde.rejectDrag();
                                    return;
                                }
                                else {
                                    dtde.acceptDrag( dtde.getDropAction() );
                                }
                            }
                            else {
                                dtde.rejectDrag();
                                return;
                            }
                        }
                        catch (DBException e) {
                            // A connection lookup failure rejects the drag, but the loop goes on
                            // to any remaining nodes.
                            dtde.rejectDrag();
                        }


                    }

                }
            }
            catch (UnsupportedFlavorException e) {
                // Any failure while unwrapping nodes is logged and rejects the drag; an
                // unsupported flavor is logged only at INFO level.
                Logger.getLogger( this.getClass().getName() ).log( Level.INFO, e.getStackTrace()[0].toString(), e );
                dtde.rejectDrag();
            }
            catch (IOException e) {
                Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                dtde.rejectDrag();
            }
            catch (Exception e) {
                Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                dtde.rejectDrag();
            }

        }

        /**
         * No per-motion checks; the result of dragEnter stands for the whole drag.
         */
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            // Nothing usable was recognized in dragEnter, so the drop is refused.
            if (draggedConn == null && objNode == null) {
                dtde.rejectDrop();
                return;
            }
            dtde.acceptDrop( DnDConstants.ACTION_COPY );
            // The selected tab's current connection decides whether an object can be inserted
            // directly.
            currentCnxName = getSelectedTabPage().getCurrentConnectionName();

            if (draggedConn == null) {
                // An object from the tab's own connection has its query built in the background
                // and inserted into the selected tab, with the UI locked until the task ends. From
                // another connection the drop only switches the tab to that connection, so a
                // second drop is needed to insert the object.
                if (currentCnxName != null && !currentCnxName.isEmpty() &&
                    objNode.getConnectionName().equals( currentCnxName )) {

                    targetTab = getSelectedTabPage();
                    SpatialViewController.getInstance().lockUI();
                    insertDraggedObjectTask();
                }
                else {
                    getSelectedTabPage().setTabPageConnection( objNode.getConnectionName() );
                }
            }
            else {
                // A dragged connection switches the selected tab to it when its qualified name is
                // non-empty; draggedConn is then cleared.
                if (draggedConn.getQualifiedConnectionName() != null &&
                    !draggedConn.getQualifiedConnectionName().isEmpty()) {

                    getSelectedTabPage().setTabPageConnection( draggedConn.getQualifiedConnectionName() );
                    draggedConn = null;
                }
            }
            // Reported complete even when the connection name was empty and nothing changed.
            dtde.dropComplete( true );
        }
    }


    /**
     * Runs on the insert task's thread. Builds SELECT * FROM the dragged object name, checks that
     * it is a valid spatial query and that its SRIDs agree with the tab's table SRID, and only
     * then returns a QueryObject. Returns null when objName is empty, the tab is gone, the query
     * is not a valid spatial query, or an error was caught.
     */
    private QueryObject buildQueryObject(String tabId) {
        QueryObject queryObject = null;

        // objName is read when the task runs, so it reflects the most recent dragEnter.
        String objectName = objName;
        String objectQuery = "SELECT * FROM " + objName;
        String condition = "";
        Connection conn;

        SpatialListReorderableTableWithTitleBar tabPage = getTabPageByTabId( tabId );

        if (objectName.length() > 0 && tabPage != null) {
            String[] p = new String[0];

            try {
                // Uses the connection currently selected in the tab's combobox.
                conn = Connections.getInstance().getConnection( tabPage.getCombobox().getCurrentConnectionName() );
                Vector<Integer[]> querySRIDs =
                    MapViewerHelper.getQuerySRIDS( objectQuery, conn );
                boolean isValidSQL =
                    MapViewerHelper.isValidSpatialQuery( objectQuery, conn );
                boolean tabSRIDsValid = MapViewerHelper.areQuerySRIDsValid( tabPage.getModel().getTableSRID(), querySRIDs );

                // Both checks must pass; non-matching SRIDs are reported to the user, while an
                // invalid query with matching SRIDs returns null without a message.
                if (tabSRIDsValid && isValidSQL) {
                    // Styling for a dropped object is fixed here; only the name, query, empty
                    // condition and connection vary.
                    queryObject = new QueryObject( objectName,
                                                   objectQuery,
                                                   condition,
                                                   Color.black,
                                                   Color.black,
                                                   Color.red,
                                                   8,
                                                   0,
                                                   Color.black,
                                                   1,
                                                   Color.gray,
                                                   Color.yellow,
                                                   p,
                                                   conn );
                    queryObject.setConnectionSourceName( tabPage.getCurrentConnectionName() );
                    queryObject.setTabIdentifier( tabPage.getModel().getIdentifier().toString() );
                    // Marked newly created and preselected, and stamped above with tab id and
                    // connection name, which insertDraggedQo uses to find the tab and connection.
                    queryObject.setNewlyCreated();
                    queryObject.setPreselected( true );
                }
                else if (!tabSRIDsValid) {
                    // Thrown to reach the generic handler below, which shows its message in a
                    // critical dialog.
                    throw new Exception( SpatialArb.getString( "NonMatchingSRIDException" ) );
                }

            }
            catch (OutOfMemoryError e) {
                // Running out of memory while checking the query is logged and yields null, so
                // nothing is inserted.
                Logger.getLogger( this.getClass().getName() ).log( Level.INFO, e.getStackTrace()[0].toString(), e );
            }
            catch (DBException dbe) {
                MessageDialog.critical( Ide.getMainWindow(), dbe.getMessage(), "", null );
            }
            catch (Exception ex) {
                MessageDialog.critical( Ide.getMainWindow(), ex.getMessage(), "", null );
            }
        }

        return queryObject;
    }


    /**
     * Inserts a built query into the tab it was built for, found again by id; a null result or a
     * tab closed during the task is ignored.
     */
    private void insertDraggedQo(QueryObject qo) {

        SpatialListReorderableTableWithTitleBar tabPage = qo != null ? getTabPageByTabId( qo.getTabIdentifier() ) : null;

        if (qo != null && tabPage != null) {
            tabPage.setConnectionAndInsertQuery( qo, qo.getConnectionSourceName() );
        }

    }


    /**
     * Starts an InsertObjectTask for targetTab and registers it by tab id so closeListener can
     * cancel it; every outcome removes that registration and refreshes the toolbar, and only a
     * finished task inserts the result.
     */
    private void insertDraggedObjectTask() {

        final InsertObjectTask task =
            new InsertObjectTask( "Inserting dragged object " + targetTab.getModel().getIdentifier().toString(), true,
                                  IRaptorTaskRunMode.IDE_STATUSBAR, targetTab.getModel().getIdentifier().toString() );
        insertDraggedObjectTasksMap.put( targetTab.getModel().getIdentifier().toString(), task );

        task.getDescriptor().addListener( new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {
                insertDraggedObjectTasksMap.remove( targetTab.getModel().getIdentifier().toString() );
                SpatialViewController.getInstance().toggleToolbar();
            }

            public void taskCancelled(RaptorTaskEvent event) {
                insertDraggedObjectTasksMap.remove( targetTab.getModel().getIdentifier().toString() );
                SpatialViewController.getInstance().toggleToolbar();
            }

            public void taskFinished(RaptorTaskEvent event) {
                // Insertion touches Swing, so it is queued on the event thread, where task.result
                // is read after doWork has stored it.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        insertDraggedObjectTasksMap.remove( targetTab.getModel().getIdentifier().toString() );
                        insertDraggedQo( task.result );
                        SpatialViewController.getInstance().toggleToolbar();

                    }
                } );
            }
        } );

        RaptorTaskManager.getInstance().addTask( task );

    }


    /**
     * Runs buildQueryObject off the event thread and leaves the result in the task's own result
     * field for the finish listener.
     */
    class InsertObjectTask<Object> extends RaptorTask<Object> {
        /**
         * Id of the tab this task builds for, fixed at creation; doWork passes it to
         * buildQueryObject.
         */
        private String tabId;
        /**
         * Built object or null; read directly by the finish listener in insertDraggedObjectTask.
         */
        private QueryObject result;

        /**
         * Private, but reachable from the enclosing class, where insertDraggedObjectTask creates
         * each instance.
         */
        private InsertObjectTask(String name, boolean cancelable, IRaptorTaskRunMode taskType, String tabId) {
            super( name, cancelable, taskType );
            this.tabId = tabId;
        }

        @Override
        protected Object doWork() throws TaskException {

            // Inside this class the type parameter named Object hides java.lang.Object, so doWork
            // returns null and passes the real result through the result field.
            result = buildQueryObject( tabId );
            return null;
        }
    }


    /**
     * Runs after a tab is closed and brings the bookkeeping in line with the tab model: any
     * wrapper whose panel is no longer some page's user object is removed, its pending insert task
     * cancelled and its history erased.
     */
    final transient ITabCloseListner closeListener = new ITabCloseListner() {

        @Override
        public void tabClosed() {
            DefaultListModel listModel = _innerTabbedPane.getTabModel();
            ArrayList<SpatialListReorderableTableWithTitleBar> tabsToRemove =
                new ArrayList<SpatialListReorderableTableWithTitleBar>();

            // Flags, by position in reorderableTables before any removal, which tabs disappeared;
            // those positions are later used to drop entries from mapViewers and panelPositions.
            boolean[] tempList = new boolean[reorderableTables.size()];

            int j = 0;

            for (SpatialListReorderableTableWithTitleBar tab : reorderableTables) {
                boolean isPresent = false;
                tempList[j] = true;

                // A tab counts as present when some page's user object is the very same tab panel
                // instance.
                for (int i = listModel.size() - 1; i >= 0; i--) {

                    java.lang.Object obj = listModel.getElementAt( i );
                    if (obj instanceof DefaultCustomTabPage) {
                        if (((DefaultCustomTabPage)obj).getUserObject() ==
                            tab.getTabPanel()) {
                            isPresent = true;
                            tempList[j] = false;
                            break;
                        }
                    }
                }

                if (!isPresent) {
                    tabsToRemove.add( tab );
                }

                j++;
            }

            // Removal happens after the scan so reorderableTables is not modified while it is
            // being iterated.
            for (SpatialListReorderableTableWithTitleBar tab : tabsToRemove) {
                String id = tab.getModel().getIdentifier().toString();

                InsertObjectTask task = insertDraggedObjectTasksMap.get( id );
                if(task !=null) {
                    // Cancels an insert still pending for this tab; insertDraggedQo also skips
                    // results whose tab is gone.
                    task.getDescriptor().setCancelled( true );
                }

                tab.getModel().eraseTabHistory( id );
                reorderableTables.remove( tab );
                tabCnxHashMap.remove( tab.getModel().getIdentifier().toString() );
            }


            // With no tabs left, blank panels replace both sides and the divider is hidden;
            // setPanels appended one position, which the clear below removes along with the viewer
            // lists.
            if (reorderableTables.isEmpty()) {
                setPanels( new JPanel( new GridBagLayout() ), new JPanel( new GridBagLayout() ) );
                middleSplitPanel.setDividerSize( 0 );
                tabCnxHashMap.clear();
                mapViewers.clear();
                panelPositions.clear();
            }
            else {
                // For the remaining tabs, viewer and divider entries at each flagged position are
                // dropped; remove(int) on the Integer list removes by index, not by value.
                // Example: tabs A, B, C with B closed give flags false, true, false, removing
                // index 1 from both lists.
                for (int i = 0; i < tempList.length; i++) {
                    if (tempList[i]) {
                        mapViewers.remove( i );
                        panelPositions.remove( i );
                    }
                }
            }
        }
    };
}
