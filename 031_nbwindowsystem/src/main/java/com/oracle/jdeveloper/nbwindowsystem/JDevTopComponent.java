package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.view.ui.TabbedHandler;
import org.netbeans.core.windows.view.ui.tabcontrol.TabbedAdapter;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

/**
 * This class introduces JDeveloper specific methods to the NetBeans implementation 
 * of the TopComponent interface.
 */
public class JDevTopComponent extends CloneableTopComponent {

    /** A JPanel which serves as a default container for other Swing components.
     * It has BorderLayout by default and white background.
     */
    protected final JPanel contentPanel = new JPanel(new BorderLayout());
    /**
     * Lets the component's lookup follow the current View's lookup and its node selection.
     */
    private ViewLookup viewLookup;

    /** Creates a new JDevTopComponent object. Container panel has a border layout,
     * the component has the	border layout as well, contentPanel is inserted to the
     * center of the component.
     */
    protected JDevTopComponent() {
        // the component
        setLayout(new BorderLayout());
        // the content
        contentPanel.setBackground(Color.white);
        add(contentPanel, BorderLayout.CENTER);
        // context and actions.

        viewLookup = new ViewLookup();
        // The action map stays visible in the lookup whichever view lookup is current.
        associateLookup(new ProxyLookup(new Lookup[]{
                    Lookups.singleton(getActionMap()),
                    viewLookup,
                }));

        // Internal actions
        createShowMenuAction();
        
        //On the first resize inside a dialog, give that dialog a fixed minimum size.
        addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
                JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, JDevTopComponent.this);
                if (dialog == null) {
                    return;
                }
                // Applies once, to the first dialog that holds this component, and then the
                // listener removes itself.
                dialog.setMinimumSize(new Dimension(100, 100));
                JDevTopComponent.this.removeComponentListener(this);
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    void updateViewLookup(View view) {
        viewLookup.setLookupFromView(view);
    }

    @Override
    protected void componentActivated() {
        viewLookup.watchSelection(true);
    }

    @Override
    protected void componentDeactivated() {
        // Guarded because deactivation can arrive before the lookup is set in the constructor.
        if (viewLookup != null) {
            viewLookup.watchSelection(false);
        }
    }

