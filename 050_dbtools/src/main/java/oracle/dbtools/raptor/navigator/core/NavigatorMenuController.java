package oracle.dbtools.raptor.navigator.core;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

/**
 * The controller of a navigator's show command (a View menu item): it shows the navigator
 * manager's window. A navigator with no tool bar passes {@link #NO_TOOLBAR_CMD_ID} as its toggle
 * command.
 */
public abstract class NavigatorMenuController implements Controller {
    public static final int NO_TOOLBAR_CMD_ID = -1;

    private final int m_showCmdId;

    protected NavigatorMenuController(int showCmdId, int toggleToolbarCmdId) {
        m_showCmdId = showCmdId;
    }

    protected abstract NavigatorManager getNavMgr();

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() != m_showCmdId) {
            return false;
        }
        DockUtil.showDockableWindow(getNavMgr().getNavigatorWindow());
        return true;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        if (action.getCommandId() != m_showCmdId) {
            return false;
        }
        action.setEnabled(true);
        return true;
    }
}
