/*
 * Handles the IDE command registered under SpatialAddinBeta.VIEW_TYPE. Running the command opens
 * the shared spatial dockable window, and update keeps that action enabled.
 */
package oracle.dbtools.spatial;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

public class SpatialViewController implements Controller {
    
    static final int _viewSpatialActionid = Ide.findOrCreateCmdID(SpatialAddinBeta.VIEW_TYPE);
    
    @Override
    public boolean handleEvent(IdeAction ideAction, Context context) {
//    return true if controller is eating this event and false if it is passing it on to other controllers    
        int cmdID = ideAction.getCommandId();
        if (cmdID==_viewSpatialActionid) {
            // Shows the same singleton view that the docking factory returns, so no second window
            // is created.
            DockUtil.showDockableWindow(SpatialAddinBeta.getSpatialDockable());
            return true;
        }
        // Returning false lets other controllers handle commands this one does not own.
        return false;
    }

    @Override
    public boolean update(IdeAction ideAction, Context context) {
        int cmdID = ideAction.getCommandId();
        if (cmdID==_viewSpatialActionid) {
            ideAction.setEnabled(true);
            return true;
            }
        return false;
        }
}
