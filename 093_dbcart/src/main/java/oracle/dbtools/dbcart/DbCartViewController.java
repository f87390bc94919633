/*
 * Handles the command registered under DBCART_VIEW_TYPE: update enables its action and handleEvent
 * docks and shows the cart window held by DbCartAddin. Both return false for any other command, so
 * they do not claim it.
 */
package oracle.dbtools.dbcart;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

/**
 * DbCartViewController shows the Shopping Cart in the raptor window 
 * 
 */
public class DbCartViewController implements Controller {

    static final int _viewDbCartActionId = 
        Ide.findOrCreateCmdID("DBCART_VIEW_TYPE");
    
    public DbCartViewController() {
    }

    public boolean update(IdeAction ideAction, Context context) {
        if (ideAction.getCommandId() == _viewDbCartActionId) {
            ideAction.setEnabled(true);
            return true;
        }
        return false;
    }

    public boolean handleEvent(IdeAction ideAction, Context context) {
        if (ideAction.getCommandId() == _viewDbCartActionId) {
            DockUtil.showDockableWindow(DbCartAddin.getDbCartWindow());
            return true;
        }
        return false;
    }
}
