/*
 * Hosts a JDeveloper dockable inside a NetBeans top component and keeps the two sides in step. A
 * container is built either from a dockable or empty, later getting only its view id back through
 * readProperties. componentOpened turns that id into a dockable through the dock station, loads
 * view data from the active layout and installs the hosted component. It then registers title,
 * geometry and focus listeners. componentClosed undoes this, unless markEventAsLayoutEvent was
 * called first, in which case the close is reported as a hide. The fields dckbl, view, gui and the
 * listener fields are shared state that open, close and the inner listeners read and reset.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableWindow;
import oracle.ide.docking.Site;
import oracle.ide.docking.TitleChangeEvent;
import oracle.ide.docking.TitleChangeListener;
import oracle.ide.layout.Layouts;
import oracle.ide.layout.ViewId;
import oracle.ide.util.BitField;
import oracle.ide.view.View;
import oracle.ideimpl.docking.DockableHook;

import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.view.ui.tabcontrol.TabbedAdapter;
import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.openide.util.ImageUtilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;

/**
 NetBeans TopComponent hosting a JDeveloper Dockable (or View). It keeps the
 title, icon and site geometry of the hosted dockable in sync and notifies the
 dock station when the dockable is opened, shown, hidden or closed.
 
 The view id is persisted so that the dockable can be found again when the
 top component is restored.
 */
