/*
 * Enables and handles the IDE action that opens the metrics console, showing the single dockable
 * window the factory hands out; for any other command it returns false, leaving the action to
 * other controllers.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

/**
 * Controller for IDE action to open FMDE Console view
 */
public class MetricsConsoleController implements Controller
{
    /**
     * Resolved once, when the class loads, from the command name that the dockable declares.
     */
    private static final int SHOW_CONSOLE_ID = Ide.findOrCreateCmdID(MetricsConsoleDockable.SHOW_CONSOLE_CMD);

    @Override
    public boolean update(IdeAction ideAction, Context context)
    {
        if(ideAction.getCommandId() == SHOW_CONSOLE_ID)
        {
            ideAction.setEnabled(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleEvent(IdeAction ideAction, Context context)
    {
        if(ideAction.getCommandId() == SHOW_CONSOLE_ID)
        {
            DockUtil.showDockableWindow(MetricsConsoleDockableFactory.getDockable());
            return true;
        }
        return false;
    }
}
