/*
 * Dockable window that shows the file navigator tree rooted at a NavRoot. It labels itself from
 * the resources, saves and restores expansion state, and stamps the root's workspace and project
 * onto every context it builds. It also lazily creates its controller and context menu once per
 * window.
 */
package oracle.dbtools.raptor.filenav;

import java.util.EventObject;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Folder;
import oracle.ide.util.PropertyAccess;
import oracle.ideri.navigator.DefaultNavigatorManager;
import oracle.ideri.navigator.DefaultNavigatorWindow;

class FileNavigatorWindow extends DefaultNavigatorWindow {
    private String m_title;
    private Controller m_controller;
    private NavRoot m_root;

    private ContextMenu m_contextMenu;
    private UIUtils.ToolbarActionsContextMenuListener cmListener;

    protected FileNavigatorWindow(Context context, String viewId, String title) {
        super(context, viewId);
        this.m_title = title;
        // The context's folder must be a NavRoot; any other folder type fails here with a
        // ClassCastException.
        this.m_root =
                (NavRoot)(Folder)DefaultNavigatorManager.getFolderFromContext(context);
    }

    public String getTitleName() {
        return FileNavigatorResources.getString(FileNavigatorResources.PROVIDER_LABEL);
    }

    public String getTabName() {
        return getTitleName();
    }

    public Controller getController() {
        // Built once and wrapped around the inherited controller, so only one VCS listener is
        // registered per window.
        if (m_controller == null) {
            m_controller =
                    new FileNavigatorController(super.getController(), this);
        }
        return m_controller;
    }

    protected boolean isSaveExpansionState() {

        return true;
    }

    public Context getContext(EventObject event) {
        Context result = super.getContext(event);
        // Replaces whatever workspace and project super set with the root's own.
        result.setWorkspace(this.m_root.getWorkspace());
        result.setProject(this.m_root.getProject());
        return result;
    }

    public void loadLayout(PropertyAccess access) {
        super.loadLayout(access);
        final TreeExplorer exp = getTreeExplorer();
        if (exp != null) {
            // Restoration is deferred to a later turn of the Swing event thread, after
            // super.loadLayout has returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ExplorerContext.restoreExpansionState(exp.getRoot(), exp, null);
                }
            });
        }
    }

    /**
     * Get context menu, add listener to refresh the toolbars on context menu display. 
     */
    public ContextMenu getContextMenu() {
        if (null == m_contextMenu) {
            m_contextMenu = super.getContextMenu();

            // Falls back to an empty menu when the superclass supplies none.
            if (null == m_contextMenu) {
                m_contextMenu = new ContextMenu();
            }
            UIUtils.addMnemonicSolver(m_contextMenu);
        }

        // Attached only once a toolbar exists; if there is none yet, a later call tries again.
        if (null == cmListener) {
            Toolbar tb = getToolbar();
            if (tb != null) {
                cmListener = new UIUtils.ToolbarActionsContextMenuListener(tb);
                m_contextMenu.addContextMenuListener(cmListener);
            }
        }

        return m_contextMenu;

    }
}
