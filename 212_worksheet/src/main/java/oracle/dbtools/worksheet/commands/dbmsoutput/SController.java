/*
 * Opens the DBMS output dockable when its view command fires. It docks the view at position 3 if
 * the dock station reports status 0, then activates it and requests focus for its hosted
 * component. update returns false for every action.
 */
package oracle.dbtools.worksheet.commands.dbmsoutput;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;

// Used for registering to view controller or to menu actions.
class SController implements Controller {
	final static int DBMSOUTPUT_VIEW_ID = Ide.findOrCreateCmdID("DbmsOutputDockableCmdId");

	public boolean update(IdeAction ia, Context start) {
		return false;
	}

	public boolean handleEvent(IdeAction ia, Context start) {
		// Any other command id is left unhandled and gets false.
		if (ia.getCommandId() == DBMSOUTPUT_VIEW_ID) {
			DockStation station = DockStation.getDockStation();
			DockingParam param = new DockingParam();
			param.setPosition(3);
			Dockable dbmsOutPane = DbmsOutputDockableFactory.getDbmsDockable();
			// dock it first if it is not docked yet
			if (station.getDockableStatus(dbmsOutPane) == 0)
				station.dock(dbmsOutPane, param);
			station.activateDockable(dbmsOutPane);
			dbmsOutPane.getHostedComponent().requestFocusInWindow();

			return true;
		}
		return false;
	}
}
