/*
 * Builds the grid navigator window: a visible TTGridRootNode root, a GridNavigatorContextMenu for
 * node actions, and a toolbar. The toolbar holds a menu button for the grid wizard and new-grid
 * actions plus refresh and collapse-all toggles. One GridMouseListener is registered on the inner
 * tree for presses, pending expansions and selection changes. The inner ToolbarController serves
 * the two toggles: refresh reloads the current grid's model through
 * GridMouseListener.updateGridInfo, and collapse all folds every row under the root.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.MenuToolButton;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.javatools.icons.OracleIcons;

public class GridNavigatorWindow extends NavigatorWindow {
    /**
     * Both ids are found or created when the class loads, so the actions exist before any
     * controller is attached.
     */
    private static final int REFRESH_NAV_ID = Ide.findOrCreateCmdID("Grid_Nav.Refresh"); //$NON-NLS-1$
    private static final int COLLAPSE_ALL_NAV_ID =
        Ide.findOrCreateCmdID("Grid_Nav_CollapseAll"); //$NON-NLS-1$
    private ToggleToolButton _refreshToggle;
    private ToggleToolButton _collapseAllToggle;
    private MenuToolButton _gridMenuToolButton;
    
    private ToolbarController _tbController;

    /**
     * Creates the grid navigator tree window
     * 
     * @param viewId The viewId of which the window belongs
     */
    protected GridNavigatorWindow(ViewId viewId) {
        super(viewId);
    }
    
    @Override
    protected void initCustomItems() {
        // One listener instance serves all three roles on the tree.
        GridMouseListener mouseListener = new GridMouseListener();
        getTree()
            .getTree()
            .addMouseListener(mouseListener);
        getTree()
            .getTree()
            .addTreeWillExpandListener(mouseListener);
        getTree()
            .getTree()
            .addTreeSelectionListener(mouseListener);
        setToolbarVisible(true);
    }

    @Override
    protected void initCustomToolbarItems(Toolbar toolbar) {
        IdeAction refreshAction = IdeAction.get(REFRESH_NAV_ID);
        IdeAction collapseAllAction = IdeAction.get(COLLAPSE_ALL_NAV_ID);
        // A single controller is shared by the refresh and collapse-all actions and tells them
        // apart by command id.
        _tbController = new ToolbarController();
        refreshAction.addController(_tbController);
        collapseAllAction.addController(_tbController);
        _gridMenuToolButton =
                toolbar.addMenuButton(new IdeAction[] { GridNavigatorContextMenu.ACTION_GRID_WIZARD, 
                                                        GridNavigatorContextMenu.ACTION_NEW_GRID });
        _gridMenuToolButton.setToolTipText(Messages.getString("TimesTenGrid.timesTenGrid"));
        _gridMenuToolButton.setIcon(OracleIcons.getIcon("add.png"));
        _refreshToggle = toolbar.addToggleButton(refreshAction);
        _refreshToggle.setToolTipText(Messages.getString("CGWhere.Refresh"));
        _refreshToggle.setIcon(OracleIcons.getIcon("refresh.png"));
        _collapseAllToggle = toolbar.addToggleButton(collapseAllAction);
        _collapseAllToggle.setToolTipText(Messages.getString("TimesTenGrid.collapseAll"));
        _collapseAllToggle.setIcon(OracleIcons.getIcon("collapseall.png"));
    }

    @Override
    public String getTitleName() {
        return Messages.getString("TimesTenGrid.timesTenGrid");
    }

    @Override
    protected Element getRootElement() {
        return TTGridRootNode.getInstance();
    }

    @Override
    protected boolean isRootVisible() {
        return true;
    }

    @Override
    protected Controller createController() {
        return new GridNavigatorContextMenu();
    }
    
    class ToolbarController implements Controller {

        @Override
        public boolean handleEvent(IdeAction ideAction, Context context) {
            // Refresh reloads the current grid at the version it already shows, with no editor and
            // no database status update. The grid node's tree and its selected path are passed, so
            // that path is expanded again after the fetch; nothing happens if no current grid or
            // grid node is found.
            if (ideAction.getCommandId() == REFRESH_NAV_ID) {
                // Refresh the navigator tree for the current grid
                GridObject grid =
                    TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
                if (grid != null && grid.getGridNode() != null) {
                    GridMouseListener.updateGridInfo(grid.getGridNode().getCustomTree(),
                                                     grid.getGridNode().getCustomTree().getSelectionPath(),
                                                     grid, false, false, grid.getShowingVersion());
                }
                return true;
            } else if (ideAction.getCommandId() == COLLAPSE_ALL_NAV_ID) {
                CustomTree tree = getTree().getTree();
                // Rows are collapsed from the bottom up so row numbers not yet visited stay valid;
                // the loop stops above row 0, leaving the visible root expanded.
                for (int i = tree.getRowCount() - 1; i > 0; i--) {
                    tree.collapseRow(i);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean update(IdeAction ideAction, Context context) {
            return false;
        }

    }

}
