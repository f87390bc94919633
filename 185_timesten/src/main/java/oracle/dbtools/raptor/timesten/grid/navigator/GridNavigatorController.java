/*
 * Binds the "GridNav.SHOW" command to the grid navigator with no toolbar button; the base menu
 * controller reaches the navigator through the singleton GridNavigatorManager returned here.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * Controller class to handle GridNav.SHOW action
 * 
 *
 */
public class GridNavigatorController extends NavigatorMenuController {

    /**
     * Resolved once, when the class loads.
     */
    public static final int SHOW_CMD = Ide.findCmdID("GridNav.SHOW");

    protected GridNavigatorController() {
        super(SHOW_CMD, NavigatorMenuController.NO_TOOLBAR_CMD_ID);
    }

    @Override
    protected NavigatorManager getNavMgr() {
        return GridNavigatorManager.getInstance();
    }

}