public class NbDockableContainer extends JDevTopComponent
        implements TitleChangeListener {
    /**
     * Prefix that preferredID joins with the view id, so each hosted dockable gets its own id.
     */
    private static final String PREFERRED_ID =
        "DockableContainerTopComponent"; // NOI18N

    /**
     * Written and read by writeProperties and readPropertiesImpl, matched by find, and used by
     * componentOpened to look up the dockable when only the id was restored.
     */
    protected String viewId;
    /**
     * Null until set by the constructor or by the lookup in componentOpened; most callbacks do
     * nothing while it is null.
     */
    private Dockable dckbl;
    private View view;
    /**
     * The component currently added to contentPanel, kept so it can be swapped on a later open or
     * removed on close.
     */
    private Component gui;
    private ComponentListener siteUpdaterListener;
    /**
     * Set by markEventAsLayoutEvent and reset at the end of every componentClosed, so it affects
     * one close only.
     */
    private boolean layoutRelatedEvent;
    private AncestorListener ancestorListener;

    {
        // The instance initializer runs before either constructor body, so both get this property
        // and the IDE input map.
        putClientProperty("netbeans.winsys.tc.draganddrop_copy_disabled",
                          Boolean.TRUE); // NOI18N
        initInputMap();
    }

    public NbDockableContainer() {
    }

    /**
     * A dockable that is also a View is stored in view as well, which makes componentOpened take
     * its first branch.
     */
    NbDockableContainer(Dockable dckbl) {
        this();
        viewId = NbDockStation.getId(dckbl);
        this.dckbl = dckbl;
        if (dckbl instanceof View) {
            this.view = (View)dckbl;
        }
    }

    /**
     Delegates to the tab name of the hosted dockable, if there is one.
     */
    @Override
    public String getShortName() {
        // A container restored from properties has no dockable before it opens, so it falls back
        // to the inherited name.
        if (null != this.dckbl) {
            return this.dckbl.getTabName();
        }
        return super.getShortName();
    }

    /**
     * Always persisted, so the window system calls writeProperties and the view id survives a
     * restart.
     */
    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS;
    }
    @Override
    public Dimension getMinimumSize() {
        // Fixed at 10 by 10 whatever the hosted component asks for.
        return new Dimension(10, 10);
    }

    final String getViewId() {
        return viewId;
    }

    /**
     * Set at the start of the first open and cleared again when the dockable lookup fails, so a
     * later open retries the lookup.
     */
    private boolean initialized = false;

    /**
     On the first open, initializes this top component for either a dockable
     or a jdev-View:
     - For a dockable:
     1. Find the appropriate dockable
     2. restore the view data
     3. update the title
     4. add the hosted component
     -- similar for a jdev view...
     On later opens, the hosted component is replaced if it has changed.
     */
    protected void componentOpened() {
        // Three first-open cases: view and dockable both set (built from a View dockable), only a
        // view set, or neither set (restored from persisted properties).
        if (!initialized) {
            boolean loadDataView = true;
            initialized = true;
            if (null != this.view) {
                if (null != this.dckbl) {

                    updateTitle();
                    NbDockStation.loadViewData(dckbl,
                                               Layouts.getLayouts().getActiveLayout());
                    loadDataView = false;

                    gui = dckbl.getHostedComponent();
                    if (null != gui) {
                        // Added directly at CENTER, without the scroll pane used for a view-only
                        // container.
                        this.contentPanel.add(gui, BorderLayout.CENTER);
                    }
                } else {
                    // View-only case: the name comes from the view id, the GUI is wrapped in a
                    // scroll pane and any toolbar goes to NORTH. gui keeps the unwrapped
                    // component.
                    setName(this.view.getId());
                    setDisplayName(this.view.getTabName());

                    gui = this.view.getGUI();
                    if (null != gui) {
                        this.contentPanel.add(new JScrollPane(gui),
                                              BorderLayout.CENTER);
                    }
                    Toolbar tb = this.view.getToolbar();
                    if (null != tb) {
                        this.contentPanel.add(tb, BorderLayout.NORTH);
                    }
                }
            } else {
                if (null == dckbl) {
                    // Pending dockables are loaded before the dockable is looked up by the
                    // restored view id.
                    DockableHook.get().loadPendingDockables();
                    DockStation ds = DockStation.getDockStation();
                    ViewId id = new ViewId(viewId);
                    dckbl = ds.findDockable(id);
                    // Lookup failed: logged at FINE when no factory is registered for the id, at
                    // INFO when a factory exists. The container then closes itself and returns
                    // before any listener is registered.
                    if (null == dckbl) {
                        if (null ==
                            NbDockStation.getDockStation().lookupFactory(id)) {
                            Logger.getLogger(NbDockableContainer.class.getName()).log(Level.FINE,
                                                                                      "Inactive DockableFactory " +
                                                                                      viewId);
                        } else {
                            Logger.getLogger(NbDockableContainer.class.getName()).log(Level.INFO,
                                                                                      "Cannot get dockable for id " +
                                                                                      viewId);
                        }
                        initialized = false;
                        this.close();
                        return;
                    }
                    // For a View dockable the view data is loaded here, and loadDataView is
                    // cleared so the call at 197 does not load it a second time.
                    if (dckbl instanceof View) {
                        NbDockStation.loadViewData(dckbl,
                                                   Layouts.getLayouts().getActiveLayout());
                        loadDataView = false;

                        gui = dckbl.getHostedComponent();
                        setView((View)dckbl);
                    }
                }
                // A non-View dockable gets an NbView wrapper, so view is never null after this
                // branch.
                if (this.view == null) {
                    this.view = new NbView(this);
                }
                updateTitle();
                if (loadDataView) {
                    NbDockStation.loadViewData(dckbl,
                                               Layouts.getLayouts().getActiveLayout());
                }

                // Read again even when already set at 189, then placed at CENTER.
                gui = dckbl.getHostedComponent();
                if (null != gui) {
                    this.contentPanel.add(gui, BorderLayout.CENTER);
                }
            }
        } else {
            // Later opens swap in the hosted component only when it is non-null and differs from
            // the current one; a null result keeps the old component. The invalidate, revalidate
            // and repaint calls re-lay out the panel.
            if ((null != this.dckbl)) {
                Component newGui = dckbl.getHostedComponent();
                if (null != newGui && newGui != gui) {
                    if (gui != null) {
                        this.contentPanel.remove(gui);
                    }
                    gui = newGui;
                    this.contentPanel.add(gui, BorderLayout.CENTER);
                    this.contentPanel.invalidate();
                    this.contentPanel.revalidate();
                    this.contentPanel.repaint();
                }
            }
        }
        // Runs on every open, first or later. Each add method removes its earlier registration
        // first, so repeated opens do not stack listeners.
        if (null != dckbl) {
            // notify the dockstation that the dockable has been opened:
            ((NbDockStation)DockStation.getDockStation()).dockableOpened(dckbl);

            addTitleChangeListener(dckbl);
            addSiteUpdaterListener();
        }
        // Added even without a dockable, so focus handling works for view-only containers too.
        addAncestorListener();
    }

    protected void componentClosed() {
        // Done before the null check, so a container with no dockable still drops its focus
        // listener.
        removeAncestorListener();
        if (null == dckbl) return;
        // Layout-driven close: the dock station hears hidden instead of closed, and listeners and
        // gui stay in place.
        if (layoutRelatedEvent) {
            // closed as part of a layout change: treat as hidden
            componentHidden();
        } else {
            ((NbDockStation)DockStation.getDockStation()).dockableClosed(dckbl);
            removeTitleChangeListener(dckbl);
            removeSiteUpdaterListener();
            if (gui != null) {
                // gui was added in 'componentOpened', so remove it again here
                contentPanel.remove(gui);
                // initialized stays true, so the next componentOpened takes the later-open branch.
                // There a null gui differs from any hosted component, so it is added again.
                gui = null;
            }
            // the top component has been closed, so now unregister the
            // dockable from the filesystem:
            if (getDockable() != null &&
                BitField.isSet(getDockable().getType(), 1)) {
                NbWindowSystemFS.getDefault().unregister(dckbl);
            }
        }
        // Cleared on both paths, so a later ordinary close is not mistaken for a layout event.
        layoutRelatedEvent = false;
    }

    protected void componentHidden() {
        if (null != dckbl) {
            ((NbDockStation)DockStation.getDockStation()).dockableHidden(dckbl);
        }
    }

    protected void componentShowing() {
        if (null != dckbl) {
            ((NbDockStation)DockStation.getDockStation()).dockableShowing(dckbl);
        }
    }
    
    public Action[] getActions() {
        // A minimized container that is not the activated one is activated before its actions are
        // built.
        if (WindowManagerImpl.getInstance().isTopComponentMinimized(this) &&
            TopComponent.getRegistry().getActivated() != this) {
            requestActive();
        }
        // Make this view the main window's active view when the actions are
        // requested from a right click or from the tabbed container.
        if (Ide.getMainWindow().getLastActiveView() != view && 
            SwingUtilities.isEventDispatchThread()) {
            // On the event thread, when this view is not the last active one: a right click
            // (BUTTON3), or a hierarchy event coming from a TabbedAdapter, makes this view the
            // main window's active view.
            if (EventQueue.getCurrentEvent() instanceof MouseEvent) {
                MouseEvent mouseEvent =
                    (MouseEvent)EventQueue.getCurrentEvent();
                if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
                    ((NbMainWindow)Ide.getMainWindow()).setActiveView(view);
                }
            } else if (EventQueue.getCurrentEvent() instanceof
                       HierarchyEvent) {
                HierarchyEvent hierarchyEvent =
                    (HierarchyEvent)EventQueue.getCurrentEvent();
                if (hierarchyEvent.getSource() instanceof TabbedAdapter) {
                    ((NbMainWindow)Ide.getMainWindow()).setActiveView(view);
                }
            }
        }
        Action[] defaultActions = super.getActions();

        // Append a separator, Clone View and Freeze View.
        Action[] res = new Action[defaultActions.length + 3];
        System.arraycopy(defaultActions, 0, res, 0, defaultActions.length);

        res[res.length - 3] = null;

        // Add action for performing Clone View.
        IdeAction cloneAction =
            IdeActions.getViewNewViewAction();

        // Add action for performing Freeze View.
        IdeAction freezeAction =
            IdeActions.getViewFreezeAction();
        cloneAction.updateAction();
        freezeAction.updateAction();
        // updateAction is called on the IDE actions before the clone action is placed in its slot.
        res[res.length - 2] = cloneAction;

        res[res.length - 1] = FreezeViewAction.createFreezeViewAction();

        return res;
    }

    public void addNotify() {
        // A NullPointerException from the inherited addNotify is printed together with the window
        // name. It is rethrown only when the system property ide.debugbuild is "true"; otherwise
        // the stack trace is printed and the tab displayer is still named.
        try {
            super.addNotify();
        } catch (NullPointerException ex) {
            System.out.println("Exception " + ex.getMessage());
            System.out.println("TopComponent/Dockable " + this.getName());
            String isdebug = System.getProperty("ide.debugbuild");
            boolean isDebugBuild = "true".equals(isdebug);
            if (isDebugBuild) {
                throw ex;
            }
            ex.printStackTrace();
        }
        _adjustTabbedContainerNameForAbbot();
    }

    static NbDockableContainer find(Dockable dckbl) {
        // first check if this window has been persisted:
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        // Search order: the persisted top component for the dockable's id, then the registry of
        // opened top components, then every mode's top components, matching on viewId. Returns
        // null when the id is null or nothing matches.
        TopComponent persistedTc =
            wm.findTopComponent(NbWindowSystemFS.toTopComponentId(NbDockStation.getId(dckbl)));
        if (persistedTc instanceof NbDockableContainer) {
            return (NbDockableContainer)persistedTc;
        }

        Set<TopComponent> opened =
            TopComponent.getRegistry().getOpened();
        String id = NbDockStation.getId(dckbl);
        if (null == id) {
            Logger.getLogger(NbDockableContainer.class.getName()).log(Level.INFO,
                                                                      "No id for Dockable: " +
                                                                      dckbl);
            return null;
        }
        for (TopComponent tc : opened) {
            if (tc instanceof NbDockableContainer) {
                NbDockableContainer dockTc = (NbDockableContainer)tc;
                if (id.equals(dockTc.viewId)) {
                    return dockTc;
                }
            }
        }
        // take a look at the modes:
        for (Mode m : wm.getModes()) {
            for (TopComponent tc : m.getTopComponents()) {
                if (tc instanceof NbDockableContainer) {
                    NbDockableContainer dockTc = (NbDockableContainer)tc;
                    if (id.equals(dockTc.viewId)) {
                        return dockTc;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Paired with readPropertiesImpl: a stored version other than "1.0" leaves viewId unchanged on
     * read.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0"); // NOI18N
        p.setProperty("viewId", viewId); // NOI18N
    }

    /**
     * Returns this container itself as the restored object.
     */
    Object readProperties(Properties p) {
        readPropertiesImpl(p);
        return this;
    }

    protected void readPropertiesImpl(Properties p) {
        String version = p.getProperty("version"); // NOI18N
        if ("1.0".equals(version)) { // NOI18N
            viewId = p.getProperty("viewId"); // NOI18N
        }
    }
    // Returns a unique String describing this window, built from the
    // view id.

    protected String preferredID() {
        // For a viewId of "Log" this gives "DockableContainerTopComponentLog".
        return PREFERRED_ID + viewId;
    }

    protected void setView(View view) {
        // Goes through updateViewLookup, so the lookup follows the new view.
        this.view = view;
        updateViewLookup(view);
    }

    protected View getView() {
        return this.view;
    }

    Component getGUI() {
        return gui;
    }

    Dockable getDockable() {
        return this.dckbl;
    }

    private void updateTitle() {
        // A null title becomes "" for both display name and tooltip. The name is the dock station
        // id, and a null icon leaves the previous icon in place.
        String titleName = dckbl.getTitleName() != null ?
            dckbl.getTitleName() : "";
        setName(NbDockStation.getId(dckbl));
        setDisplayName(titleName);

        Icon icn = dckbl.getTabIcon();
        if (null != icn) {
            setIcon(ImageUtilities.icon2Image(icn));
        }
        setToolTipText(titleName);
    }

    /**
     Listens for title changes of the dockable to keep this top component's
     title in sync.
     */
    private void addTitleChangeListener(Dockable dckbl) {
        // only register one listener ...
        removeTitleChangeListener(dckbl);
        // Only DockableWindow dockables report title changes; the removal just before keeps a
        // single registration.
        if (dckbl instanceof DockableWindow) {
            ((DockableWindow)dckbl).addTitleChangeListener(this);
        }
    }

    private void removeTitleChangeListener(Dockable dckbl) {
        if (dckbl instanceof DockableWindow) {
            ((DockableWindow)dckbl).removeTitleChangeListener(this);
        }
    }

    private void addSiteUpdaterListener() {
        // Created on first use; an existing instance is removed before it is added again, so it is
        // registered at most once.
        if (null == siteUpdaterListener) {
            siteUpdaterListener = new DockableSiteUpdater();
        } else {
            this.removeComponentListener(siteUpdaterListener);
        }
        this.addComponentListener(siteUpdaterListener);
    }

    private void removeSiteUpdaterListener() {
        if (null != siteUpdaterListener) {
            this.removeComponentListener(siteUpdaterListener);
            // Cleared so the next open builds a new instance.
            siteUpdaterListener = null;
        }
    }

    /**
     * Called by the DockableWindow when its title changes; name, display name, icon and tooltip
     * are recomputed.
     */
    public void titleChange(TitleChangeEvent e) {
        updateTitle();
    }

    /**
     * Makes the next componentClosed report a hide instead of a close.
     */
    void markEventAsLayoutEvent() {
        this.layoutRelatedEvent = true;
    }

    protected void componentActivated() {
        super.componentActivated();

        // Drop the NetBeans "return" action and restore the IDE input map.
        removeESCNetbeansAction();
    }

    private void initInputMap() {
        ActionMap amIde = Ide.getIdeActionMap();
        InputMap imIde = Ide.getIdeInputMap();
        
        // The focused-ancestor maps get the IDE maps as parents, so IDE key bindings resolve while
        // focus is inside. Escape is bound to an action that is also its own ActionMap key. This
        // method runs again from removeESCNetbeansAction.
        InputMap im = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = this.getActionMap();
        im.setParent(imIde);
        am.setParent(amIde);
        
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        Action a = new NBDockableContainerActions(NBDockableContainerActions.CMD_ACTIVATE_EDITOR);

        im.put(ks, a);
        am.put(a, a);  
                
    }   
        
    private class NBDockableContainerActions extends AbstractAction 
{
        /**
         * Stored under ACTION_COMMAND_KEY by init and checked in actionPerformed.
         */
        private static final String CMD_ACTIVATE_EDITOR = "aEditor";

                
        NBDockableContainerActions(String sCmd)
        {
            init(sCmd); 
        }
        
        private void init(String sCmd)
        {
            putValue(Action.ACTION_COMMAND_KEY, sCmd);
        }
        
        /**
         * Does something only when the stored command is CMD_ACTIVATE_EDITOR.
         */
        public void actionPerformed(ActionEvent e) 
{
            String sActionCommand = (String)getValue(Action.ACTION_COMMAND_KEY); 
            if (sActionCommand == CMD_ACTIVATE_EDITOR)
                whenActivateEditors();     
            }

        private void whenActivateEditors()
        {
            NbEditorManager em = NbEditorManager.getInstance();
            // Activates the current editor frame with false, then brings the IDE main window to
            // the front.
            em.activateCurrentEditorFrame(false);
            
            // to bring the ide to front
            Ide.getMainWindow().toFront();
        }
    }   
         
    /**
     * Gives the tab displayer of the enclosing TabbedContainer a name derived
     * from the view id, for Abbot testing.
     */
    private void _adjustTabbedContainerNameForAbbot(){

        // Renames the displayer only when its name is null, empty or "Tab Displayer", so a name
        // already set elsewhere is kept. A viewId of "Log" gives "TabDisplayer_Log".
        Component tabDisplayer = findTabDisplayer();
        if (null == tabDisplayer) {
            Logger.getLogger(NbDockableContainer.class.getName()).log(Level.INFO,
                                                                      "Cannot find TabDisplayer for Dockable " +
                                                                      viewId);
            return;
        }
        String name = tabDisplayer.getName();
        if (null == name || name.isEmpty() || "Tab Displayer".equals(name))
            tabDisplayer.setName("TabDisplayer_" + viewId);
        }

    private Component findTabDisplayer() {
        // Finds the nearest TabbedContainer ancestor and returns its first direct child that is a
        // TabDisplayer; returns null when there is no such ancestor.
        TabbedContainer tc = (TabbedContainer)SwingUtilities.getAncestorOfClass(TabbedContainer.class,
                                                                                this);


        if (null != tc) {
            for (Component c : tc.getComponents())
                if (c instanceof TabDisplayer)
                    return c;
        }
        return null;
        }


    /**
     * Writes the container's bounds into the dockable's Site on resize, move and show; hide events
     * are ignored.
     */
    private class DockableSiteUpdater implements ComponentListener {
        public void componentResized(ComponentEvent e) {

            updateDockableSite();
        }

        public void componentMoved(ComponentEvent e) {

            updateDockableSite();
        }

        public void componentShown(ComponentEvent e) {

            updateDockableSite();

        }

        public void componentHidden(ComponentEvent e) {
        }

        private void updateDockableSite() {
            // Returns without change when there is no dockable or the dockable has no site.
            if (dckbl == null) {
                return;
            }
            Site site = dckbl.getSite();
            if (site == null) {
                return;
            }

            // In a floating dialog the position is the dialog's; otherwise it is this container's
            // position in its parent. Width and height always come from the container. For a
            // dialog at (100,200) and a 300 by 150 container, geometry is (100,200,300,150) and
            // size is 300 by 150.
            JDialog dialog =
                (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class,
                                                           NbDockableContainer.this);
            int X = 0;
            int Y = 0;
            if (dialog != null) {
                X = dialog.getX();
                Y = dialog.getY();
            } else {
                X = getX();
                Y = getY();
            }
            site.geometry =
                    new Rectangle(X, Y, NbDockableContainer.this.getWidth(),
                                  NbDockableContainer.this.getHeight());
            site.size = NbDockableContainer.this.getSize();
        }
    }

    /**
     * Moves the focus to the hosted GUI when this container is added to,
     * moved in or removed from the UI hierarchy while it is the activated
     * top component and the GUI does not have the focus.
     */
    private class FocusAncestorListener implements AncestorListener {

        public void ancestorAdded(AncestorEvent event) {
            this.updateFocus();
            // When the container is added, a check is also queued for when no component ends up
            // holding focus.
            this.makeSureSomeComponentHasFocus();
        }

        public void ancestorRemoved(AncestorEvent event) {
            this.updateFocus();
        }

        public void ancestorMoved(AncestorEvent event) {
            this.updateFocus();
        }

        private void updateFocus() {
            // hasFocus here only records that a GUI exists. Focus moves only if this is the
            // activated component, the GUI lacks focus, the container is opened and visible, and
            // the IDE is not starting.
            boolean hasFocus = (NbDockableContainer.this.getGUI() != null);
            if (TopComponent.getRegistry().getActivated() == NbDockableContainer.this &&
                hasFocus && !NbDockableContainer.this.getGUI().hasFocus() &&
                NbDockableContainer.this.isOpened() &&
                NbDockableContainer.this.isVisible() && !Ide.isStarting()) {
                setFocus();
            }
        }

        private void setFocus() {
            // The container is activated without taking focus where possible, then made active,
            // then the hosted GUI asks for focus in its window.
            JDevTopComponent.activateTCWithoutFocusIfPossible(NbDockableContainer.this);
            NbDockableContainer.this.requestActive();
            NbDockableContainer.this.getGUI().requestFocusInWindow();
        }
        
        private void makeSureSomeComponentHasFocus() {
            // Runs after the pending events. If no component owns focus at that point, the same
            // focus check is repeated.
            Runnable r = new Runnable() {
                public void run() {
                    Component c =
                        FocusManager.getCurrentManager().getFocusOwner();
                    if (c == null) {
                        FocusAncestorListener.this.updateFocus();
                    }
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    private void addAncestorListener() {
        // The earlier listener is removed first, so each open leaves exactly one fresh listener
        // registered.
        removeAncestorListener();
        this.ancestorListener = new FocusAncestorListener();
        this.addAncestorListener(this.ancestorListener);
    }

    private void removeAncestorListener() {
        if (null != this.ancestorListener) {
            this.removeAncestorListener(this.ancestorListener);
            this.ancestorListener = null;
        }
    }

    final void removeESCNetbeansAction() {
        // Remove the NetBeans "return" action from the TopComponent
        Action action = this.getActionMap().get("return");
        if (action != null) {
            this.getActionMap().remove("return");
            this.getActionMap().remove(action);
            
            // restore the IDE input and action maps
            initInputMap();
        }
    }
}
