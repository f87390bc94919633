/*
 * Provides the IDE's main frame on top of the NetBeans window system and keeps the IDE's active
 * view in step with NetBeans focus changes and TopComponent activation. The constructor hooks the
 * TopComponent registry and the keyboard focus manager into propertyChange. That method resolves a
 * focused or activated component to a View through the weak component/view maps filled by
 * registerView, then calls setActiveView. setActiveView deactivates the old view, activates the
 * new one, refreshes the TopComponent lookup, notifies ActiveViewListeners and updates actions,
 * status bar and title; an ActiveViewListener added in initialize then rebuilds the
 * editor-specific dynamic menu. Frame bounds and state live in per-role preferences, which
 * initGeometry and addNotify read and saveBounds writes. setBounds and setExtendedState calls are
 * ignored until the window system reports its UI ready, and a global AWT listener turns window
 * activation changes into IDE activation and deactivation events.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.plaf.OracleLFCustoms;
import com.oracle.jdeveloper.nbwindowsystem.plaf.ToolbarDragger;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.ide.menu.ActionRegistry;
import javax.ide.menu.spi.MenuHook;
import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.share.nls.StringUtils;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.IdeActivationEvent;
import oracle.ide.IdeActivationListener;
import oracle.ide.IdeArgs;
import oracle.ide.IdeConstants;
import oracle.ide.IdeMainWindow;
import oracle.ide.ProductInformation;
import oracle.ide.TitleProvider;
import oracle.ide.Version;
import oracle.ide.controller.ControllerProvider;
import oracle.ide.controller.DynamicMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuWeightComparator;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.StatusBar;
import oracle.ide.controls.StatusBarControl;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.WindowManagerStartingController;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.LazyClassAdapter;
import oracle.ide.extension.RoleManager;
import oracle.ide.layout.IdeProperties;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.resource.IdeArb;
import oracle.ide.util.Assert;
import oracle.ide.util.GraphicsUtils;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.DynamicStatusProvider;
import oracle.ide.view.StatusProvider;
import oracle.ide.view.TitledContainer;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.ideimpl.DefaultTitleProvider;
import oracle.ideimpl.MemoryMonitor;
import oracle.ideimpl.controller.EditorMenuHook;
import oracle.ideimpl.docking.shutter.ShutterPanel;
import oracle.ideimpl.editor.LazyIconsCacheUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.util.PlatformUtils;
import oracle.javatools.util.SwingClosure;
import oracle.javatools.util.SwingUtils;

import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.view.ui.DefaultSeparateContainer;
import org.netbeans.core.windows.view.ui.MainWindow;
import org.openide.LifecycleManager;
import org.openide.awt.StatusDisplayer;
import org.openide.awt.ToolbarPool;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import sun.swing.SwingUtilities2;

/**
 *  Netbeans's implementation of the JDeveloper's IdeMainWindow.
 */