    private void createShowMenuAction() {
        InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = getActionMap();
        // Alt+Minus opens the window popup menu for this component's tab.
        KeyStroke showMenuKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.ALT_MASK);
        Action showMenuAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showWindowMenu();
            }
        };                
        im.put(showMenuKeyStroke, showMenuAction);
        // The action object itself is the key that links the input map to the action map.
        am.put(showMenuAction, showMenuAction);
    }
    /** This method should be called from cloned top component to release
     * the view held by the internal lookup.
     */
    protected final void cleanUp() {
        viewLookup.cleanUp();
    }

    private static class ViewLookup extends ProxyLookup {

        private View view;
        private Lookup viewLookup;
        private Lookup.Result<Node> nodeResult;
        private LookupListener nodeListener;

        /**
         * Lookup order: the context's Lookup property, then the view's own lookup (NbView
         * excluded), else EMPTY. Listeners are reattached only when the lookup instance actually
         * changes.
         */
        void setLookupFromView(View view) {
            this.view = view;
            Object ctxLookup = view.getContext().getProperty(Lookup.class.getName());
            Lookup l;
            if (ctxLookup instanceof Lookup) {
                l = (Lookup) ctxLookup;
            } else if (view instanceof Lookup.Provider && !(view instanceof NbView)) {
                l = ((Lookup.Provider) view).getLookup();
            } else {
                l = Lookup.EMPTY;
            }
            if (l != viewLookup) {
                watchSelection(false);
                viewLookup = l;
                watchSelection(true);
                setLookups(new Lookup[]{viewLookup});
            } else if (nodeListener instanceof NodeListener) {
                ((NodeListener) nodeListener).view = view;
            }
        }

        void watchSelection(boolean watch) {
            // Starts watching at most once, and never on a missing or empty lookup.
            if (watch && nodeResult == null && nodeListener == null &&
                    viewLookup != null && viewLookup != Lookup.EMPTY) {
                // Start watching selected nodes.
                nodeResult = viewLookup.lookupResult(Node.class);
                nodeListener = new NodeListener(view);
                nodeResult.addLookupListener(nodeListener);
            } else if (!watch && nodeResult != null && nodeListener != null) {
                nodeResult.removeLookupListener(nodeListener);
                nodeResult = null;
                nodeListener = null;
            }
        }

        private void cleanUp() {
            // The view reference is released and any node listener is detached. The current lookup
            // stays attached.
            watchSelection(false);
            view = null;
        }
    }

    private static class NodeListener implements LookupListener {

        private View view;

        NodeListener(View view) {
            this.view = view;
        }

        /**
         * Any node-selection change is forwarded as a selection event from the view. The protected
         * method is called through reflection, and failures are only logged.
         */
        public void resultChanged(LookupEvent e) {
            try {
                //use the hidden method to fire event
                Method m = View.class.getDeclaredMethod("fireViewSelectionChanged", ViewSelectionEvent.class);
                m.setAccessible(true);
                m.invoke(view, new ViewSelectionEvent(view));
            } catch (Exception ex) {
                Logger.getLogger(JDevTopComponent.class.getName()).log(Level.INFO, "", ex);
            }
        }
    }

    void showWindowMenu() {
        Point p = getPosition();
        if(p==null) {
            return;
        }

        // A synthetic click at the tab's left edge, used to place the popup.
        MouseEvent mouseEvent = new MouseEvent(this, 0, 0L, 0, p.x, p.y, 0, true, MouseEvent.BUTTON1);
        getRegistry().getActivated().getPopupLocation(mouseEvent);
        TabbedHandler.handlePopupMenuShowing(mouseEvent, getTabPosition());
    }
    
    private Point getPosition() {
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        
        // Gives no menu unless this component is open in the active mode.
        if(!wm.getActiveMode().getOpenedTopComponents().contains(this)) {
            return null;
        }
        
        // Assumes the tab container sits two parents up. A null parent throws here.
        Component component = getParent().getParent();
        if( !(component instanceof TabbedAdapter) ) {
            Logger.getAnonymousLogger().warning("No TabAddapter for " + getDisplayName());
            return null;
        }
        TabbedAdapter tabbedAdapter = (TabbedAdapter) component;
        if( tabbedAdapter.getTabbed() == null ) {
            return new Point(0,0);
        }

        int width = 0;
        // Sums the widths of the tabs before this one. For example, tabs 80 and 60 wide ahead of
        // it give x = 140.
        for(int i=0; i<tabbedAdapter.getTabbed().getTabCount(); i++) {
            if(tabbedAdapter.getTabbed().getTopComponentAt(i) == this)
                break;
            Rectangle bounds = tabbedAdapter.getTabbed().getTabBounds(i);
            int lastWidth = bounds.width;
            width = width + lastWidth;
        }
        return new Point( width, 0);
    }
    
    /**
     * Brings a top component to front in its mode. The component is activated
     * only when the currently activated top component is in the same mode,
     * otherwise it is just selected in its mode without taking the focus.
     *
     * @param tc the top component, may be null
     */
    public static final void activateTCWithoutFocusIfPossible(TopComponent tc) {
        if(tc==null) {
            return;
        }
        TopComponent currentTC = TopComponent.getRegistry().getActivated();
        Collection<? extends ModeImpl> modes = WindowManagerImpl.getInstance().getModes();
        for (ModeImpl mode : modes) {
            if(mode!=null) {
                if(mode.containsTopComponent(tc)) {
                    // Focus is taken only when the active component shares tc's mode. Otherwise tc
                    // is just selected. Only the first mode containing tc is used.
                    if(currentTC == null || !mode.containsTopComponent(currentTC)) {
                        mode.setSelectedTopComponent(tc);
                    }else{
                        tc.requestActive();
                    }
                    return;
                }
            }
        }
    }
}
