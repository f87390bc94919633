package oracle.dbtools.raptor.navigator.core;

import javax.swing.SwingConstants;

import oracle.ide.docking.DockStation;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * Owns one navigator window: made on first request and docked where
 * {@link #createNavigatorDockingParam()} says (the left side unless a subclass says otherwise).
 */
public abstract class NavigatorManager {
    private NavigatorWindow m_window;
    private boolean m_docked;

    protected NavigatorManager() {
    }

    protected abstract NavigatorWindow createNavigatorWindow();

    public abstract ViewId getViewId();

    /** The ids of the sites the navigator's window is known by. */
    protected String[] getNavigatorSiteIDs() {
        return new String[0];
    }

    protected DockingParam createNavigatorDockingParam() {
        DockingParam param = new DockingParam();
        param.setPosition(SwingConstants.LEFT);
        return param;
    }

    /** Closes the row of the element in the navigator's tree (and the rows under it). */
    public void closeElement(oracle.ide.model.Element element) {
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = getNavigatorWindow().getTree();
        tree.collapse(tree.findTreeNode(element, tree.getRoot()), true);
    }

    public NavigatorWindow getNavigatorWindow() {
        NavigatorWindow w;
        synchronized (this) {
            if (m_docked) {
                return m_window;
            }
            m_docked = true;
            w = window();
        }
        DockStation.getDockStation().dock(w, createNavigatorDockingParam());
        return w;
    }

    /** The navigator window's context menu (its window made, not yet shown, where none is). */
    public oracle.ide.controller.ContextMenu getContextMenu() {
        return window().getContextMenu();
    }

    private synchronized NavigatorWindow window() {
        if (m_window == null) {
            m_window = createNavigatorWindow();
        }
        return m_window;
    }
}
