/*
 * Shows each connection's schema browser as a dockable window that holds an SBGui panel.
 * findBrowser keeps one window per connection name through a static map from connection name to
 * ViewId, and creates and docks a new window, tabbed with the navigator, when none is found. A
 * static connection listener hides the window when its connection is removed, and on a rename it
 * moves the map entry and updates the title. The panel is built lazily on first request, and
 * setContext passes the context on once the panel exists, so the context may be set before or
 * after building. The controller is made per window on first use, while the context menu is built
 * once and shared by all windows.
 */
package oracle.dbtools.raptor.schemabrowser.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;

import oracle.dbtools.raptor.connections.AbstractConnectionListener;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.ViewableSelectionComponentProvider;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.ContextMenuListenerSupport;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.DockUtil;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.util.MnemonicSolver;
import oracle.ide.util.PropertyAccess;
import oracle.javatools.util.ModelUtil;

/**
 * SBWindow is the main class for the Schema browser console and is a 
 * ViewableSelectionComponentProvider. 
 * 
 */
public class SBWindow extends RDockableWindow
    implements ViewableSelectionComponentProvider {

    /**
     * Tag under which the schema browser's context menu listener is looked up.
     */
    public static final String SB_MENU_TAG = "schemabrowser";
    
    public static final String VIEW_TYPE = "SchemaBrowser";
    
    /**
     * Context property that setContext reads to get the connection name.
     */
    public static final String CONNECTION_KEY = 
        VIEW_TYPE + ".Connection";
    
    public static final String CATALOG_KEY = 
        VIEW_TYPE + ".CATALOG";
    
    public static final String SCHEMA_KEY = 
        VIEW_TYPE + ".Schema";
    
    public static final String TYPE_KEY = 
        VIEW_TYPE + ".Type";

    /**
     * Maps a connection name to its window's ViewId. An entry is moved on rename and otherwise
     * kept, so a later findBrowser for the same name reuses that ViewId.
     */
    private static Map<String, ViewId> s_viewMap = new HashMap<String, ViewId>();
    /**
     * Makes new ViewIds distinct: the first is "0", then "1", and so on.
     */
    private static int s_counter = 0;

    static {

        // Handle connection remove/rename events
        Connections.getInstance().
            addConnectionListener(new AbstractConnectionListener() {

                // The window is only hidden, and its map entry stays in place.
                public void connectionRemoved(ConnectionEvent evt) {
                    String name = evt.getConnectionName();
                    ViewId id = s_viewMap.get(name);
                    if (id != null) {
                        SBWindow view = (SBWindow)DockStation.getDockStation().
                            findDockable(id);
                        if (view != null) { 
                            DockUtil.hideDockableWindow(view);
                        }
                    }
                }

                public void connectionModified(ConnectionEvent evt) {
                    String oldName = evt.getOldName();
                    String newName = evt.getConnectionName();
                    // The entry is moved only when the name really changed, and the open window's
                    // title follows through setConnectionName.
                    if (ModelUtil.areDifferent(oldName, newName)) {
                        ViewId id = s_viewMap.remove(oldName);
                        if (id != null) {
                            s_viewMap.put(newName, id);
                            SBWindow view = 
                                (SBWindow)DockStation.getDockStation().
                                findDockable(id);
                            if (view != null) {
                                view.setConnectionName(newName);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Find or create a schema browser for the connection provided.
     * All browsers are grouped together with the navigator.
     * 
     * @param connName connection
     * @return the schema browser
     */
    public static SBWindow findBrowser(String connName) {
        // There are two cases. A known id whose dockable is gone is reused for a new window. An
        // unknown name gets a fresh id from the counter.
        DockStation dock = DockStation.getDockStation();
        SBWindow browser = null;
        ViewId viewId = s_viewMap.get(connName);
        if (viewId != null) {
            browser = (SBWindow)dock.findDockable(viewId);
        }
        else {
            // need new id
            viewId = new ViewId(VIEW_TYPE, Integer.toString(s_counter++));
        }
        if (browser == null) {
            browser = new SBWindow(viewId, connName);
            DockingParam dockingParam = new DockingParam();
            NavigatorWindow navigator = 
                DBNavigatorManager.getInstance().
                getNavigatorWindow();
            // Without a navigator window, the browser is docked with default parameters.
            if (navigator != null) {
                dockingParam.setTabbedWith(navigator);
            }
            dock.dock(browser, dockingParam);
            // The entry is recorded after docking. For a reused id this rewrites the same entry.
            s_viewMap.put(connName, viewId);
        }
        return browser;
    }

    private static ContextMenu s_menu;

    /**
     * The menu is built once, under synchronization, from the "db_nav" and schema browser
     * listeners, and either one is left out if missing. Listeners registered after the first call
     * are not picked up.
     */
    protected static synchronized ContextMenu getOrCreateContextMenu() {
        if (s_menu == null) {
            ContextMenuListenerSupport listener = ContextMenuListenerSupport.createInstance();
            ContextMenuListenersHook hook = (ContextMenuListenersHook)
                ExtensionRegistry.getExtensionRegistry().getHook(ContextMenuListenersHook.ELEMENT);
            if (hook != null) {
                ContextMenuListener oll = hook.getListener("db_nav");
                if (oll != null) {
                    listener.addContextMenuListener(oll,null);
                }
                ContextMenuListener tll = hook.getListener(SB_MENU_TAG);
                if (tll != null) {
                    listener.addContextMenuListener(tll,null);
                }
            }

            s_menu = new ContextMenu(new MnemonicSolver(), listener);
        }
        
        return s_menu;
    }
    
    private Context m_context;
    private Controller m_controller;
    private JPanel m_gui;
    private SBGui m_content;
    private String m_connName;

    private SBWindow(ViewId id, String connName) {
        super(id.getId());
        m_connName = connName;
        // This call reaches the override below, which ignores it.
        setToolbarVisible(true);
        setType(32);
    }

    public String getTitleName() {
        return Connections.getDisplayName(m_connName);
    }

    public Icon getTabIcon() {
        return RaptorImagesArb.getIcon("SCHEMA");
    }

    public Component getGUI() {
        createGUI();
        return m_gui;
    }

    // shared context menu built from the navigator and schema browser listeners
    public ContextMenu getContextMenu() {
        return getOrCreateContextMenu();
    }

    @Override
    public Toolbar getToolbar() {
        // no IDE controls
        return null;
    }

    @Override
    public void saveLayout(PropertyAccess storage) {
        // nothing to persist
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        // ignored so the IDE never shows a toolbar
    }

    // Takes the connection name from the context and passes the context on
    public void setContext(Context context) {
        // The name from the context replaces the one given to the constructor, and a null context
        // clears it.
        m_context = context;
        m_connName = 
           context != null ? 
           (String)context.getProperty(CONNECTION_KEY) :
           null;
        if (m_content != null) {
            m_content.setContext(m_context);
        }
    }

    // This uses the Selectable information from the GUI, not the context
    protected Element[] getSelectionFromUI() {
        // Falls back to the superclass while the panel has not been built.
        return m_content != null ? m_content.getSelection() : super.
            getSelectionFromUI();
    }

    public Controller getController() {
        if (m_controller == null) {
            m_controller = new SBViewController(this);
        }
        return m_controller;
    }

    private void createGUI() {
        // Guarded by m_gui, so the panel is built only once. The stored context is applied here to
        // cover a setContext call made before the panel existed.
        if (m_gui == null) {
            m_gui = new JPanel(new BorderLayout());
            m_content = new SBGui(this);
            m_content.setContext(m_context);
            m_gui.add(m_content, BorderLayout.CENTER);
        }
    }

    // Implement ViewableSelectionComponentProvider
    public Component getViewableSelectionComponent() {
        // The panel is built first so that m_content is never null here.
        createGUI();
        return m_content.getSelectableComponent();
    }

    public void stateChange(int change) {
        switch (change) {
        case 3: // window closed
            // Clearing the name and marking the panel CLOSED makes the controller treat its
            // commands as inactive. The superclass is still notified of every change.
            setConnectionName(null);
            if (m_content != null) {
                m_content.setPanelState(PanelState.CLOSED);
            }
            break;
        }
        super.stateChange(change);
    }

    SBGui getViewComponent() {
        createGUI();
        return m_content;
    }

    String getConnectionName() {
        return m_connName;
    }

    void setConnectionName(String connName) {
        // Keeps the tab title in line with the connection name, including a null name when the
        // window closes.
        m_connName = connName;
        updateTitle(m_connName);
    }
}
