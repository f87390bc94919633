package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;
import com.oracle.jdeveloper.nbwindowsystem.plaf.ActionsUtils;
import com.oracle.jdeveloper.nbwindowsystem.plaf.AdditionalDefaultsForNbLAF;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.progress.ProgressManager;
import javax.ide.util.MetaClass;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.cmd.SaveAllCommand;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Controller;
import oracle.ide.controller.ControllerProvider;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableDragContext;
import oracle.ide.docking.DockableDragSource;
import oracle.ide.docking.DockableEvent;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockableFactory2;
import oracle.ide.docking.DockableFactory3;
import oracle.ide.docking.DockableListener;
import oracle.ide.docking.DockableWindow;
import oracle.ide.docking.DockingParam;
import oracle.ide.docking.DrawerDockableWindow;
import oracle.ide.docking.DrawerModel;
import oracle.ide.docking.WindowManagerStartingController;
import oracle.ide.editor.Editor;
import oracle.ide.extension.RoleManager;
import oracle.ide.feedback.FeedbackManager;
import oracle.ide.layout.AbstractLayoutListener;
import oracle.ide.layout.IdeLayout;
import oracle.ide.layout.Layout;
import oracle.ide.layout.LayoutListener;
import oracle.ide.layout.LayoutResetEvent;
import oracle.ide.layout.LayoutResetListener;
import oracle.ide.layout.Layouts;
import oracle.ide.layout.SimpleLayout;
import oracle.ide.layout.ViewId;
import oracle.ide.resource.IdeArb;
import oracle.ide.util.BitField;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.PropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ide.view.Pinnable;
import oracle.ide.view.View;
import oracle.ideimpl.cmd.SaveSystemFilesUtil;
import oracle.ideimpl.docking.ClientLayoutData;
import oracle.ideimpl.docking.DockableDragContextImpl;
import oracle.ideimpl.docking.DockableHook;
import oracle.ideimpl.docking.DockingConfigOptions;
import oracle.ideimpl.docking.DrawerModelImpl;
import oracle.ideimpl.layout.LayoutsImpl;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.PersistenceHandler;
import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.WindowSystemImpl;
import org.netbeans.core.windows.persistence.PersistenceManager;
import org.netbeans.core.windows.view.ui.MainWindow;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.openide.windows.WindowSystemEvent;
import org.openide.windows.WindowSystemListener;

/**
 * The ADE DockStation implementation, which delegates its operations to the NetBeans window system.
 */