public class NbMainWindow extends IdeMainWindow implements PropertyChangeListener,
                                                           IdeMainWindow.ControllerContext {
    static final Logger LOG = Logger.getLogger(NbMainWindow.class.getName());

    // List of ActiveViewListeners. CopyOnWriteArrayList is thread safe.
    private List<ActiveViewListener> avl = new CopyOnWriteArrayList<ActiveViewListener>();
    /**
     * Listeners told by fireIdeActivated and fireIdeDeactivated; the copy-on-write list lets a
     * listener add or remove listeners while an event is being delivered, because iteration runs
     * over a snapshot.
     */
    private List<IdeActivationListener> ial = new CopyOnWriteArrayList<IdeActivationListener>();
    /**
     * Sources of dynamic menu items, asked in turn by activateDynamicMenu for the active view's
     * context. Nothing is stored here while dynamic menus are hidden.
     */
    private List<DynamicMenuListener> dml = new CopyOnWriteArrayList<DynamicMenuListener>();
    /**
     * Null until the first successful setActiveView; readers that must not see null go through
     * getLastActiveView, which substitutes the main window view.
     */
    private View lastActiveView;

    // Mapping from component to view and vice versa.
    private Map<Component, WeakReference<View>> componentToView = new WeakHashMap<Component, WeakReference<View>>();
    /**
     * Both maps hold weak keys and wrap their values in WeakReference, so neither keeps a view or
     * component alive. registerView writes both directions and unregisterView removes both.
     */
    private Map<View, WeakReference<Component>> viewToComponent = new WeakHashMap<View, WeakReference<Component>>();
    /**
     * Set by the constructor; getStatusBarStatic reads it, so it must have run before that call.
     */
    private static NbMainWindow INSTANCE;
    // Component to ControllerProvider map, filled by addControllerProvider().
    private Map<Component, ControllerProvider> componentToControllerProvider =
        new WeakHashMap<Component, ControllerProvider>();

    /**
     * The active view currently being listened to for status changes; updateStatusBar detaches
     * statusListener from it before choosing a new one, so at most one provider is observed at a
     * time.
     */
    private DynamicStatusProvider dynamicStatusProvider;
    /**
     * Class names of views whose activation leaves the status bar untouched. Filled in
     * preInitialize and read by updateStatusBar, which would fail on a null list if a view became
     * active before preInitialize.
     */
    private Collection<String> statusDetractors;
    private static final String STATUS_DETRACTORS = "MainWindow.nonStatusViews";
    /**
     * A single listener instance, so the exact object added to a DynamicStatusProvider can later
     * be removed again.
     */
    private StatusListener statusListener = new StatusListener();
    /**
     * Created only by createStatusBar when memory monitoring is enabled, and started in
     * postWindowManagerInit; null otherwise, which that method checks.
     */
    private MemoryMonitor memoryMonitor;
    /**
     * Resolved once by getTitleProvider and reused for every later title update.
     */
    private TitleProvider titleProvider;
    /**
     * Created lazily by the first activateDynamicMenu call that finds an editor menu id, then
     * reused, with its contents replaced, for every later view.
     */
    private JMenu _dynamicMenu;
    /**
     * Disabled item put into the emptied dynamic menu by deactivateDynamicMenu and removed again
     * by activateDynamicMenu before new items are added.
     */
    private JMenuItem _dynamicPlaceholderItem;
    
    /**
     * Read once at class load from the system property DEBUG_TRACE_FOCUS_CHANGES. When it is true,
     * view switches are logged and postWindowManagerInit adds currentViewLabel to the status bar.
     */
    private static boolean DEBUG_TRACE_VIEW_CHANGES = Boolean.valueOf(System.getProperty("DEBUG_TRACE_FOCUS_CHANGES",
                                                                                         "false"));

    // Called from NetBeans when Winsys is showing.
    private boolean winsysShowing = false;

    // Swith debugging on and off
    private boolean DEBUG = false;

    /**
     * Stays null unless the trace flag is set; updateCurrentView does nothing while it is null.
     */
    private JLabel currentViewLabel = null;
    
    public NbMainWindow() {
        LOG.log(Level.FINE, "IdeMainWindow created");
        // The assertion is checked only with assertions enabled; without them a second
        // construction silently replaces INSTANCE.
        assert INSTANCE == null : "Only one instance is allowed";
        INSTANCE = this;
        // Registry changes arrive in propertyChange, which reacts to the "activated" property.
        WindowManager.getDefault().getRegistry().addPropertyChangeListener(this);
        // Until this runnable runs, setBounds and setExtendedState discard their calls and
        // addNotify restores the saved frame state itself.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        winsysShowing = true;
                    }
                });

        // Focus manager changes also arrive in propertyChange, which reacts to the "focusOwner"
        // property; the same listener object serves both sources.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(this);
        // reset netbeans name to something JDev User friendly
        setName("NbMainWindow");
        // Add global application listener
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The two masks are distinct single bits, so adding them equals OR-ing them; the listener
        // then sees window and focus events of every window in the application.
        tk.addAWTEventListener(new ApplicationSwitchListener(), AWTEvent.WINDOW_EVENT_MASK +
                               AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * Returns status bar instance.
     * @return status bar.
     */
    static StatusBar getStatusBarStatic() {
        if (INSTANCE == null) {
            Lookup.getDefault().lookup(NbMainWindow.class);
        }
        return INSTANCE.getStatusBar();
    }

    /**
     * Register View with its primary component.
     * This registration happens during getGUI() inside the view.
     */
    public void registerView(View view) {
        // A view whose getGUI returns null is not registered, so focus inside it cannot be mapped
        // back to the view.
        Component c = view.getGUI();
        if (c != null) {
            registerView(view, c);
        }
    }

    /**
     * Registering a view again with another component replaces its entry in viewToComponent, while
     * the old component's entry in componentToView remains until that component is collected or
     * unregistered.
     */
    public void registerView(View view, Component c) {
        componentToView.put(c, new WeakReference<View>(view));
        viewToComponent.put(view, new WeakReference<Component>(c));
    }

    /**
     * Returns null both for unregistered views and for views whose component has already been
     * garbage collected.
     */
    private Component getRegisteredViewComponent(View view) {
        WeakReference<Component> ref = viewToComponent.get(view);
        return ref != null ? ref.get() : null;
    }

    /**
     * Unregister View with his primary component.
     */
    public void unregisterView(View view) {
        // Only a view that was registered goes on; if its component was already collected,
        // ref.get() yields null and the componentToView removal finds nothing to remove.
        WeakReference<Component> ref = viewToComponent.remove(view);
        if (ref != null) {
            componentToView.remove(ref.get());
            // check views that was unregistered.
            if (view == getLastActiveView()) {
                // Falling back to the main window view keeps lastActiveView from pointing at a
                // view that no longer has a registered component.
                setActiveView(getIdeMainWindowView());
            }
        }
    }
    
    /* Updates any aspects of a view that depends on
     * the selection state of its data elements.
     */
    public void requestViewsUpdate() {
        // Refreshes the current active view in place: the same view is reported as both old and
        // new, so listeners can recompute without the active view changing.
        View activeView = lastActiveView;
        if (activeView == null)
            return;

        // Selection state is updated before the repaint and the lookup update, so both reflect the
        // new selection.
        activeView.updateSelection();
        repaintView(activeView);
        updateTCLookupForView(activeView);
        
        // Notify listeners about the view changes
        ActiveViewEvent ev = new ActiveViewEvent(this, activeView, activeView);
        
        if(DEBUG_TRACE_VIEW_CHANGES)
             Logger.getAnonymousLogger().info(">>>> Listener:  New: " + ev.getNewView() + " Old: " + ev.getOldView());
        // Iterating the copy-on-write list directly is enough here, since its iterator works on a
        // snapshot.
        for (ActiveViewListener l : avl) {
            l.activeViewChanged(ev);
        }
        
        // Actions, then status bar, then title are refreshed in the same order that setActiveView
        // uses after a switch.
        NbActions.updateAll();
        
        updateStatusBar(activeView);
        updateTitle(activeView);
    }

    /**
     * Makes the given view the active one and notifies the listeners.
     * @param view
     */
    public void setActiveView(final View view) {
        // Must run on the event dispatch thread; the assertion checks this only when assertions
        // are enabled.
        assert EventQueue.isDispatchThread();

        // The debug label is updated before the early return, so it also shows null or unchanged
        // views.
        updateCurrentView(view);
        // A null view or the view that is already active causes no deactivation, no events and no
        // updates.
        if (view == null || view == lastActiveView)
            return;


        NbEditorManager em = NbEditorManager.getInstance();
        // Deactivate current active view if its still active.
        if (lastActiveView != null) {
            // Detaching first stops selection changes in the outgoing view from touching the
            // TopComponent lookup after it loses activation.
            lastActiveView.removeViewSelectionListener(viewSelectionListener);
            // Deactivation runs only if the editor manager still counts the view active, so a view
            // that was already deactivated elsewhere is not deactivated twice.
            if (em.isViewActive(lastActiveView)) {

                lastActiveView.deactivate();
                em.removeActiveView(lastActiveView);
                
                if(DEBUG_TRACE_VIEW_CHANGES)
                    Logger.getAnonymousLogger().info("View deactivated: info: " + lastActiveView.getClass() + " ID: " + lastActiveView.getId());
            }
            // The outgoing view is repainted even when it was not deactivated here, so its
            // inactive appearance is drawn.
            repaintView(lastActiveView);
        }
        // Make the new view active
        ActiveViewEvent ev = new ActiveViewEvent(this, lastActiveView, view);

        // Assigned before activation so that callbacks reading getLastActiveView already see the
        // new view, and so that updateTCLookupForView, which requires view == lastActiveView,
        // accepts it.
        lastActiveView = view;

        // Editors are activated through the editor manager's Activated event; other views are
        // activated directly and recorded as active. An editor the manager already counts as
        // activated, or a non-editor already active, skips activation but still gets the remaining
        // steps.
        if (view instanceof Editor && !NbEditorManager.getInstance().isEditorActivated((Editor)view)) {
            NbEditorManager.getInstance().handleEditorEvent(NbEditorManager.EditorEvent.Activated, (Editor)view);
        } else if (!(view instanceof Editor) && !em.isViewActive(view)) {
            // Make active if its not going to be done in the editor.Activate callback.
            view.activate();
            em.addActiveView(view);
           
            if(DEBUG_TRACE_VIEW_CHANGES)
                Logger.getAnonymousLogger().info("View activated: " + view.getId() + " class: " + view.getClass() +" view activ before ID: " + lastActiveView.getId());
        }
        
        // Hack! Force TC.activate if corresponding TC is not activated
        TopComponent currentTc = TopComponent.getRegistry().getActivated();
        // The enclosing TopComponent of the new view's GUI is looked up; only an NbEditorContainer
        // that differs from the registry's activated one is forced active, first without focus and
        // then normally.
        Component viewComponent = lastActiveView.getGUI();
        TopComponent tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, viewComponent);
        if (tc != null && (currentTc != tc) && tc instanceof NbEditorContainer) {
            NbEditorContainer ec = ((NbEditorContainer)tc);
            ec.requestActiveWithoutFocus();
            ec.requestActive();
        }
        
        // Reflect status of selection in the new view, and then repaint the
        // show the new active component.
        view.updateSelection();
        // The repaint follows updateSelection so that the new view is drawn with its refreshed
        // selection state.
        repaintView(view);

        // Make sure that view lookup is updated correctly. This has to be done after Hack above!

        updateTCLookupForView(view);
        
        // The selection listener is attached only after the lookup update and is detached again
        // when the next view becomes active.
        view.addViewSelectionListener(viewSelectionListener);
        // Bean listeners see the property "lastActiveView" with the previous view as old value;
        // Swing fires nothing if old and new are equal, which the early return already rules out.
        firePropertyChange("lastActiveView", ev.getOldView(), view);
        
        if(DEBUG_TRACE_VIEW_CHANGES)
            Logger.getAnonymousLogger().info("Listener:  New: " + ev.getNewView() + " Old: " + ev.getOldView());
        // The listeners are copied to an array first, so additions or removals made by a listener
        // do not affect this delivery.
        for (ActiveViewListener l : avl.toArray(new ActiveViewListener[avl.size()])) {
            l.activeViewChanged(ev);
        }

        // Actions are refreshed after the listeners have run, so they can rely on state the
        // listeners changed.
        NbActions.updateAll();
        updateStatusBar(view);
        updateTitle(view);
        
        if(DEBUG_TRACE_VIEW_CHANGES)
        {
            String id = null;
            if(view == null)
                id = "null";
            else
                id = view.getId();
            Logger.getAnonymousLogger().info("Current View: " + view.getId() + " class: " + view.getClass() + "\n"  
                                                  + "\n");
        }
        
    }
    /**
     * Selection changes in the active view refresh its TopComponent lookup; updateTCLookupForView
     * ignores events from views that are no longer active.
     */
    private ViewSelectionListener viewSelectionListener = new ViewSelectionListener() {
            public void viewSelectionChanged(ViewSelectionEvent e) {
                updateTCLookupForView(e.getView());
            }
        };
    /**
     * Guard flags: each dynamic menu operation does nothing while either flag is set, so a rebuild
     * is not interleaved with an emptying of the same menu.
     */
    private boolean _deactivatingDynMenu;
    private boolean _activatingDynMenu;
    
    /**
     * Pushes the view into the lookup of its enclosing JDevTopComponent. Null views, views that
     * are not the current active view and NbView instances return early; a view outside any
     * JDevTopComponent changes nothing.
     */
    private void updateTCLookupForView(View view)
    {
        /* We are maintaining lookup in TC parents here and in JDevTopComponent. 
         * Lookup changing since second part of method setActiveView.
         *  We should check if view is still an active view here. 
         */
        if (view == null || view != lastActiveView || view instanceof NbView)
            return;

        JDevTopComponent viewTC = (JDevTopComponent)SwingUtilities.getAncestorOfClass(JDevTopComponent.class, view.getGUI());
        if (viewTC != null)
        {
            viewTC.updateViewLookup(view);
        }
    }
    
    // for usage as focus owner changes
    void setActiveViewForFocusOwner(Component newFocusOwner) {
        // When no view maps to the component, findView returns null and setActiveView only
        // refreshes the debug label.
        setActiveView(findView(newFocusOwner));
    }

    /**
     * Climbs the parent chain and returns the view of the first registered component met. While
     * climbing it remembers each TopComponent passed, so with nested ones the outermost wins; that
     * one is converted with NbView.toView when nothing is registered. Example: a text field inside
     * a registered panel P inside TopComponent T yields P's view; with P unregistered it yields
     * NbView.toView(T). A null component maps to the main window view, and a registered entry
     * whose view was collected yields null at once.
     */
    private View findView(Component comp) {
        if (comp == null) {
            return getIdeMainWindowView();
        }
        TopComponent tc = null;
        do {
            WeakReference<View> ref = componentToView.get(comp);
            if (ref != null) {
                return ref.get();
            }
            if (comp instanceof TopComponent) {
                tc = (TopComponent)comp;
            }
            comp = comp.getParent();
        } while (comp != null);
        if (tc != null) {
            return NbView.toView(tc);
        }
        return null;
    }

    // In Netbeans the primary component inside TopComponent is not returned by getGUI().
    private void repaintView(View view) {
        
        // NbView instances are skipped, and other views repaint only their registered component,
        // so an unregistered view gets no repaint.
        if (!(view instanceof NbView)) {
            Component c = getRegisteredViewComponent(view);
            if (c != null) {
                c.repaint();
            }
        }
    }

    /**
     * Override parent implementation, add container listener to the menu bar
     * @param menubar
     */
    @Override
    public void setJMenuBar(JMenuBar menubar) {
         // Any caller off the event dispatch thread gets an IllegalStateException before the menu
         // bar is touched.
         if(!EventQueue.isDispatchThread())
             throw new IllegalStateException();
        JMenuBar old = super.getJMenuBar();
        super.setJMenuBar(menubar);
        // The NbMenubar container listener is attached to the new bar so that menus added later
        // are reported to it.
        ContainerListener cl =  getNbBar().getContainerListener();
        menubar.addContainerListener(cl);
        //we need to add cl also for alreay created menus to have menu bar fully
        //synchronized with global menu bar controller
        Component[] components = menubar.getComponents();
        // Menus already in the bar were added before the listener existed, so each JMenu child is
        // replayed as a synthetic componentAdded event with id 0; other children are skipped.
        for(Component component : components)
        {
            if(component instanceof JMenu)
            {
                 cl.componentAdded(new ContainerEvent(menubar, 0, component));
            }
        }
        // Register menu and popup listeners.
        getNbBar().attachMenuAndPopupListeners(menubar);
        // Fired last, so listeners see the bar with all its listeners already attached.
        firePropertyChange("jMenuBar", old, menubar);
    }
    
    /**
     * The cast holds because createMenubar builds an NbMenubar.
     */
    final NbMenubar getNbBar()
    {
        return (NbMenubar) getMenubar();
    }
    
    @Override
    protected Menubar createMenubar()
    {
        // The menu bar is backed by the NbMenuBarFS instance found in the default Lookup.
        return new NbMenubar(this, Lookup.getDefault().lookup(NbMenuBarFS.class));
    }

    /** Active means active within the main frame, not within its own
     * window-frame (in windows-for-floating-views mode).
     */
    public View getLastActiveView() {
        // Never hands out null while the main window view exists: with no active view yet, or
        // after none was set, the main window view stands in.
        View v = lastActiveView;
        if (v == null) {
            v =  getIdeMainWindowView();
        }
        return v;
    }

    private Component getLastActiveViewComponent() {
        // Null when no view is active or when the active view's component is not registered or
        // already collected.
        return lastActiveView != null ? getRegisteredViewComponent(lastActiveView) : null;
    }

    /**
     * Return the list of all visible views (NbView included).
     * @return
     */
    public List<View> getVisibleViews() {
        // Collects views from three sources: registered components that are currently showing,
        // excluding NbView; NbView instances for every opened TopComponent, whether showing or
        // not; and the main window view, added last. The entries are copied first, so changes to
        // the map while the loop runs do not disturb it.
        List<View> views = new ArrayList<View>();
        Set<Map.Entry<Component, WeakReference<View>>> ctvCopy =
            new HashSet<Map.Entry<Component, WeakReference<View>>>(componentToView.entrySet());
        for (Map.Entry<Component, WeakReference<View>> e : ctvCopy) {
            Component c = e.getKey();
                if (c != null && c.isShowing()) {
                View v = e.getValue().get();
                if (v != null) {
                    // Views in getVisibleViews represents editor, view or dialog view
                    // Netbeans NbView should not be included.
                    if (!(v instanceof NbView)) {
                        views.add(v);
                    }
                }
            }
        }
        // Add visible netbeans NbView components
        for (TopComponent tc : WindowManager.getDefault().getRegistry().getOpened()) {
            View v = NbView.toView(tc);
            if (v instanceof NbView) {
                views.add(v);
            }
        }
        // Add ide MainWindow view.
        views.add(getIdeMainWindowView());
        return views;
    }

    /**
     * The window is its own ControllerContext, which getControllerProviders implements.
     */
    public ControllerContext getControllerContext() {
        return this;
    }

    synchronized public void addActiveViewListener(ActiveViewListener al) {
        avl.add(al);
    }

    synchronized public void removeActiveViewListener(ActiveViewListener al) {
        avl.remove(al);
    }

    /**
     * 
     * @param il
     */
    public void addIdeActivationListener(IdeActivationListener il) {
        ial.add(il);
    }

    /**
     * 
     * @param il
     */
    public void removeIdeActivationListener(IdeActivationListener il) {
        ial.remove(il);
    }

    public void addDynamicMenuListener(DynamicMenuListener dl) {
        // While dynamic menus are hidden the listener is dropped rather than stored, so it is not
        // asked later even if the option changes.
        if(dynamicMenusAreHidden())
            return;
        dml.add(dl);
    }

    public void removeDynamicMenuListener(DynamicMenuListener dl) {
        dml.remove(dl);
    }

    @Override
    public void preInitialize() {
        super.preInitialize();
        // Intercept "remove()" so that removals with a stale index
        // are dismissed instead of throwing.
        this.setLayeredPane(new JLayeredPane() {
            @Override
            public void remove(int index) {
                // A removal with a stale index is swallowed here; every other removal behaves as
                // in JLayeredPane.
                try {
                    super.remove(index);
                } catch (IndexOutOfBoundsException e) {
                    // ignored
                }
            }
        });
        statusDetractors = new ArrayList<String>();
        String detractors = Ide.getProperty(STATUS_DETRACTORS);
        if ((detractors != null)) {
            // The property holds class names separated by ";", and StringTokenizer skips empty
            // tokens. Example: "a.B;;c.D" gives the two names a.B and c.D.
            StringTokenizer tokenizer = new StringTokenizer(detractors, ";");
            while (tokenizer.hasMoreTokens()) {
                String detractor = tokenizer.nextToken();
                statusDetractors.add(detractor);
            }
        }

        // Allow the OS X full screen mode where it is available.
        enableMacOsFullScreenIfNecessary();
    }
    
    /**
     * Registers an IdeAction for the command class named in the string, using the numeric id and
     * the resource label given, and creates its menu item through the IDE menubar.
     */
    private void createContextMenuAction() {
        IdeAction action =
            IdeAction.get(50, "oracle.ide.cmd.NotImplementedCommand", IdeArb.getString(322), null, null, null, null,
                          true);
        Ide.getMenubar().createMenuItem(action);
    }

    @Override
    public void initialize() {
        // The base class initializes first; dialog size, the context menu action and all listeners
        // below are set up only afterwards.
        super.initialize();
        initDialogSize();
        createContextMenuAction();
        // Tell titled containers when they gain or lose the permanent focus.
        KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Keeps the TitledContainers on the path from the permanent focus owner up to the root.
        // Containers not in the remembered list are told containerActivated(true); containers left
        // over from the previous path are told false, except ShutterPanel instances. Example:
        // focus moves from B inside A to C inside A; A is found in the old list and stays active,
        // C is activated, and B, still left in the old list, is deactivated. The new list becomes
        // [C, A].
        keyboardFocusManager.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener() {
                private ArrayList<TitledContainer> _lastKnownFocusedContainers = new ArrayList<TitledContainer>(0);
                public void propertyChange(PropertyChangeEvent evt) {
                    if(Ide.isQuitting())
                        return;
                    ArrayList<TitledContainer> newlyFocused = new ArrayList<TitledContainer>(3);
                    Component component = (Component)evt.getNewValue();
                    boolean changeLayout = false;
                    // True when the activated TopComponent has no NbMainWindow ancestor, and also
                    // when none is activated. In that case only containers inside the activated
                    // TopComponent count, unless there is none.
                    boolean activeModal = SwingUtilities.getAncestorOfClass(NbMainWindow.class, 
                                                                            TopComponent.getRegistry().
                                                                            getActivated()) == null;
                    TopComponent activeTc = TopComponent.getRegistry().getActivated();
                    while (component != null) {
                        if ((!activeModal || activeTc == null || activeTc.isAncestorOf(component)) && 
                            (component instanceof TitledContainer)) {
                            TitledContainer titledContainer = (TitledContainer)component;
                            if (!_lastKnownFocusedContainers.remove(titledContainer)) {
                                titledContainer.containerActivated(true);
                                changeLayout = true;
                            }
                            newlyFocused.add(titledContainer);
                        }
                        component = component.getParent();
                    }
                    // When no container was newly activated, nothing is deactivated and the
                    // remembered list is not replaced.
                    if (!changeLayout)
                        return;
                    for (int i = 0; i < _lastKnownFocusedContainers.size(); i++) {
                        TitledContainer titledContainer = _lastKnownFocusedContainers.get(i);
                        if (!(titledContainer instanceof ShutterPanel))
                            titledContainer.containerActivated(false);
                    }
                    _lastKnownFocusedContainers = newlyFocused;
                }
            });
        // The toolbar drag listener watches mouse events application-wide and is installed only
        // for the default theme.
        if (OracleLFCustoms.isDefaultTheme())
            Toolkit.getDefaultToolkit().addAWTEventListener(ToolbarDragger.createMouseMotionListener(), 
                                                            AWTEvent.MOUSE_EVENT_MASK);
        
        // A change of the active project updates the title for the current active view.
        Ide.getSystem().attach(new Observer() {
                    public void update(Object observed, UpdateMessage change) {
                        if (change.getMessageID() == IdeConstants.ACTIVE_PROJECT_CHANGED) {
                            View activeView = getLastActiveView();
                            updateTitle(activeView); // at every project change
                        }
                    }
                });

        getLastActiveView();

        addActiveViewListener(new ActiveViewListener() {
                @Override
                public void activeViewChanged(ActiveViewEvent e) {
                    // update title
                    // must be taken outside the actionPerformed method (get the current view)
                    // because the actionPerformed method gets called asynchronously.
                    
                    View view = e.getNewView(); // not getLastActiveView
                    // For a real view the title is updated at once. For null or the main window
                    // view, a single-shot Timer re-reads the active view 500 ms later and updates
                    // the title then.
                    if((view != null) && !(view instanceof MainWindowView))
                        updateTitle(view);
                    else
                    {
                        // Some views (Palette, ...) didn't send correct notifications
                        // about the change of active view
                        // this presents workaround for these views
                        Timer timer = new Timer(500, new ActionListener(){
    
                                    public void actionPerformed(ActionEvent e) {
                                       View activeView = getLastActiveView();
                                       updateTitle(activeView);
                                     }});
                       timer.setRepeats(false); // only fire once
                       timer.start();
                    }

                    // The emptying is queued on the event thread before the refill below, so the
                    // refill's runnable runs after it.
                    deactivateDynamicMenu();
                    SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Editor activeEditor = EditorManager.getEditorManager().getCurrentEditor();
                        if (activeEditor != null) {
                            // The refill is skipped if another view became active between the
                            // event and this runnable, and when there is no current editor.
                            if (Ide.getMainWindow().getLastActiveView() != view) {
                                return;
                            }
                            Object editorAttribute = activeEditor.getEditorAttribute("old_editor");
                            // Editors whose "old_editor" attribute is Boolean.TRUE get no dynamic
                            // menu; any other value, including null, allows it.
                            if (!Boolean.TRUE.equals(editorAttribute))
                                activateDynamicMenu(view);
                        }
                    }
                });

                 }
             });


    }
    
    private void initDialogSize()
    {
        // The default dialog size comes from IDE properties, falling back to 700 by 500.
        IdeProperties properties = Ide.getIdeProperties();
        String dialogWidth =  properties.getProperty("Ide.DefaultDialogWidth", "700");
        String dialogHeight = properties.getProperty("Ide.DefaultDialogHeight", "500");
        try
        {
            // Width is clamped to 600..1200 and height to 400..800. Example: 1500 by 300 becomes
            // 1200 by 400. A non-numeric value throws NumberFormatException, which is printed, and
            // then no default size is set.
            int width = Integer.parseInt(dialogWidth);
            width = Math.max(width, 600); // minimum 600 px
            width = Math.min(width, 1200); // maximum 1200 px  

           int height = Integer.parseInt(dialogHeight);   
            height = Math.max(height, 400); // minimum 400 px
            height = Math.min(height, 800); // maximum 800 px  

            TDialogLauncher.setPreferredDefaultInitialSize(new Dimension(width, height));
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();            
        }
    }

    @Override
    protected void postInitialize(IdeArgs ideArgs) {
        // The action registry is told the main window is open before the manifest toolbar is
        // loaded, which is queued on the event thread.
        ActionRegistry.getActionRegistry().initAfterMainWindowOpened();
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    View.loadManifestToolbar("javax.ide.view.MAIN_WINDOW_TOOLBAR_ID",
                                             getIdeMainWindowView().getToolbar());
                }
            });
        // Initialize the dock station factories.
        ((NbDockStation)NbDockStation.getDockStation()).initFactories();
    }
    
    void postWindowManagerInit()
    {
        // Update status bar action since now it is the point when the MainWindow builds its UI.
        updateStatusBarAction();
        
        // Menu warm-up is started here because this is the point where the window system has built
        // the window's UI.
        MenuWarmUpTask.initialize(this);
        
        try {
            // The monitor start and the debug label are run through a SwingClosure; a Throwable
            // inside is shown by processThrowable, while an exception escaping the closure itself
            // is only printed.
            new SwingClosure(true) {
                protected void runImpl() throws Exception {
                    try {
                        if (memoryMonitor != null)
                            memoryMonitor.startMonitor();
                        if (DEBUG_TRACE_VIEW_CHANGES)
                        {
                            currentViewLabel = new JLabel();
                            getStatusBar().getGUI().add(currentViewLabel);
                        }
                    } catch (Throwable e) {
                        processThrowable(e);
                    }

                }
            }.run();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Listeners get an initial activation event here, independent of any window activation
        // seen by ApplicationSwitchListener.
        fireIdeActivated();
    }

    /**
     * Main window has TopComponent factory instead ComponentContainer.Factory. In order to support activation of
     * main windows children we should do it here.
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Handles registry activation: nothing happens if the activated TopComponent already is or
        // contains the active view's component. An NbView becomes active at once; for any other
        // view, focus is moved into it after a short delay.
        if ("activated".equals(evt.getPropertyName())) {
            final TopComponent tc = TopComponent.getRegistry().getActivated();
            if (tc != null) {
                Component viewComp = getLastActiveViewComponent();
                if (viewComp != null && (tc == viewComp || tc.isAncestorOf(viewComp))) {
                    return;
                }
                View view = NbView.toView(tc);
                if (view instanceof NbView) {
                    setActiveView(view);
                } else if (view != null) {
                    final View outsideView = getLastActiveView();
                    // Focus the view after a short delay, only if nothing changed meanwhile.
                    Runnable r = new Runnable() {

                        public void run() {
                            // Both guards drop the delayed focus request if another TopComponent
                            // was activated or the active view changed during the delay.
                            if (tc != TopComponent.getRegistry().getActivated()) {
                                return;
                            }
                            if(outsideView != getLastActiveView()) {
                               return;
                            }

                            View view = NbView.toView(tc);
                            if (view == null) {
                                return;
                            }
                            Component comp = view.getGUI();
                            Component focusedComp =
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                            boolean hasGoodFocus = false;
                            if ((focusedComp != null) && (comp != null)) {
                                // Focus counts as correct if the permanent focus owner lies inside
                                // the view's GUI; only otherwise is focus pushed to the GUI or one
                                // of its children.
                                hasGoodFocus = SwingUtilities.isDescendingFrom(focusedComp, comp);
                            }
                            if (!hasGoodFocus) {
                                GraphicsUtils.focusComponentOrChild(NbView.toView(tc).getGUI(), true);
                            }
                        }
                    };

                    // Each activation of this kind creates its own java.util.Timer, whose thread
                    // waits 100 ms and then hands the focus runnable to the event dispatch thread.
                    java.util.Timer timer = new java.util.Timer();
                    TimerTask tt = new TimerTask() { 
                        public void run()
                        {
                            SwingUtilities.invokeLater(r);
                        }
                    };
                    timer.schedule(tt, 100L);
                }
            }
        }
       else if ("focusOwner".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Component) {
            Component newFocusOwner = (Component)evt.getNewValue();
            TopComponent tc = TopComponent.getRegistry().getActivated();
            // Focus inside the activated TopComponent: the TopComponent is activated without
            // taking focus, then the view owning the new focus owner becomes active.
            if (tc != null && (tc == newFocusOwner || tc.isAncestorOf(newFocusOwner))) {
                    // Make sure that newly selected view becomes It's owner TopComponent active w/o 
                    // focus. Is is important in case when TC for detailed information will be shown.
                    JDevTopComponent.activateTCWithoutFocusIfPossible(tc);
                    setActiveViewForFocusOwner(newFocusOwner);
            //if other component was selected
            } else {
                // Ignore focus changes to focusable TC. As well (see TC#requestFocusInWindow) it might not receive
                // permanentFocus. If it receive permanetFocus then focus events appears and querries will be handled
                // in code above. The registration of view happens inside TC#componentAdded method.
                if (newFocusOwner instanceof TopComponent && newFocusOwner.isFocusable()) {
                    return;
                }
                tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, newFocusOwner);
                // In multiple monitor the focus might be moved from TC to MainWindow.
                TopComponent activeTc = TopComponent.getRegistry().getActivated();
                // The activated TopComponent counts as modal when it lies outside the main window
                // or inside a JDialog.
                boolean activeModal = SwingUtilities.getAncestorOfClass(NbMainWindow.class, 
                                                                        activeTc) == null
                                        || SwingUtilities.getAncestorOfClass(JDialog.class, activeTc) != null;
                if (activeModal && activeTc != null && !activeTc.isAncestorOf(newFocusOwner)) {
                    // The activated TC is modal. Ignore focus changes outside of it.
                    return;
                }
                // Goes on only when the focus owner sits in a showing TopComponent, or, outside
                // any TopComponent, inside a registered view.
                if ((tc != null && tc.isShowing()) || (tc == null && findView(newFocusOwner) != null)) {
                    // A temporary focus owner, one that differs from the permanent focus owner and
                    // does not map to the main window view, must pass the editor container check
                    // below; a permanent focus owner reaches activation directly.
                    if (newFocusOwner != DefaultFocusManager.getCurrentManager().getPermanentFocusOwner() &&
                        findView(newFocusOwner) != Ide.getMainWindow().getIdeMainWindowView() &&
                        (tc != null || findView(newFocusOwner) == null ||
                         Ide.getMainWindow().isAncestorOf(newFocusOwner)))
                    {
                        // Only a not yet activated editor container holding the new focus owner goes on.
                        if (tc == null || !tc.isAncestorOf(newFocusOwner) || !newFocusOwner.isShowing() ||
                            !(tc instanceof NbEditorContainer)) {
                            return;
                        }
                        if (tc == TopComponent.getRegistry().getActivated()) {
                            return;
                        }
                    }
                    setActiveViewForFocusOwner(newFocusOwner);
                }
            }
        }
    }

     public void updateTitle(View view) {
        // The text comes from the product's title provider when one is declared, otherwise from
        // DefaultTitleProvider.
        String title = getTitleProvider().getTitle(view);
        // MainWindow realizes also setTitle to hanle "newline" chars
        setTitle(title);
    }

    /**
     * Sets the title, except for titles starting with "netbeans-platform".
     * @param title
     */
    public void setTitle(String title) {
        // Titles set by the platform itself are dismissed silently.
        if (title != null && title.startsWith("netbeans-platform"))
            return;
        // Null titles are passed to the frame unchanged.
        super.setTitle(title);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Before the window system is showing, the overridden setExtendedState discards calls, so
        // the saved state is applied through super, with NORMAL as default.
        if (!winsysShowing) {
            Preferences prefs = getPreferences().node("mainwnd");
            int frameState = prefs.getInt("state", JFrame.NORMAL);
            super.setExtendedState(frameState);
        }
    }

    @Override
    protected void initGeometry() {
        // Saved bounds are read from the role's "mainwnd" node. A missing width or height, stored
        // as -1, makes the window centered at 90 percent of the usable screen. Example: for a 1920
        // by 1080 screen this gives 1728 by 972, and centering replaces the negative x and y
        // computed from the -1.0 relative position.
        setMinimumSize(new java.awt.Dimension(120, 90));


        Preferences prefs = getPreferences().node("mainwnd");
        int frameState = prefs.getInt("state", JFrame.NORMAL);
        int x = prefs.getInt("x", -1);
        int y = prefs.getInt("y", -1);
        int width = prefs.getInt("width", -1);
        int height = prefs.getInt("height", -1);
        boolean center = (width < 0 || height < 0);
        Rectangle r =
            computeBounds(center, center, x, y, width, height, -1.0f, -1.0f, 0.9f, 0.9f);
        // The super calls bypass the overrides below, which would discard them before the window
        // system is showing.
        super.setBounds(r);
        super.setExtendedState(frameState);
    }

    @Override
    public void setBounds(Rectangle r) {
        // Netbeans window manager calls this method with zero r.
        // ignore this if winopen didn't occured.
        if (!winsysShowing) {
            // Calls before the window system shows are dropped entirely, not deferred.
            return;
        }
        super.setBounds(r);
    }

    @Override
    public void setExtendedState(int state) {
        // Netbeans window manager calls this method to set extended frame state.
        // ignore this if winopen didn't occured
        if (!winsysShowing) {
            return;
        }
        
        super.setExtendedState(state);
    }

    @Override
    public void close() {
        super.close();
    }

    public void terminate() {
    }

    /**
     * Providers are keyed weakly by component; getControllerProviders finds them by walking a
     * view's parent chain.
     */
    synchronized public void addControllerProvider(Component component, ControllerProvider controllerProvider) {
        componentToControllerProvider.put(component, controllerProvider);
    }

    synchronized public void removeControllerProvider(Component component) {
        componentToControllerProvider.remove(component);
    }

    /**
     * Return the list of controller providers from view to the main window.
     *
     * The controller providers and registered views found among the parents of the view's component
     * are returned in order from the innermost one; the list is empty if none is found.
     */
    public List<ControllerProvider> getControllerProviders(View view) {
        if(DEBUG)
        {
            System.out.println(" ");
            System.out.println(" ");
            System.out.println("Controler providers - Current View: " + view.getId());
        }
        
        List<ControllerProvider> cachedControllerStack =  null;
        List<ControllerProvider> retControllerStack;

        if (cachedControllerStack == null) {

            retControllerStack = null;
            Component currentLevel;
            WeakReference<Component> vRef = viewToComponent.get(view);
            
            if(DEBUG)
            {
                System.out.println(">>>>Registry<<<");
                System.out.println("Registered view to components: ");
                
                for (View view_ : viewToComponent.keySet()) {
                    Component c = viewToComponent.get(view_).get();
                    if(c == null)
                    {
                        System.out.println(">View: " + view_ + " Component: is NULL");
                        continue;
                    }
                    System.out.println(">View: " + view_ + " Component: " + c.getClass() + " Hash: " + c.hashCode());
                }
                System.out.println("Registered components to view: ");
                for (Component c : componentToView.keySet()) {
                    View view_ = componentToView.get(c).get();
                    if(view_ == null)
                    {
                        System.out.println(">Component: " + c.getClass() + " View: is NULL");
                        continue;
                    }
                    System.out.println(">Component: " + c.getClass() + " Hash: " + c.hashCode() + " View: " + view_.getId());
                }
                System.out.println("Registered controllers: ");
                for (Component c : componentToControllerProvider.keySet()) {
                    ControllerProvider controller = componentToControllerProvider.get(c);
                    if(controller== null)
                    {
                        System.out.println(">Component: " + c.getClass() + " Controller: is NULL");
                        continue;
                    }
                    System.out.println(">Component: " + c.getClass() + " Hash: " + c.hashCode() + " Controller: " + controller);
                }
                System.out.println(">>>>End of Registry<<<");
                
            }
            
            // The search starts at the view's registered component, or at the main window's own
            // component when the view is unregistered or its component was collected.
            if ((vRef != null) && (vRef.get() != null)) {
                // Get last clicked top list of registered view and use it as
                // source for searching the list of controler providers.
                currentLevel = vRef.get();
            } else {
                currentLevel = getIdeMainWindowView().getGUI();
            }

            // The starting component itself is skipped, so a provider registered on the view's own
            // component is not returned.
            currentLevel = currentLevel.getParent(); // do not check the component itself.
            while (currentLevel != null) {                
                if(DEBUG)
                    System.out.println("Current component level: " + currentLevel.getClass() + " Hash: " + currentLevel.hashCode());
                // At each level a registered controller provider takes precedence over a
                // registered view, and a found view is added to the list as is. Example: view
                // component V inside panel P with provider X inside TopComponent T registered for
                // view W gives [X, W].
                Object found = componentToControllerProvider.get(currentLevel);
                if (found == null) {
                    WeakReference<View> cpRef = componentToView.get(currentLevel);
                    found = (cpRef != null) ? cpRef.get() : null;
                }
                if (found != null) {
                    if (retControllerStack == null) {
                        retControllerStack = new ArrayList<ControllerProvider>(2);
                    }
                    ((List)retControllerStack).add(found);
                    if(DEBUG)
                        System.out.println("SUMMARY: Controller found: " + found + " Component: " + currentLevel.getClass() + " Hash: " + currentLevel.hashCode());
                }
                currentLevel = currentLevel.getParent();
            }
           
            if (retControllerStack == null) {
                // The empty-list case returns Collections.emptyList(), which cannot be modified by
                // callers.
                retControllerStack = Collections.emptyList();
            } 

        } else {
            retControllerStack = cachedControllerStack;
        }

        
        if(DEBUG)
        {
            if(retControllerStack == null || retControllerStack == null)
                System.out.println("SUMMARY: No Controler found for view:"+view);
            else
            {
                for(ControllerProvider controller : retControllerStack)
                    System.out.println("SUMMARY: Controller found: " + controller);
            };
        }
        return retControllerStack;
    }

    @Override
    protected View createIdeMainWindowView() {
        // The main window view's id is "MainWindow".
        return new MainWindowView("MainWindow");
    }

    @Override
    protected WindowListener getWindowListener() {
        return null;
    }

    // Status bar backed by the NetBeans status displayer.
    @Override
    protected StatusBar createStatusBar() {

        // Status text goes to the NetBeans StatusDisplayer with importance 3. Reading maps the
        // single space NetBeans reports for empty text back to "".
        StatusBarControl statusControl =  new StatusBarControl() {
            StatusDisplayer.Message message = null;
            public void setText(final String text) {
                message =
                    StatusDisplayer.getDefault().setStatusText(text, 3);
            }

            public String getText() {
                String s = StatusDisplayer.getDefault().getStatusText();
                // Netbeans sets always space as text if real text is empty.
                return (null != s && !s.equals(" ")) ? s : "";
            }
        };
        
        String property = Ide.getProperty("MainWindow.MemoryMonitorOn");
        String systemProperty = System.getProperty("MainWindow.MemoryMonitorOn");
        // The system property enables the monitor as "1", lowercase "on" or "true" in any case.
        // The IDE property works only as "true", compared case-insensitively by Boolean.valueOf; a
        // debug build enables it regardless.
        if("1".equals(systemProperty) || "on".toLowerCase().equals(systemProperty))
            systemProperty = "true";
        if(Version.DEBUG_BUILD == 1 || Boolean.valueOf(property) || Boolean.valueOf(systemProperty))
            memoryMonitor = new MemoryMonitor((StatusBar)statusControl);
        
        return (StatusBar)statusControl;
    }

    /**
     * Returns "main-window" once the window system has started, "NbMainWindow" otherwise.
     *
     * @return
     */
    @Override
    public String getName() {
        // The name depends on window system state at each call: "main-window" once the starting
        // controller exists and has finished starting outside headless mode, otherwise
        // "NbMainWindow".
        WindowManagerStartingController controller = NbWindowManagerStartingController.getInstance();
        // If winsys didn't initialize yet return original name
        // if we are in headless mode return original name
        if (controller != null && !controller.isStarting() && !GraphicsEnvironment.isHeadless()) {
            return "main-window";
        } else {
            return "NbMainWindow";
        }
    }

    public void beforeShutDown() {
        // The IDE is terminated and design time turned off before the icon cache is saved, and the
        // NetBeans exit comes last.
        terminateIde();
        Beans.setDesignTime(false);
        // Save icon cache
        LazyIconsCacheUtil.saveIconCache();
        // Shut down netbeans.
        LifecycleManager.getDefault().exit();
    }
    
    public void beforeShutDown(int status) {
        // Same sequence as beforeShutDown(), except that the status is passed to the NetBeans
        // exit.
        terminateIde();
        Beans.setDesignTime(false);
        // Save icon cache
        LazyIconsCacheUtil.saveIconCache();
        // Shut down netbeans with the given status.
        LifecycleManager.getDefault().exit(status);
    }

    public void updateTitle() {
        updateTitle(getLastActiveView());
    }

    /**
     * View standing for the frame itself: its GUI is the NbMainWindow, visibility and showing go
     * to the frame, and closing goes to terminate.
     */
    class MainWindowView extends View {
        private Toolbar toolbar;

        MainWindowView(String id) {
            super(id);
        }

        public void close() {
            NbMainWindow.this.terminate();
        }

        public void show() {
            NbMainWindow.this.setVisible(true);
        }

        @Override
        public void updateTitle(Object ctx) {
            // Only View contexts update the title; any other context object is ignored.
            if (ctx instanceof View) {
                NbMainWindow.this.updateTitle((View)ctx);
            }
        }

        public boolean isVisible() {
            return NbMainWindow.this.isVisible();
        }

        public Component getGUI() {
            return NbMainWindow.this;
        }

        @Override
        public void updateVisibleActions(UpdateMessage updateMessage) {
            try {
                // Updates are coalesced by UpdateVisibleActions; an exception while scheduling is
                // shown in a dialog instead of propagating.
                UpdateVisibleActions.scheduleUpdate(updateMessage);
            } catch (Exception e) {
                oracle.ide.dialogs.ExceptionDialog.showExceptionDialog(NbMainWindow.this, e);
            }
        }

        @Override
        public Toolbar getToolbar()
        {
            // Built once on first request. The NbToolbar is created on the event thread, directly
            // when already there, otherwise through invokeAndWait, with its result passed out
            // through the one-element array.
            if(toolbar == null)
            {
                final NbToolbarsFS fs = Lookup.getDefault().lookup(NbToolbarsFS.class);
                NbToolbar nb =  null;
                final NbToolbar[] nbWrapper = new NbToolbar[1];
                Runnable r = new Runnable()
                {
                    public void run() {
                        nbWrapper[0] = new NbToolbar(fs);
                    }
                };
                if(SwingUtilities.isEventDispatchThread())
                    r.run();
                else
                {
                    try {
                        SwingUtilities.invokeAndWait(r);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                
                // If invokeAndWait was interrupted or the constructor threw, the array is still
                // empty and the toolbar is built on the calling thread instead.
                nb = nbWrapper[0];
                // Something went wrong!
                // wrapper doesn't have to contain nb toolbar. check javadoc of SwingUtilities.invokeAndWait
                if(nb == null)
                    nb = new NbToolbar(fs);
                // assign the current toolbar declaration model to the toolbar FS
                ExtensionRegistry er = ExtensionRegistry.getExtensionRegistry();
                MenuHook mh = (MenuHook)er.getHook(MenuHook.ELEMENT);
                // The toolbar model registered under the main window toolbar id, the same id
                // postInitialize loads the manifest toolbar for, is given to the toolbar file
                // system.
                javax.ide.menu.spi.Toolbar modelToolbar =
                    (javax.ide.menu.spi.Toolbar)mh.getModel().getToolbars().get("javax.ide.view.MAIN_WINDOW_TOOLBAR_ID");

                fs.assignModel(modelToolbar);
                
                toolbar = nb;
            }
            return toolbar;
        }
        
        @Override
        public void setToolbarVisible(boolean visible) {
            ToolbarPool toolbar = org.openide.awt.ToolbarPool.getDefault();
            // Without a default ToolbarPool nothing changes and the property is not written.
            if(toolbar != null)
            {
                toolbar.setVisible(visible);
                getToolbar().setVisible(visible);
                // The visibility is stored as the strings "TRUE" or "FALSE".
                Ide.setProperty("MainWindow.Toolbar.visible", visible?"TRUE":"FALSE");
            }
        }
    }

    /** Compute the bounds for the window.
     *
     * @param centeredHorizontaly if true then window should be centered horizontaly
     * @param centeredVerticaly if true then window should be centered verticaly
     * @param defaultX the X coordinate of the top left corner of the screen
     * @param defaultY the Y coordiante of the top left corner of the screen
     * @param defaultWidth default width of the window
     * @param defaultHeight  default height of the window
     * @param defaultRelativeX X coordinate proportional to the screen's width
     * @param defaultRelativeY Y coordinate proportional to the screen's height
     * @param defaultRelativeWidth width proportional to the screen's width
     * @param defaultRelativeHeight height proportional to the screen's height
     * @return a Rectangle indicating the desired bounds of the window
     */
    private static Rectangle computeBounds(
                                           boolean centeredHorizontaly, boolean centeredVerticaly, int defaultX,
                                           int defaultY, int defaultWidth, int defaultHeight, float defaultRelativeX,
                                           float defaultRelativeY, float defaultRelativeWidth,
                                           float defaultRelativeHeight) {
        
        Rectangle bounds;
        // absolute values defined?
        
        if ((defaultWidth > 0) && (defaultHeight > 0)) {
            // Absolute bounds are used when both saved width and height are positive.
            bounds = new Rectangle(defaultX, defaultY, defaultWidth, defaultHeight);
            // the following code is used to place the window to a screen if multiple screens configuration is used.
            Rectangle screen = Utilities.getUsableScreenBounds();
            // Limits lie 20 px inside the right and bottom edges of the usable screen.
            int xlimit = screen.x + screen.width - 20;
            int ylimit = screen.y + screen.height - 20;
            
            // test if whole title bar is out of visible screen
            if (NbMainWindow.isOutOfScreen(bounds.x, bounds.y)) {
                // x steps left by whole screen widths but not below screen.x. Example: screen at 0
                // with width 1920 and x = 5000 gives 3080, then 1160, which is within the limit of
                // 1900.
                while (bounds.x > xlimit) {
                    bounds.x = Math.max(bounds.x - screen.width, screen.x);
                }
                // y steps up by ylimit per round but not below screen.y. Example: height 1080
                // gives ylimit 1060, and y = 2500 becomes 1440, then 380.
                while (bounds.y > ylimit) {
                    bounds.y = Math.max(bounds.y - ylimit, screen.y);
                }
            }
        } else if ((defaultRelativeWidth > 0.0f) && (defaultRelativeHeight > 0.0f)) {
            
            // Relative values are fractions of the usable screen; negative fractions, as
            // initGeometry passes for position, produce negative coordinates that centering then
            // replaces.
            Rectangle screen = Utilities.getUsableScreenBounds();
            // ok, we have to use relative values
            bounds =
                    new Rectangle((int)(screen.width * defaultRelativeX), (int)(screen.height * defaultRelativeY),
                                  (int)(screen.width * defaultRelativeWidth),
                                  (int)(screen.height * defaultRelativeHeight));
                                  
        } else {
            // we don't have any default values defined
            return null;
        }
        
        // Centering keeps the computed size and takes only x, y or both from the centered
        // rectangle.
        if (centeredHorizontaly || centeredVerticaly) {
            Rectangle centered = Utilities.findCenterBounds(new Dimension(bounds.width, bounds.height));
            
            if (centeredHorizontaly) {
                bounds.x = centered.x;
            }
            
            if (centeredVerticaly) {
                bounds.y = centered.y;
            }
        }
        
        return bounds;
    }

    // Whether the point lies outside every raster screen.
    private static boolean isOutOfScreen(int x, int y)  {
        // Screens are checked by their default configuration bounds; non-raster devices are
        // skipped, so with no raster screen every point is reported out of screen.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs[] = ge.getScreenDevices();
        for (int j = 0; j < gs.length; j++) { 
            GraphicsDevice gd = gs[j];
            if (gd.getType() != GraphicsDevice.TYPE_RASTER_SCREEN) {
                continue;
            }
            Rectangle bounds = gd.getDefaultConfiguration().getBounds();
            if (bounds.contains(x, y)){
                return false;
            }
        }
        return true;
    }

    private void updateStatusBar(View view) {
        // With the status bar hidden or absent nothing is updated, and the previous dynamic
        // provider stays attached.
        JComponent gui = Ide.getStatusBar().getGUI();
        if ((gui == null) || !gui.isVisible())
            return;
        if (dynamicStatusProvider != null) {
            dynamicStatusProvider.removeChangeListener(statusListener);
            dynamicStatusProvider = null;
        }

        StatusBarControl statusBar = (StatusBarControl)getStatusBar();

        // For a StatusProvider the bar is rebuilt only when the cell count differs or some cell is
        // not already in the bar. Example: two cells with one of them missing from a two-cell bar
        // resets the bar and re-adds both with their expandable flags.
        if (view instanceof StatusProvider) {
            StatusProvider provider = (StatusProvider)view;
            JComponent[] cells = provider.getCustomCells();
            int count = cells != null ? cells.length : 0;
            boolean reset = count != statusBar.getStatusCount();
            if (!reset) {
                for (int i = 0; i < count; i++) {
                    if (!statusBar.containsStatusItem(cells[i])) {
                        reset = true;
                        break;
                    }
                }
            }
            if (reset) {
                statusBar.resetStatus();
                for (int i = 0; i < count; i++) {
                    statusBar.add(cells[i]);
                    statusBar.setExpandable(cells[i], provider.isExpandable(cells[i]));
                }
                statusBar.getGUI().repaint();
            }
            // A dynamic provider is observed so that its later changes refresh status and title
            // through statusListener.
            if (view instanceof DynamicStatusProvider) {
                dynamicStatusProvider = (DynamicStatusProvider)view;
                dynamicStatusProvider.addChangeListener(statusListener);
            }
        } else {
            // Do not clean up the status line for the component palette, the inspector
            // and the views configured as status detractors.
            if(view != null)
            {
                // The type is taken from the view id; views of type ComponentPalette or
                // InspectorWindow, and views whose class name is listed as detractor, leave the
                // current status in place.
                ViewId id = new ViewId(view.getId());
                String type = id.getType();
                if("ComponentPalette".equals(type) || "InspectorWindow".equals(type))
                    return;
                if(statusDetractors.contains(view.getClass().getName()))
                    return;
            }
            // Any other view, including null, clears the status cells.
            statusBar.resetStatus();
            statusBar.getGUI().repaint();
        }
    }

    private TitleProvider getTitleProvider() {
        if (titleProvider != null) {
            return titleProvider;
        }
        // The product may declare its own title provider.
        ProductInformation pi = ProductInformation.getProductInformation();
        // A product may name a title provider class in its hash structure under
        // "main-window/title-provider-class/#text"; when none is declared or the instance cannot
        // be created, DefaultTitleProvider is used. Either result is cached.
        if (pi != null) {
            HashStructure productHook = pi.getHashStructure();
            if (productHook != null) {
                LazyClassAdapter adapter = LazyClassAdapter.getInstance(productHook);
                TitleProvider provider = (TitleProvider)adapter.createInstance(TitleProvider.class,
                                                                               "main-window/title-provider-class/#text");
                if (provider != null) {
                    titleProvider = provider;
                    return provider;
                }
            }
        }
        titleProvider = new DefaultTitleProvider(this);
        return titleProvider;
    }

    private void deactivateDynamicMenu() {
        if (dynamicMenusAreHidden())
            return;
        // The emptying runs later on the event thread and does nothing before the menu was first
        // created.
        if (!_deactivatingDynMenu && !_activatingDynMenu) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (_dynamicMenu != null) {
                            _deactivatingDynMenu = true;
                            // On the Mac the menu is left visible and only emptied; elsewhere it
                            // is hidden first.
                            if (!PlatformUtils.isMac())
                                _dynamicMenu.setVisible(false);
                            if (_dynamicPlaceholderItem == null) {
                                _dynamicPlaceholderItem = new JMenuItem(IdeArb.getString(530));
                                _dynamicPlaceholderItem.setEnabled(false);
                            }
                            getMenubar().getGUI(false).validate();
                            _dynamicMenu.removeAll();
                            // Keep a disabled placeholder in the emptied menu.
                            getMenubar().add(_dynamicPlaceholderItem, _dynamicMenu);
                            _deactivatingDynMenu = false;
                        }
                    }
                });
        }
    }

    private boolean dynamicMenusAreHidden() {
        // Reads the editor manager option with index 8; while it is set, both dynamic menu
        // operations and listener registration are skipped.
        return NbEditorManager.getEditorManagerOption(8);
    }

    private void activateDynamicMenu(View view) {
        if (dynamicMenusAreHidden())
            return;
        if (!_deactivatingDynMenu && !_activatingDynMenu) {
            // Views with no owning editor, or whose editor has no "menu_id" attribute, get no
            // dynamic menu; this return happens before the guard flag is set.
            String viewName = getViewAttribute(view);
            if (viewName == null)
                return;
            ArrayList<JComponent> commandList = new ArrayList<JComponent>();
            _activatingDynMenu = true;
            Context ctxt = view.getContext();
            // Gather the dynamic actions of all listeners.
            for (DynamicMenuListener ml : dml) {
                try {
                    JComponent[] menuItems = ml.gatherDynamicActions(ctxt);
                    if (menuItems != null && menuItems.length > 0) {
                        ArrayList<JComponent> commands = new ArrayList<JComponent>();
                        for (int x = 0; x < menuItems.length; x++) {
                            commands.add(menuItems[x]);
                        }
                        ensureItemsAreWeighted(commands);
                        commandList.addAll(commands);
                    }
                } catch (Exception e) {
                    Assert.printStackTrace(e);
                }
            }
            String label = StringUtils.stripMnemonic(viewName);
            int mnemonic = StringUtils.getMnemonicKeyCode(viewName);
            // The menu is created only once; later activations reuse it and only change its text
            // and mnemonic.
            if (_dynamicMenu == null) {
                _dynamicMenu = getMenubar().createMenu(label, mnemonic, MenuConstants.WEIGHT_DYNAMIC_MENU);
            }
            if (_dynamicPlaceholderItem != null) {
                getMenubar().remove(_dynamicPlaceholderItem, _dynamicMenu);
            }
            _dynamicMenu.setText(label);
            _dynamicMenu.setMnemonic(mnemonic);
            if (commandList.size() > 0) {
                // After sorting by weight, each separator is dropped from the list and only
                // advances the section number, so the items after it are added in the next
                // section.
                Collections.sort(commandList, new MenuWeightComparator());
                // Separators start a new section.
                float section = 1.0f;
                Iterator<JComponent> menuItems = commandList.iterator();
                while (menuItems.hasNext()) {
                    JComponent comp = menuItems.next();
                    if (comp instanceof JSeparator) {
                        menuItems.remove();
                        section = MenuConstants.increment(section);
                        continue;
                    }
                    getMenubar().add(comp, _dynamicMenu, section);
                }
            }
            addEditorMenuHookItems(_dynamicMenu, view);
            // The menu is shown or added only when it has items after the editor menu hook ran; an
            // empty menu keeps the state the deactivation left it in.
            if (_dynamicMenu.getItemCount() > 0) {
                if (getMenubar().contains(_dynamicMenu)) {
                    if (!PlatformUtils.isMac())
                        _dynamicMenu.setVisible(true);
                } else {
                    getMenubar().add(_dynamicMenu);
                }
            }
            _dynamicMenu.revalidate();
            _activatingDynMenu = false;
        }
    }

    // Returns the menu id of the editor owning the view, or null.
    private String getViewAttribute(View view) {
        // Follows owner() links upward until an Editor is reached or the chain ends, so a view
        // nested inside an editor yields that editor's menu id.
        View editorView = view;
        while (!(editorView instanceof Editor) && editorView != null && editorView.owner() != null) {
            editorView = editorView.owner();
        }
        if (editorView instanceof Editor) {
            Editor editor = (Editor)editorView;
            String menuId = (String)editor.getEditorAttribute("menu_id");
            if (menuId != null) {
                return menuId;
            }
        }
        return null;
    }

    // Gives the items without a weight the weight of the next weighted item,
    // and the trailing ones the weight of the last weighted item.
    private void ensureItemsAreWeighted(ArrayList<JComponent> commands) {
        // Example: items [a, b(2.0), c, d(5.0), e] give markers {1: 2.0, 3: 5.0}; a receives 2.0,
        // and c and e receive 5.0. Items already weighted keep their weight, and a list without
        // any weighted item is left untouched.
        int size = commands.size();
        if (size == 0)
            return;
        HashMap<Integer, Float> weightsMap = getMarkers(commands);
        if (weightsMap.size() == 0)
            return;
        ArrayList<Integer> markers = new ArrayList<Integer>(weightsMap.keySet());
        Collections.sort(markers);
        int start = 0;
        for (Integer index : markers) {
            int end = index;
            for (int i = start; i < end; i++) {
                commands.get(i).putClientProperty("menu-weight", weightsMap.get(index));
            }
            start = end + 1;
        }
        int lastIndex = size - 1;
        int finalMarker = markers.get(markers.size() - 1).intValue();
        if (finalMarker < lastIndex) {
            for (int i = finalMarker + 1; i <= lastIndex; i++) {
                commands.get(i).putClientProperty("menu-weight", weightsMap.get(finalMarker));
            }
        }
    }

    // Maps the index of each weighted item to its weight.
    private HashMap<Integer, Float> getMarkers(ArrayList<JComponent> list) {
        // Keys are list indexes, so ensureItemsAreWeighted sorts them to process the items in
        // order.
        HashMap<Integer, Float> markers = new HashMap<Integer, Float>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Float weight = (Float)list.get(i).getClientProperty("menu-weight");
            if (weight != null) {
                markers.put(i, weight);
            }
        }
        return markers;
    }

    /**
     * Editor-specific items from the EditorMenuHook are appended after the listener items, using
     * the view's context.
     */
    private void addEditorMenuHookItems(JMenu menu, View view) {
        Context context = view.getContext();
        EditorMenuHook hook =
            (EditorMenuHook)ExtensionRegistry.getExtensionRegistry().getHook(EditorMenuHook.ELEMENT);
        hook.addMenuItems(menu, context);
    }

    // Preferences of the active role.
    private Preferences getPreferences() {
        // Preferences are kept per active role, so each role restores its own window geometry.
        RoleManager rm = ExtensionRegistry.getExtensionRegistry().getRoleManager();
        String role = rm.getActiveRole().getId();
        return NbPreferences.forModule(NbMainWindow.class).node(role);
    }

    void saveBounds() {
        // Writes the same "mainwnd" keys that initGeometry and addNotify read, taking state and
        // bounds from the NetBeans window manager's joined main window values.
        Preferences prefs = getPreferences().node("mainwnd");
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        int frameState = wm.getMainWindowFrameStateJoined();
        Rectangle bounds = wm.getMainWindowBoundsJoined();
        prefs.putInt("state", frameState);
        prefs.putInt("x", bounds.x);
        prefs.putInt("y", bounds.y);
        prefs.putInt("width", bounds.width);
        prefs.putInt("height", bounds.height);
    }

    private final class StatusListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Only changes whose source is a View refresh status bar and title; other sources are
            // ignored.
            if (!(e.getSource() instanceof View)) {
                return;
            }
            View view = (View)e.getSource();
            updateStatusBar(view);
            updateTitle(view);
        }
    }

    /**
     * Coalesces bursts of updateVisibleActions requests: each request restarts a 250 ms
     * single-shot timer and overwrites the pending message. Example: three requests within 100 ms
     * cause one update 250 ms after the third, carrying the third message.
     */
    private static class UpdateVisibleActions implements ActionListener {
        private static final int UPDATE_INTERVAL = 250;
        private static Timer _timer;
        private static UpdateMessage _updateMessage;
        private static int updateCount = 0; 
        
        static void scheduleUpdate(UpdateMessage updateMessage) {
            synchronized (UpdateVisibleActions.class) {
                if (_timer == null) {
                    _timer = new Timer(UPDATE_INTERVAL, new UpdateVisibleActions());
                    _timer.setRepeats(false); // only fire once
                }
                _timer.restart();
                _updateMessage = updateMessage;
            }
        }

        public void actionPerformed(ActionEvent e) {
            UpdateMessage updateMessage;
            synchronized (UpdateVisibleActions.class) {
                // Clearing the timer under the lock makes the next request create a new timer, and
                // taking the message here pairs it with this firing.
                _timer = null;
                updateMessage = _updateMessage;
                _updateMessage = null;
            }
             fireUpdate(updateMessage);
        }
        
        private void fireUpdate(UpdateMessage updateMessage)
        {
            updateCount++;
            final String ALL_ID = "IdeMainWindow.updateVisibleActions";
            final String VIEW_ID = "IdeMainWindow.updateVisibleActions/view";

            IdeMainWindow mainWindow = Ide.getMainWindow();

            if (mainWindow != null) {
                // The main window view gets only a toolbar update, skipped while quitting; calling
                // its updateVisibleActions here would schedule yet another update.
                for (View view : mainWindow.getVisibleViews ()) {
                    if(view !=(mainWindow.getIdeMainWindowView()))
                        view.updateVisibleActions(updateMessage);
                    else 
                    {
                        if(!Ide.isQuitting())
                            View.updateToolbarActions(view.getToolbar());
                    }
                }
            }
        }
    }

    void processCommandLine() {
        try {
            // Failures while processing the command line are shown in an exception dialog rather
            // than propagated.
            processCommandLine(Ide.getIdeArgs());
        } catch (Exception exception) {
            processThrowable(exception);
        }
    }

    private void processThrowable(Throwable e) {
        // ThreadDeath is printed and rethrown so the thread can still terminate; every other
        // throwable is shown in a dialog.
        if (e instanceof ThreadDeath) {
            e.printStackTrace();
            throw (ThreadDeath)e;
        }
        ExceptionDialog.showExceptionDialog(this, e);
    }
    
    /**
     * Turns window activation changes into IDE activation events. Activation fires only after an
     * IDE deactivation was reported. Deactivation is checked later on the event thread and
     * reported only if no other window was activated in between and the window is the main frame
     * or a separate mode window. Example: leaving the main window for one of its dialogs activates
     * the dialog, so active differs from inactive and nothing fires; switching to another
     * application leaves them equal and fires deactivation.
     */
    private class ApplicationSwitchListener implements AWTEventListener {
        private Object active;
        private Object inactive;
        private boolean deactivated;

        public void eventDispatched(final AWTEvent e) {
            try {
                int id = e.getID();
                final Object source = e.getSource();
                switch (id) {
                case WindowEvent.WINDOW_ACTIVATED:
                    active = source;
                    if (DEBUG)
                        System.out.println("On activation: active - " + active.getClass());
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (!deactivated) {
                                    return;
                                }
                                deactivated = false;
                                fireIdeActivated();
                            }
                        });
                    break;
                case WindowEvent.WINDOW_DEACTIVATED:
                    inactive = source;

                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (DEBUG) {
                                    System.out.println("On deactivation: inactive - " +
                                                       inactive.getClass() + " hash " + inactive.hashCode());
                                    if (active != null)
                                        System.out.println("On deactivation: active - " +
                                                           active.getClass() + " hash " + active.hashCode());
                                    else
                                        System.out.println("On deactivation: active - NULL");
                                    System.out.println("On deactivation: ! = inactive  - " +
                                                       (active != inactive));
                                    System.out.println("On deactivation: ! = NbMainWindow.this  - " +
                                                       (inactive != NbMainWindow.this));
                                    System.out.println("On deactivation: Main Window  - " +
                                                       SwingUtils.getMainWindow().getClass());
                                }
                                // do not continue on other cases.
                                if (active == inactive && (inactive == NbMainWindow.this ||
                                    (inactive instanceof DefaultSeparateContainer.ModeUIBase))) {
                                    deactivated = true;
                                    fireIdeDeactivated();
                                }
                            }
                        });

                    break;
                }
            } catch (Exception ex) {
                // Exceptions are printed and swallowed so that AWT event dispatch goes on.
                ex.printStackTrace();
            }
        }
    }

    private void fireIdeActivated() {
        if (DEBUG) {
            System.out.println("IDE ACTIVATE");
        }
        // One event object is shared by all listeners, and an exception from one listener does not
        // stop delivery to the others.
        IdeActivationEvent event = new IdeActivationEvent();
        for (IdeActivationListener l : ial) {
            try {
                l.activated(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fireIdeDeactivated() {
        // Delivery mirrors fireIdeActivated, with the same per-listener exception isolation.
        IdeActivationEvent event = new IdeActivationEvent();
        if (DEBUG) {
            System.out.println("IDE DEACTIVATE");
        }
        for (IdeActivationListener l : ial) {
            try {
                l.deactivated(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @param visible
     */
    @Override
    public void setStatusBarVisible(boolean visible) {
        // The base class updates its state first; then the NetBeans status line holder is moved in
        // or out of the content pane.
        super.setStatusBarVisible(visible);
        updateStatusBarVisible(visible);
    }

    private Container statusBarHolder = null;
    private void updateStatusBarVisible(boolean visible) {
        // The holder is the first direct child of the content pane that contains a StatusLine
        // component. It is cached only once found, so the search repeats until then.
        if (statusBarHolder == null) {
            for (Component c : getContentPane().getComponents()) {
                if (c instanceof Container && searchForStatusLine((Container)c)) {
                    statusBarHolder = (Container)c;
                    break;
                }
            }
        }
        // Without a holder nothing is added or removed, and the window is only revalidated and
        // repainted.
        if (visible && statusBarHolder != null) {
            getContentPane().add(statusBarHolder, BorderLayout.SOUTH);
        } else if (!visible && statusBarHolder != null) {
            getContentPane().remove(statusBarHolder);
        }
        // Revalidate and repaint window
        Ide.getMainWindow().getContentPane().invalidate();
        Ide.getMainWindow().getContentPane().validate();
        Ide.getMainWindow().repaint();
    }

    /**
     * 
     * @param comp
     * @return
     */
    private boolean searchForStatusLine(Container comp) {
        // Depth-first search for any component whose class name ends with "StatusLine"; a null
        // container counts as not found.
        if (comp == null)
            return false;
        // Search for a component with logical name StatusLine
        boolean isStatusLine = false;
        for (Component c : comp.getComponents()) {
            if (c != null && c.getClass().getName().endsWith("StatusLine")) {
                return true;
            }
            if (c instanceof Container && searchForStatusLine((Container)c)) {
                return true;
            }
        }
        return isStatusLine;
    }

    @SuppressWarnings("unchecked")
    private void enableMacOsFullScreenIfNecessary() {
        String os = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        // Only systems whose os.name contains "OS X" go on.
        if (!os.contains("OS X"))
            return;
        Integer ver = Integer.getInteger(osVersion);
        //in 10.6 and earlier the full screen mode of OS X is not supported at all
        if (ver != null && ver < 10.7)
            return;
        try {
            // The full screen utility is reached through reflection. The method is static, so the
            // receiver argument is ignored; any failure, including a missing class, is logged at
            // INFO and leaves the window unchanged.
            Class c = Class.forName("com.apple.eawt.FullScreenUtilities");
            Class[] paramTypes = {Window.class, boolean.class};
            Method method = c.getMethod("setWindowCanFullScreen", paramTypes);
            method.invoke(c, Ide.getMainWindow(), true);
        }
        catch (Exception e)
        {
            // ignore because only OS X needs this method to be called
            Logger.getAnonymousLogger().log(Level.INFO, "OS X Fullscreen not supported", e);
        }
    }
    
    /**
     * Update the label showing the current selected view - FOR DEBUGGING ONLY
     * @param view
     */
    private void updateCurrentView(View view) {
        if(currentViewLabel == null)
            return;

        // A null view is shown as "no view"; the tooltip carries the untrimmed id.
        String viewID = view == null? "no view" : view.getId();
        String trimmedText = trimmText(viewID, 120, currentViewLabel);
        currentViewLabel.setText(trimmedText);
        currentViewLabel.setToolTipText("Current view: " + viewID );
    }
    
    /**
     * Cuts text if there is not enough place on screen
     * @param text
     * @param maxSize
     * @param comp
     * @return
     */
    private static String trimmText(String text, int maxSize, JComponent comp)
    {
        // Estimates an average character width and cuts enough characters to fit, then appends
        // "...". Example: 40 characters at 200 px against a 120 px limit exceed it by 80 px at 5
        // px per character, so 16 are to be removed and 27 characters plus "..." remain. The
        // result is always wrapped as " |text| ".
        if (text == null) {
            text = "";
        }
        Font font = comp.getFont();
        FontMetrics fm = SwingUtilities2.getFontMetrics(comp, font);
        int stringWidth = fm.stringWidth(text);
        if (stringWidth > maxSize) {
            int aboveWidth = stringWidth - maxSize;
            int charSize = stringWidth / text.length();
            int toRemove = aboveWidth / charSize;
            if (toRemove > 4 && stringWidth > 10) {
                text = text.substring(0, text.length() - toRemove + 3) + "...";
            }
        }
        return " |" + text + "| ";
    }
    
    /**
     * Returns whether the NetBeans main window is in full screen mode.
     * @return
     */
    public boolean isFullScreenMode()
    {
        // Delegates to the NetBeans MainWindow singleton.
        MainWindow mainWindow = MainWindow.getInstance();
        return mainWindow.isFullScreenMode();
    }
}
