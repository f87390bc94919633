/*
 * Handles the "Listener.ManageConnections" command: update enables it and handleEvent opens the
 * manage connections dialog through ManageConnectionsUI. Both methods return false for any other
 * command id.
 */
package oracle.dbtools.listener.conn;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

@SuppressWarnings("unused")
public class ManageConnectionsController implements Controller {

/**
 * Looked up once at class load, so each check is a plain int comparison.
 */
private static final int MANAGE_ID = Ide.findOrCreateCmdID("Listener.ManageConnections");
    
	
	@Override
	public boolean handleEvent(IdeAction action, Context ctx) {
		if (action.getCommandId() == MANAGE_ID) {
			ManageConnectionsUI.showManageConnectionsUI();
			return true;
		}
		return false;
	}

	@Override
	public boolean update(IdeAction action, Context ctx) {
		if (action.getCommandId() == MANAGE_ID) {
            action.setEnabled(true);
            return true;
        }
        return false;
	}
	
}