public class NbDockStation extends DockStation implements  
ChangeListener, ControllerProvider {
    static final Logger LOG = java.util.logging.Logger.getLogger(
            NbDockStation.class.getName());


    /** Dockable factories for ADE views */
    private final FactoriesRegistry factoryRegistry = new FactoriesRegistry();
    
    /** Dockable factories registered through string meta class description */
    private Map<String,MetaClass<DockableFactory>> metaFactories = new 
            HashMap<String,MetaClass<DockableFactory>>();

    /** Association of ADE view listeners and ADE views */
    private Map<Dockable, List<DockableListener>> listeners = new HashMap<Dockable, 
            List<DockableListener>>();

    /** Association of ADE views persistency IDs and ADE views */
    private Map<String, Dockable> viewCache = new HashMap<String, Dockable>();

    private final Object WS_LOCK = new Object();
    
    private final AtomicBoolean isWindowSystemStarted = new AtomicBoolean( false );

    private Dockable delayedActiveDockable;
    
    public static final boolean INITIAL_STARTUP = isInitialStartup();

    private Layout currentTaskLayout;
    private Layout currentEditorLayout;
    
    private final Set<String> installedFactories = new HashSet<String>(30);

    private boolean mustResetWindowsAfterCrash = false;

    public NbDockStation() {
        AdditionalDefaultsForNbLAF.resolveLAFDefaults();
    }

    public void registerDockableFactory(String viewTypeId, MetaClass metaClass) {
        // only the meta factory is registered here; the factory itself is
        // created when the dockable is requested
        metaFactories.put(viewTypeId, metaClass);
    }

    public void registerDockableFactory(String name, DockableFactory factory) {
        registerDockableFactory(name, factory, 1000);
    }

    public synchronized void registerDockableFactory(String type, final DockableFactory factory, 
            final double prio) {
        LOG.log( Level.FINE, "registerDockableFactory {0} factory: {1} prio: {2}",
                new Object[] { type, factory, prio } );
            factoryRegistry.registerDockableFactory(type, factory, prio);
            // Only once the window system is started does a late registration install the factory
            // here; before that, installFactories or reinstallFactories does it under WS_LOCK.
            if (isWindowSystemStarted.get() && !installedFactories.contains(type)) {
                // we register and install a new factory, anounced by some plugin during runtime
                Runnable runnable = new Runnable() {
                public final void run() {
                    factory.install();
                }
            };
            // Off the EDT the install is deferred until extension loading ends, but the type is
            // marked installed at once, so a second registration of the same type never installs
            // twice.
            runOnEDT(runnable);
                installedFactories.add(type);
                // The factory instance now wins over the meta class, so lookupFactory no longer
                // builds a second instance for this type.
                metaFactories.remove(type);
            }
    }

    public void unregisterDockableFactory(String viewTypeId) {
        factoryRegistry.unregisterDockableFactory(viewTypeId);
        NbWindowSystemFS winsys = NbWindowSystemFS.getDefault();
        winsys.unregister(viewTypeId);
        viewCache.remove(viewTypeId);
        installedFactories.remove(viewTypeId);
    }

    private void installFactories() {
        synchronized(WS_LOCK) {
            for ( String factoryName : factoryRegistry.getDockableFactoriesNames() ) {
                try {
                    // Each factory is wrapped on its own so that one failing install does not stop
                    // the rest; a failed factory stays out of installedFactories and is tried
                    // again on the next pass.
                    DockableFactory factory = factoryRegistry.getFactory( factoryName );
                    // factories which are already installed are skipped
                    if (installedFactories.contains(factoryName)) {
                        continue;
                    }
                    factory.install();
                    installedFactories.add(factoryName);
                    // if we already have such factories registered, we must not recreate them in the
                    // future
                    metaFactories.remove(factoryName);
                } catch ( Throwable t ) {
                    FeedbackManager.reportException( t );
                }
            }
        }
    }

    private void reinstallFactories() {
        // this must be called after the winsys was reset to defaults, so we must reinstall
        // all dockable factories because this state was not restored
        synchronized(WS_LOCK) {
            // first clear our installed factories, so we can reinstall those again
            installedFactories.clear();
        for (String factoryName : factoryRegistry.getDockableFactoriesNames()) {
            DockableFactory factory = factoryRegistry.getFactory(factoryName);
            // the DockableFactory2 interface can define whether we need to re-install or not the dockable factories
            boolean reinstall = true;
            if (factory instanceof DockableFactory2) {
                reinstall = ((DockableFactory2)factory).canReinstall();
            }
            if (!reinstall) {
                continue;
            }
            try {
            factory.install();
                // mark the factory as installed
                installedFactories.add(factoryName);
                // if we already have such factories registered, we must not recreate them in the
                // future
                metaFactories.remove(factoryName);
            } catch (Throwable t) {
                FeedbackManager.reportException(t);
            }
        }
    }
    }

    public DockableFactory lookupFactory(ViewId viewId) {
        DockableFactory res = factoryRegistry.getFactory(viewId.getType());
        // there is a chance that a factory is not registered yet, but in the meta factory map
        if (null == res) {
            // The meta class is instantiated lazily on first lookup and then registered with the
            // default priority 1000, so later lookups hit factoryRegistry directly.
            MetaClass<DockableFactory> metaFactory = metaFactories.get(viewId.getType());
            if (null != metaFactory) {             
                try {
                    res = metaFactory.newInstance();
                    // This is the synchronized overload; once the window system is started it also
                    // installs the new factory, and the type is removed from metaFactories.
                    registerDockableFactory(viewId.getType(), res, 1000);
                } catch (InstantiationException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (IllegalAccessException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (ClassNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return res;
    }

    
    public synchronized void addDockableListener(DockableListener listener, Dockable dockable) {
        List<DockableListener> dockableListeners = listeners.get(dockable);
        if (dockableListeners == null) {
            // A copy-on-write list lets fireDockableEvent iterate on the EDT while listeners are
            // added or removed from other threads.
            dockableListeners = new CopyOnWriteArrayList<DockableListener>();
            listeners.put(dockable, dockableListeners);
        }
        dockableListeners.add(listener);
    }

    public synchronized void removeDockableListener(DockableListener listener, Dockable dockable) {
        List<DockableListener> dockableListeners = listeners.get(dockable);
        if (dockableListeners != null) {
            dockableListeners.remove(listener);
        }
    }

    private final LayoutListener layoutListener = new AbstractLayoutListener() {
        public void init(Layout layout) {
            ProgressManager.updateProgressTitle( "windows", IdeArb.getString( 517 ) );
            loadLayout(layout);
        }

        public void save(Layout layout) {
        }

        public void close( Layout layout ) {
            // if the layout is closed, get rid of the maximized window if there's 
            // one, because we're possibly activating a new layout
            if ( layout instanceof IdeLayout ) {
                WindowManagerImpl.getInstance().switchMaximizedMode(null);
            }
        }

        public void addOpenedViews(Layout layout, List openedList) {
        }
    };

    public void initialize() {
        DockingConfigOptions dockingConfigOptions = DockingConfigOptions.getInstance(
                Preferences.getPreferences());
        stateChanged( null );
        dockingConfigOptions.addChangeListener( this );
        
        Layouts layouts = Layouts.getLayouts();
        if ( layouts != null ) {
            layouts.addLayoutListener( "DockStation", layoutListener );
            Layouts.getLayouts().addStartupLayoutListener( 
                    NbDockStation.EDITOR_FRAME_ID, NbEditorManager.getInstance() );
        }
    }

    public void install( JFrame frame, Container bottomArea, JComponent viewArea ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public boolean isDockableVisible( String viewType ) {
        // Implement as a very fast loop up so it can be called often from an EDT
        for ( TopComponent tc : TopComponent.getRegistry().getOpened() ) {
            // Only containers of ADE views are of interest
            if ( tc instanceof NbDockableContainer ) {
                NbDockableContainer dc = (NbDockableContainer) tc;

                Object objectViewId = dc.getViewId();
                
                if (viewType.equals(objectViewId))
                return true;
            }
        }

        return false;
    }

    public boolean isDockableVisible( Dockable dockable ) {
        if ( null == dockable ) {
            return false;
        }
        return isDockableVisible( getId( dockable ) );
    }

    public int getDockableStatus( Dockable dockable ) {
        if ( null == dockable ) {
            return 0;
        }

        TopComponent tc = NbDockableContainer.find( dockable );

        if ( null == tc ) {
            return 0;
        }

        // Status bits are summed from a base of 0x1 for a dockable that has a container. For
        // example, an opened, showing, activated, tabbed view gives 0x1+0x8+0x20+0x10+0x40 = 0x79.
        // A null dockable or one without a container gives 0.
        int res = 0x1;
        if ( tc.isOpened() ) {
            res += 0x8;
        }
        if ( tc.isShowing() ) {
            res += 0x20;
        }
        if ( TopComponent.getRegistry().getActivated() == tc ) {
            res += 0x10;
        }
        // check if it is in a sliding mode
        Mode mode = WindowManager.getDefault().findMode( tc );
        // Sliding modes are recognised only through their name, matched case-insensitively.
        if ( null != mode && mode.getName().toLowerCase().contains( "sliding" ) ) {
            res += 0x4;
        }

        if ( isTabbed( tc ) ) {
            res += 0x40;
        }

        return res;
    }

    public void dock( Dockable dockable, DockingParam dockingParam ) {
        NbWindowSystemFS fs = (NbWindowSystemFS) Lookup.getDefault().lookup( NbWindowSystemFS.class );
        addToCache( dockable );

        // Drawers, and dockables whose orientation has bit 8 set, go into their host first; when
        // the host is not a drawer window, they fall back to being registered as top-level
        // windows.
        if ( isHosted( dockable, dockingParam ) ) {
            if ( dockHosted( dockable, dockingParam ) ) {
                return;
            }
        }
        // else it is a top level window
        fs.register( dockable, dockingParam );

        // Before start-up the dockable is only registered; it is docked later when fs.initialize
        // runs in afterWindowSystemLoad.
        if ( isWindowSystemStarted.get() ) {
            fs.dock( dockable );
            // if this is a drawer, we don't register to the active layouts
            if ( dockable instanceof DockableWindow && ( ( DockableWindow ) dockable ).isDrawer() ) {
                return;
            }
            fs.addToLayout( dockable, currentTaskLayout );
            fs.addToLayout( dockable, currentEditorLayout );
        }
    }

    private boolean isHosted( Dockable dockable, DockingParam dockingParam ) {
        if ( dockable instanceof DockableWindow ) {
            if ( ( ( DockableWindow ) dockable ).isDrawer() ) {
                return true;
            }

        }

        // Bit 8 of the orientation marks a dockable that is hosted inside another dockable rather
        // than docked at the top level.
        return BitField.isSet( dockingParam.getOrientation(), 8 );

    }

    private boolean dockHosted( Dockable dockable, DockingParam dockingParam ) {
        Dockable host = dockingParam.getReference();

        if ( host instanceof DrawerDockableWindow ) {
            // The return value of unset is discarded, so this call does not change the
            // DockingParam's orientation.
            BitField.unset( dockingParam.getOrientation(), 8 );
            DrawerModelImpl model = ( DrawerModelImpl ) ( ( DrawerDockableWindow ) host ).getModel();
            model.add( ( DockableWindow ) dockable, DrawerModel.State.VISIBLE );
            return true;
        }
        return false;
    }

    public void undock( Dockable dockable ) {
        undock( dockable, 0 );
    }

    protected void undock( Dockable dockable, int i ) {
        TopComponent tc = NbDockableContainer.find( dockable );
        // A dockable without a container has nothing to close.
        if ( null != tc ) {
            tc.close();
        }
        
        removeFromCache(dockable);
        // remove the storage of the view
        NbWindowSystemFS fs = ( NbWindowSystemFS ) Lookup.getDefault().lookup(
                NbWindowSystemFS.class );
        fs.unregister( dockable );
    }

    public void setDockableVisible( String viewId, boolean makeVisible ) {
        setDockableVisible(viewId, makeVisible, true);
    }

    private void setDockableVisible( String viewId, boolean makeVisible, boolean setFocus ) {
        // The string overloads may create the dockable through its factory, so they must run on
        // the EDT.
        assert EventQueue.isDispatchThread();
        ViewId id = new ViewId( viewId );

        Dockable dockable = getDockable( id );
        if ( dockable == null && makeVisible ) {
            dockable = createDockable( id );
        }
        if ( dockable != null ) {
            setDockableVisible( dockable, makeVisible, setFocus );
        }

    }

    public void setDockableVisible( Dockable dockable, boolean makeVisible ) {
        setDockableVisible(dockable, makeVisible, true);
    }

    private void setDockableVisible( Dockable dockable, boolean makeVisible, boolean setFocus ) {
        TopComponent tc = NbDockableContainer.find( dockable );

        // Before start-up this silently does nothing; use activateDockable to defer activation
        // until the window system is started.
        if ( tc == null || !isWindowSystemStarted.get()) {
            return;
        }

        if ( makeVisible && setFocus ) {
            tc.open();
            tc.requestActive();
        } else if (makeVisible && !setFocus ) {
            tc.open();
            // When no focus is requested the view is opened and activated without taking keyboard
            // focus, if that is possible.
            JDevTopComponent.activateTCWithoutFocusIfPossible(tc);
        } else {
            tc.close();
        }
    }

    public void close( Dockable dockable ) {
        NbDockableContainer.find( dockable ).close();
    }

    private boolean inSaveAll = false;
    public void saveLayout( PropertyAccess pa ) {
        // The beforeSave listener reads this flag and skips its own system-file save while a
        // save-all is in progress, so the files are not written twice.
        inSaveAll = true;
        try {
        // Only factories actually installed are recorded as known; initFactories reads them back
        // on the next start-up.
        Collection<String> dockableFactoriesNames = installedFactories;
        String[] factoryNames = dockableFactoriesNames.toArray(
                new String[ dockableFactoriesNames.size() ] );

        LayoutsImpl.getInstance().setKnownDockableFactories( factoryNames );
        // save all current layouts
        LayoutsImpl.getInstance().saveAll();
        // find all currently opened views
        Collection<Dockable> dockables = new ArrayList<Dockable>(viewCache.values());
        // save their state in the layout
        for ( Dockable dockable : dockables ) {
            if ( pa instanceof Layout ) {
                saveViewData( dockable, ( Layout ) pa );
            }
        }
        // save also the window system
        WindowSystemImpl ws = ( WindowSystemImpl ) Lookup.getDefault().lookup(
                WindowSystemImpl.class );
            if (null != ws) {
        ws.save();
    }
        } finally {
            inSaveAll=false;
        }
    }


    public boolean activateDockable( Dockable dockable ) {
        if (!isWindowSystemStarted.get()) {
            // activated once the window system has been started
            delayedActiveDockable = dockable;
            return true;
        }

        setDockableVisible( dockable, true );
        return true;
    }

    public boolean activateAnyDockable() {
        return false;
    }

    public Dockable getDockable( ViewId viewId ) {
        LOG.log( Level.FINE, "getDockable: {0}", viewId );
        // An invalid ViewId returns null without a cache lookup, and findDockable then tries to
        // create the dockable.
        if (!viewId.isValid()) {
            return null;
        }
        return viewCache.get( viewId.getId() );
    }

    public Dockable findDockable( ViewId viewId ) {
        Dockable dockable = getDockable( viewId );
        if ( dockable == null ) {
            dockable = createDockable( viewId );
        }
        LOG.log( Level.FINE, "findDockable {0} result: {1}",
                new Object[] { viewId, dockable } );
        return dockable;
    }

    public DockableDragContext createDockableDragContext( DockableDragSource dragSource ) {
        return new DockableDragContextImpl( dragSource );
    }


    protected void addToCache( Dockable dockable ) {
        // the viewCache uses the unique names of the dockables as keys
        if (null == dockable) {
            // a NULL dockable can cause bad NPE later...
        return;
    }
        // The key is getId, so two dockables with the same unique name replace each other in the
        // cache.
        viewCache.put( getId(dockable), dockable );
    }


    protected void removeFromCache( Dockable dockable ) {
        if (null == dockable) {
            return;        
        }
        viewCache.remove( getId( dockable ) );
    }

    protected void removeFromCache( String id ) {
        viewCache.remove( id );
    }

    protected DrawerModel createDrawerModel( DrawerDockableWindow ddw ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public void fireDockableEvent( final DockableEvent event ) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                List<DockableListener> listenersToFire =
                        listeners.get( event.getSource() );

                if ( null != listenersToFire ) {
                    for ( DockableListener listener : listenersToFire ) {
                        executeDockableEvent( listener, event );
                    }
                }
                listenersToFire = listeners.get( null );
                if ( null != listenersToFire ) {
                    for ( DockableListener listener : listenersToFire ) {
                        executeDockableEvent( listener, event );
                    }
                }

            }
        } );

    }

    private void executeDockableEvent( DockableListener listener,
            DockableEvent event ) {

        int eventID = event.getID();

        switch ( eventID ) {
        // Event ID 0 means shown and 1 means hidden; any other ID is ignored.
        case 0:
            listener.dockableShown( event );
            break;
        case 1:
            listener.dockableHidden( event );
            break;
        }
    }

    public boolean handleEvent( IdeAction action, Context context ) {
        return false;
    }

    public boolean update( IdeAction action, Context context ) {
        return false;
    }

    private Dockable createDockable( ViewId viewId ) {
        DockableFactory factory = lookupFactory( viewId );
        if ( factory == null ) {
            return null;
        }
        Dockable dockable = factory.getDockable( viewId );
        // The call makes sure the window-system storage singleton exists before the new dockable
        // is cached.
        NbWindowSystemFS.getDefault();
        addToCache( dockable );

        return dockable;
    }
    
    private boolean factoriesInstalled = false;
    private ActionListener resetAction;
    void initFactories() {
        synchronized(WS_LOCK) {
            // Guarded by WS_LOCK so concurrent callers install factories once; a pending crash
            // reset forces another pass even after factories were installed.
            if ( factoriesInstalled && ( !mustResetWindowsAfterCrash ) )
                return;

            // load pending dockables before registering factories, because
            // registration of factories can trigger the creation of dockables.
            DockableHook.get().loadPendingDockables();
            
            NbWindowSystemFS fs = ( NbWindowSystemFS ) Lookup.getDefault().lookup(
                    NbWindowSystemFS.class );
            LayoutsImpl layouts = LayoutsImpl.getInstance();

            String[] knownFactories = layouts.getKnownDockableFactories();
            // Factories recorded as known in the saved layouts are treated as installed, so
            // installFactories skips them unless INITIAL_STARTUP clears the set first.
            installedFactories.addAll(Arrays.asList(knownFactories));
            if (INITIAL_STARTUP) {
                // on the initial startup all factories are installed again
                installedFactories.clear();
                installFactories();
            } else if ( mustResetWindowsAfterCrash ) {
            LOG.log( Level.WARNING,
                    "The window system did not shut down properly in the previous session, resetting to defaults." );
            // The reset runs before reinstallFactories because the reset drops the installed state
            // that the factories have to rebuild.
            fs.reset();
            reinstallFactories();
            } else {
                installFactories();
            }            
            factoriesInstalled = true;
        }

    }

    /**
     * Load/restore the Windows system.
     * The method must be called from the EDT thread!!!!
     */
    void beforeWindowSystemLoad() {

        // check for winsys crash, if we crashed then we'll reset the windows system
        checkForWinsysCrash();

        NbWindowSystemFS winsysFS = NbWindowSystemFS.getDefault();
        winsysFS.load();  
    }
        
    /**
     * Initialize the Windows system. Must be called after the Windows system is loaded 
     * and DockableFactories are registered.
     * The method must be called from the EDT thread!!!!
     */
    void afterWindowSystemLoad() {        
        synchronized( WS_LOCK ) {
        // we must hook the NB Winsys LCC to the ADE JDev LCC here
            WindowManager.getDefault().addWindowSystemListener( createWindowSystemListener() );
        initFactories();
        NbWindowSystemFS fs = ( NbWindowSystemFS ) Lookup.getDefault().lookup(
                NbWindowSystemFS.class );
            fs.initialize();
            // Set only after fs.initialize, so docking or visibility calls made while initializing
            // are still treated as pre-start.
            isWindowSystemStarted.set(true);
        if ( null != delayedActiveDockable ) {
            activateDockable( delayedActiveDockable );
        }

		// This will ensure that the following content will be executed after the initialization of the WindowSystem
		WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
             @Override
             public void run() {
                 // sync the status bar visibility with the main window preference
                 String visibleProp = Ide.getProperty("MainWindow.Statusbar.visible", "true");
                 boolean visible = Boolean.valueOf(visibleProp).booleanValue();
                 if (!visible) {
                     IdeMainWindow mainWindow = Ide.getMainWindow();
                     mainWindow.setStatusBarVisible(visible);
                 }
                Layouts layouts = Layouts.getLayouts();
                if (layouts != null) {
                    IdeLayout activeLayout = layouts.getActiveLayout();
                    // Reactivating the active layout with force true applies it once the window
                    // system is ready.
                    layouts.activateLayout(activeLayout, true);
                    activateCurrentEditorLayout();

                    WindowManagerStartingController wmsc = WindowManagerStartingController.getInstance();
                    if (wmsc instanceof NbWindowManagerStartingController) {
                        ((NbWindowManagerStartingController)wmsc).afterStarted();
                    }
                 }

                IdeMainWindow.showStartupTime();


                // call the post window init from the main window
                 // make sure the Main Window is also initialized at the end
                afterStartupTasks();
                // in addition to all files saved here, any system files can be saved out here on EDT
                 // === after the windows had been restored!!!!
                SaveSystemFilesUtil.saveSystemFilesOnEDT();
                
                // remove the NetBeans ESC keybinding from all ADE windows
                for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                    if (tc instanceof NbDockableContainer) {
                        ((NbDockableContainer)tc).removeESCNetbeansAction();
                    }
                }
             }
        });
        }

    }


    void reset() {
        synchronized(WS_LOCK) {
            // While the reset runs, dock and setDockableVisible calls are treated as pre-start.
            isWindowSystemStarted.set(false);
            NbWindowSystemFS fs = ( NbWindowSystemFS ) Lookup.getDefault().lookup(
                    NbWindowSystemFS.class );
            fs.reset();
            // we must reinstall all factories because the winsys was reset to defaults
            reinstallFactories();
            fs.initialize();
            isWindowSystemStarted.set(true);
        }
    }

    /**
     * Loads layout based on layout preference (called by a layout listener)
     * or user explicit selection (through context menu)
     * @param layout - layout to be loaded.
     */
    void loadLayout(Layout layout) {
        DockableHook.get().loadPendingDockables();
        // The first layout ever loaded is detected by currentTaskLayout still being null before
        // switchLayout sets it.
        boolean startupLayout = null == currentTaskLayout;
        switchLayout( layout );
        // if we are the first loaded layout, let's notify all factories
        if ( startupLayout ) {
            for ( DockableFactory factory : factoryRegistry.getCurrentlyLoadedDockableFactories() ) {
                if ( factory instanceof DockableFactory3 ) {
                    ( ( DockableFactory3 ) factory ).notifyAfterStartupLayoutRestored();
                }
            }
        }
        // put the layout in the triggered layouts
        if (layout != null && layout.getName() != null) {
        LayoutsImpl.getInstance().addTriggeredLayout(layout.getName());
        } else {
            Logger.getAnonymousLogger().warning("Layout object or layout name is null");
        }
        // Trigger modeSelection change events here
        LayoutGroup activeLg = NbWindowSystemFS.getDefault().getLayoutGroup(Layouts.getLayouts().getActive());
        LayoutGroup layoutLg = NbWindowSystemFS.getDefault().getLayoutGroup(layout);
        if (layoutLg != null && layoutLg != activeLg) {
            layoutLg.loadModeSelectionState();
        }
        if (activeLg != null) {
            activeLg.loadModeSelectionState();
        }
    }


    static boolean isEditorLayout( Layout layout ) {
        return layout instanceof SimpleLayout;
    }

    static boolean isTaskLayout (Layout layout) {
        return layout instanceof IdeLayout;
    }


    /**
     * Switch layout based on layout preference (calls loadLayout) or user explicit
     * selection (through context menu)
     * @param newLayout - Layout to be switched to.
     */
    void switchLayout( Layout newLayout ) {
        NbWindowSystemFS fs = NbWindowSystemFS.getDefault();

        // task flow layout
        boolean saveSelectionInMode = 
            false;
        LayoutGroup oldLayoutGroupToSaveSelection = null;
        // A task layout is switched only when its name differs from the current one; the same name
        // leaves it as it is.
        if ( isTaskLayout( newLayout ) &&
                ( null == currentTaskLayout || !currentTaskLayout.getName().equals( newLayout.getName() ) ) ) {


            Layout oldLayout = currentTaskLayout;
            currentTaskLayout = newLayout;
            if (  oldLayout != null  ) {
                oldLayoutGroupToSaveSelection = fs.getLayoutGroup( oldLayout );
                // The old task group's selection is saved here; saveSelectionInMode then stops the
                // editor step below from saving the same group a second time.
                oldLayoutGroupToSaveSelection.saveModeSelectionState();
                saveSelectionInMode = true;
            }
            fs.switchLayout( oldLayout, newLayout );
        }
        // continue with the active layout of the task layout
        if ( newLayout instanceof IdeLayout ) {
            IdeLayout ideLayout = ( IdeLayout ) newLayout;
            // An IdeLayout carries its own active editor layout, and that layout is what the
            // editor step below compares and switches.
            newLayout = ideLayout.getActiveLayout();
        }

        // editor layout
        if ( isEditorLayout( newLayout ) &&
                ( null == currentEditorLayout || !currentEditorLayout.getName().equals( newLayout.getName() ) ) ) {

            Layout oldLayout = currentEditorLayout;

            // prefer the layout requested by the current editor
            NbEditorManager editorManager = NbEditorManager.getInstance();
            Editor currentEditor = editorManager.getCurrentEditor();
            if (currentEditor != null) {
                Layout editorLayout = getPreferredEditorLayout(currentEditor);
                if (editorLayout != null && editorLayout != newLayout) {
                    // The current editor's preferred design layout replaces the requested one, and
                    // is also made active in the Layouts API.
                    Layouts.getLayouts().activateLayout(editorLayout);
                    newLayout = editorLayout;
                }
            }

            currentEditorLayout = newLayout;
            
            LayoutGroup lg = fs.getLayoutGroup( oldLayout );
            // The old editor group is saved unless the task step already saved selection, but it
            // is still saved when its name differs from the task group that was saved.
            if ( ( lg != null && !saveSelectionInMode ) || 
                 ( lg != null && oldLayoutGroupToSaveSelection != null && 
                   !lg.getName().equals( oldLayoutGroupToSaveSelection.getName() ) ) ) {
                lg.saveModeSelectionState();
            }
            
            fs.switchLayout( oldLayout, newLayout );
        }
    }

    void closeLayouts() {
        NbWindowSystemFS fs = NbWindowSystemFS.getDefault();
        if (null != currentTaskLayout) {
        Layout oldLayout = currentTaskLayout;
        // Fields are cleared before switching to null, so a later loadLayout counts as the first
        // layout again.
        currentTaskLayout = null;
        fs.switchLayout(oldLayout, null);
    }
        if (null != currentEditorLayout) {
            Layout oldLayout = currentEditorLayout;
            currentEditorLayout = null;
            // must tell the NB layout api that we're done
            fs.switchLayout(oldLayout, null);
        }
    }

    
    void dockableHidden(Dockable dockable) {
        // The 1 is the hidden event ID; the last argument is a detail flag, 1 when hidden and 16
        // when closed.
        final DockableEvent event = new DockableEvent( dockable, 1, 1 );
        fireDockableEvent(event);
    }

    /**
     * Store state of dockable into the current editor layout
     * @param dockable
     */
    void dockableClosed(Dockable dockable) {
        if (null != currentEditorLayout) {
            saveViewData(dockable, currentEditorLayout);
        }

        // trigger ADE event
        DockableEvent event = new DockableEvent( dockable, 1, 
                16 );
        fireDockableEvent(event);
    }

    void dockableShowing(Dockable dockable) {
        DockableEvent event = new DockableEvent( dockable, 0, 
                16 );
        fireDockableEvent(event);
    }

    void dockableOpened(Dockable dockable) {
        DockableEvent event = new DockableEvent( dockable, 0, 
                1 );
        fireDockableEvent(event);
    }

    
    public void stateChanged( ChangeEvent e ) {
    }

    private static boolean isInitialStartup() {
        java.util.prefs.Preferences prefs = NbPreferences.forModule( NbDockStation.class );
        RoleManager rm = ExtensionRegistry.getExtensionRegistry().getRoleManager();
        
        String key = "initialStartup-" + rm.getActiveRole().getId();
        // The flag is read once per role and cleared at once, so only the first class load for a
        // role in a new profile sees true.
        boolean res = prefs.getBoolean( key, true );
        // always set to false after checking for the initial startup
        prefs.putBoolean( key, false );
        return res;
    }

    Layout getCurrentTaskLayout() {
        return currentTaskLayout;
    }

    Layout getCurrentEditorLayout() {
        return currentEditorLayout;
    }

    public Controller getController() {
        return this;
    }
    
    private void saveComponentsData(Layout layout) {
        // find all currently opened views
        Collection<Dockable> dockables = new ArrayList<Dockable> (viewCache.values());
        // save their state in the layout
        for ( Dockable dockable : dockables ) {
            saveViewData( dockable, layout );
        }
    }

    static void loadViewData(Dockable dockable, Layout layout) {
        if ( layout != null) {
            StructuredPropertyAccess pa = null;           
            pa = ClientLayoutData.findStructuredPropertyAccess( dockable, layout );
            if (pa != null) {
                try {
                    dockable.loadLayout( pa );
                } catch (Throwable e) {
                    FeedbackManager.reportException(e);
                }
            }
        }
    }

    private static void saveViewData(Dockable dockable, Layout layout) {
        if (layout != null) {
            DefaultStructuredPropertyAccess pa = ClientLayoutData.newViewStorage();

            try {
                dockable.saveLayout( pa );
                if ( pa.hasAttributes() || pa.hasChildNodes() ) {
                    ClientLayoutData.addOrReplaceViewStorage( dockable, pa,
                            layout );
                }
            } catch (Throwable e) {
                FeedbackManager.reportException(e);
            }
        }
    }

    private WindowSystemListener createWindowSystemListener() {
        return new WindowSystemListener() {

            public void beforeLoad( WindowSystemEvent event ) {
                beforeWindowSystemLoad();
            }

            public void afterLoad( WindowSystemEvent event ) {
            }

            public void beforeSave( WindowSystemEvent event ) {
                // ALL dockables must be removed from the NBWinsys only when the JDev main window
                // is closing
                NbWindowSystemFS fs = NbWindowSystemFS.getDefault();
                if (Ide.isQuitting()) {
                    // unregister all dockables left in the viewCache which have the
                    // anchorable type bit set
                    Collection<Dockable> dockables = viewCache.values();
                    for (Dockable dockable : dockables) {
                        // On quit, dockables whose type has bit 64 set are unregistered so they
                        // are not persisted with the window system.
                        if (BitField.isSet(dockable.getType(), 64)) {
                            fs.unregister(dockable);
                        }
                    }
                } 
                // flush the ADE view data into the current editor layout
                saveComponentsData(currentEditorLayout);
                if (!inSaveAll) {
                SaveAllCommand.saveSystemFiles();
                }
                // save the CURRENT task / layout to those layouts
                if (null != currentTaskLayout) {
                fs.saveLayout(currentTaskLayout);
                }
                if (null != currentEditorLayout) {
                fs.saveLayout(currentEditorLayout);
                }
            }

            public void afterSave( WindowSystemEvent event ) {
                NbWindowSystemFS winsysFS = NbWindowSystemFS.getDefault();
                winsysFS.save();

                //flag that we've successfully saved the windowsystem
                java.util.prefs.Preferences prefs = NbPreferences.forModule( NbDockStation.class );
                // This is the counterpart of checkForWinsysCrash.
                prefs.putBoolean( "windowSystemSaved", true );
                // store the main window's coordinates!!!
                NbMainWindow mainWindow = (NbMainWindow) Lookup.getDefault().lookup(NbMainWindow.class);
                mainWindow.saveBounds();
            }
        };
    }

    private void checkForWinsysCrash() {        
        java.util.prefs.Preferences prefs = NbPreferences.forModule( NbDockStation.class );
        // A missing "windowSystemSaved" flag counts as a crash, so a first run with no stored flag
        // also resets the window system; only afterSave writes the flag to true, and it is cleared
        // again once read.
        mustResetWindowsAfterCrash = !prefs.getBoolean( "windowSystemSaved", false );
        prefs.putBoolean( "windowSystemSaved", false );
    }
          
    static String getId( Dockable dockable ) {
        if ( dockable == null ) {
            return null;
        }
        String id = dockable.getUniqueName();
        // Fallback order is unique name, then View id, then toString, so the cache key is never
        // empty for a non-null dockable.
        if (null == id || id.isEmpty()) {
            // fall back to the view id for views without a unique name
            if (dockable instanceof View) {
                View view = (View)dockable;
                id = view.getId();
            }

        if (null == id || id.isEmpty()) {
            LOG.log( Level.INFO, "Dockable has no unique name: {0}", dockable );
                id = dockable.toString();
        }
        }
        return id;
    }
    private static final String EDITOR_FRAME_ID = "EditorFrame";

    /**
     * Call the restore state of the current editor from the Layouts Api
     */
    private void activateCurrentEditorLayout() {
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        Editor e = null;
        TopComponent activeEditorTC = TopComponent.getRegistry().getActivated();
        e = NbEditorManager.toEditor(activeEditorTC);
        // When the activated TopComponent is not an ADE editor, the selected editor TopComponent
        // is used; e may still be null when passed to loadEditorLayout.
        if (null == e) {
            // the activated TopComponent is not an ADE editor, so fall back to
            // the selected editor TopComponent
            activeEditorTC = wm.getArbitrarySelectedEditorTopComponent();
            e = NbEditorManager.toEditor(activeEditorTC);
        }
        NbEditorManager.getInstance().loadEditorLayout(e);        
    }

    boolean isWindowSystemStarted() {
        return isWindowSystemStarted.get();
    }

    private static void printEventInfo( DockableEvent event ) {
        if ( Boolean.getBoolean( "ide.debugbuild" ) ) {
            String eventId = event.getID()==0 ? "Dockable Shown" :
                "Dockable Hidden";
            Logger.getAnonymousLogger().info( "Dockable Event fired " +
                    event.getSource().getUniqueName() + " Event ID " + eventId );
        }
    }

    public void requestAttention( Dockable dockable, boolean brief ) {
        final TopComponent tc = findTopComponent( dockable.getUniqueName() );
        if ( tc != null ) {
            tc.requestAttention( brief );
        }
    }

    public void cancelRequestAttention( Dockable dockable ) {
        final TopComponent tc = findTopComponent( dockable.getUniqueName() );
        if ( tc != null ) {
            tc.cancelRequestAttention();
        }
    }
    
    public void makeBusy(Dockable dockable, boolean busy) 
    {
        final TopComponent tc = findTopComponent( dockable.getUniqueName() );
        if ( tc != null ) {
            tc.makeBusy(busy);
        }        
    }
    
    /**
     * Restores the layouts to the factory settings and unpins all pinnable views.
     */
    private void resetWindowsToFactoryDefaults() 
    {
    try 
    {
        // Reached by reflection and setAccessible; each failure only prints its stack trace, and
        // unpinning below still runs.
        Method m = LayoutsImpl.class.getDeclaredMethod("restoreLayoutsToFactorySettings", 
                                                        ActionListener.class);
        m.setAccessible(true);
        if(resetAction == null)
        {
           resetAction = new RestActionForTests(); 
        }
        m.invoke(LayoutsImpl.getInstance(), resetAction);
    } 
    catch (NoSuchMethodException f) {
        f.printStackTrace();
    } 
    catch (IllegalAccessException f) {
        f.printStackTrace();
    } 
    catch (InvocationTargetException f) 
    {
        f.printStackTrace();
        }

        Collection<TopComponent> topComponents = TopComponent.getRegistry().getOpened();
        for ( TopComponent topComponent : topComponents ) 
        {
            if (!(topComponent instanceof NbDockableContainer))
              continue;
        
                NbDockableContainer dc = (NbDockableContainer) topComponent;
                View view = dc.getView();
                if (view == null)
                    continue;
        
                if (view instanceof Pinnable) 
                {
                    Pinnable pinnable = (Pinnable) view;

                    // Pin state 0 means not pinned; the title is refreshed afterwards so that the
                    // pin state shows.
                    final int PIN_STATE_OPEN = 0;   //NOT PINNED
                    pinnable.setPinState(PIN_STATE_OPEN);
                    view.updateTitle(view.getContext());
        }
    }
    }

    public void setDockableVisibleNoFocus( Dockable dockable ) {
        setDockableVisible( dockable, true, false );
    }

    public void setDockableVisibleNoFocus( String viewId ) {
        setDockableVisible( viewId, true, false );
    }

    public void setAttentionHighlight( Dockable dockable, boolean highlight ) {
        final TopComponent tc = findTopComponent( dockable.getUniqueName() );
        if ( tc != null ) {
            tc.setAttentionHighlight( highlight );
        }
    }
    
    private class RestActionForTests implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            resetWindowsToFactoryDefaults();
        }

        private void resetWindowsToFactoryDefaults() {
        
            LayoutResetEvent event =
                new LayoutResetEvent(Layouts.getLayouts().getActiveLayout());

            WindowSystemImpl ws = (WindowSystemImpl) Lookup.getDefault()
                                                           .lookup(WindowSystemImpl.class);

            if (null == ws) {
                throw new IllegalStateException("Reset Windows action does not support custom WindowSystem implementations.");
            }

            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            MainWindow.getInstance().setFullScreenMode( false );

            // This snapshot lets the reset send close notifications for every view that is missing
            // afterwards.
            Set<TopComponent> openedBefore =
                new HashSet<TopComponent>(wm.getRegistry().getOpened());

            TopComponent[] editors = wm.getEditorTopComponents();
            wm.closeNonEditorViews();

            TopComponent activeEditor =
                wm.getArbitrarySelectedEditorTopComponent();
            wm.deselectEditorTopComponents();

            Layout taskLayout = NbDockStation.this.getCurrentTaskLayout();

            Layout editorLayout = NbDockStation.this.getCurrentEditorLayout();
            // Layouts are closed before the persisted files are deleted and the model is reset, so
            // the old layouts are not saved back over the defaults.
            NbDockStation.this.closeLayouts();

            try {
                // just remove all files from listed folders
                FileObject rootFolder = PersistenceManager.getDefault()
                                                          .getRootLocalFolder();

                if (null != rootFolder) {
                    for (FileObject fo : rootFolder.getChildren()) {
                        // Every child of the local root folder except "Components" is deleted;
                        // component data is kept.
                        if (!"Components".equals(fo.getName())) {
                            fo.delete();
                        }
                    }
                }
            } catch (IOException ioE) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
                    ioE);
            }

    //         Set window system to default state
            WindowManagerImpl.getInstance().resetModel();
            PersistenceManager.getDefault().reset();
            PersistenceHandler.getDefault().clear();

            ws.load();

            // Reset restarts the window system and reinstalls the factories before layouts are
            // reloaded and the listeners are notified.
            NbDockStation.this.reset();

    //         Notify listeners
            for (LayoutResetListener listener : Layouts.getLayouts()
                                                       .layoutResetListeners()) {
                listener.beforeLayoutActivation(event);
            }

    //        Restore layouts
            if (null != taskLayout) {
                NbDockStation.this.loadLayout(taskLayout);
            }

            if (null != editorLayout) {
                NbDockStation.this.loadLayout(editorLayout);
            }

    //        Restore editors
            ModeImpl editorMode = (ModeImpl) wm.findMode("editor");

            // Editors go back to their former mode, or to the "editor" mode when they no longer
            // have one; if no "editor" mode exists, no editor is restored.
            for (int i = 0; i < editors.length && null != editorMode; i++) {
                ModeImpl mode = (ModeImpl) wm.findMode(editors[i]);
                if (null == mode) {
                    mode = editorMode;
                }

                if (null != mode) {
                    mode.addOpenedTopComponentNoNotify(editors[i]);
                    openedBefore.remove(editors[i]);
                }
            }

            NbEditorManager.getInstance().reset();

    //        Notify about the components which were closed by the reset
            Set<TopComponent> openedAfter = wm.getRegistry().getOpened();
            openedBefore.removeAll(openedAfter);

            for (TopComponent tc : openedBefore) {

               if (tc instanceof NbDockableContainer) {
                  ((NbDockableContainer)tc).markEventAsLayoutEvent();
               }
                wm.notifyTopComponentClosed(tc);
            }

            if ((null != activeEditor) && activeEditor.isOpened()) {
                activeEditor.requestActive();
            }

            NbEditorManager.getInstance().flushLastEditorCache();
            NbWindowSystemFS.getDefault().removeAllClonedDockables();
        }
    }

	private TopComponent findTopComponent(String viewId) {		
        // TopComponents of ADE views are found under the "NBDC_" prefix followed by the unique
        // name.
        return WindowManagerImpl.getDefault().findTopComponent("NBDC_" + viewId);
		
	}

    static void runOnEDT( Runnable runnable ) {
            // outside the EDT the runnable is deferred until the extensions are loaded,
            // inside the EDT it runs immediately
            if ( !SwingUtilities.isEventDispatchThread() ) {
            ExtensionRegistry.getExtensionRegistry().invokeAfterExtensionLoading( runnable, true );
            } else {
            runnable.run();
            }


    }

    private void afterStartupTasks() {
        NbMainWindow mainWindow = (NbMainWindow) Lookup.getDefault().lookup( NbMainWindow.class );
        mainWindow.postWindowManagerInit();
        mainWindow.notifyWindowOpened();

        // process command line requests like editing and designing files from command line
        mainWindow.processCommandLine();
        NbEditorManager.getInstance().resolveActionsOnStart();
        // ...install view menu listener to enable action disabling
        ActionsUtils.installViewMenuListener();
        
        NbEditorDnDSupport.installDnDSupport();
        NbEditorManager.getInstance().focusCurrentEditor();
        NbAcceleratorsActions.updateAllAcceleratorIcons();
    }

    /**
     * Method will be executed on EDT !
     * This method is used to check whether the TopComponent passed to this method is tabbed with 
     * other TopComponents or not.
     * It currently uses the size of container (Mode) that the TopComponent resides in for tabbed checking.
     * @param tc - <code>TopComponent</code> that determines whether this is currently tabbed or not.
     * @return true if TopComponent supplied is tabbed otherwise false.
     */
    private boolean isTabbed( TopComponent tc ) {
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        Mode mode = wm.findMode( tc );
        if ( mode == null ) {
            return false;
        }

        TopComponent[] modeComponents = mode.getTopComponents();

        if ( modeComponents == null || modeComponents.length < 1 ) {
            return false;
        }
        // Now we need to see if there are more that one visible TopComponents.
        Collection<TopComponent> visibleTCs = new HashSet<TopComponent>();

        Collection<TopComponent> openedTCs = TopComponent.getRegistry().getOpened();

        for ( TopComponent topComponent : modeComponents ) {
            // Only mode members that are also open count. For example, a mode holding three
            // components, two of them opened, reports tabbed.
            if ( openedTCs.contains( topComponent ) ) {
                visibleTCs.add( topComponent );
            }
        }

        // If there is more than one visible then we are tabbed
        if ( visibleTCs.size() > 1 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the right editor layout based on the given layout preference.
     * @param editor
     * @return the preferred layout object or null if not as expected
     */
    private Layout getPreferredEditorLayout(Editor editor) {
        Layouts layouts = Layouts.getLayouts();
        if (layouts.isUseEditorPreferredLayout() && layouts.isDesignActive() && editor.isReady()) {
            URL preferredLayoutURL = editor.getPreferredLayoutURL();
            if (preferredLayoutURL != null) {
                Layout preferredLayout = layouts.getDesignLayout().findLayout(preferredLayoutURL);
                return preferredLayout;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
