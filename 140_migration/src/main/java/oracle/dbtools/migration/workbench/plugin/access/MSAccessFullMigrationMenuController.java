/*
 * Controls the full-migration menu entry. It handles no events, and on update it disables the
 * action and its menu item when the one-time static registry search found no Access install.
 */
package oracle.dbtools.migration.workbench.plugin.access;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class MSAccessFullMigrationMenuController implements Controller {

	static boolean s_isMSAccessInstalled = true;
	static
	{
		MSAccessInstallLocator locator = new MSAccessInstallLocator();
		MSAccessInstallLocator.AccessInstallInfo[] installed = locator.getInstalledVersions();
		if(null == installed || 0 == installed.length)
		    s_isMSAccessInstalled = false;
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		return false;
	}

	@Override
	public boolean update(IdeAction action, Context context) {

		// With Access present the action's state is left untouched. Both branches return true.
		if(s_isMSAccessInstalled)
			return true;
		
		ObjectAction objAction = (ObjectAction)action.getValue("ObjectAction.KEY"); 
	    objAction.getAction().setEnabled(false);
	    objAction.getMenuItem().setEnabled(false);
	    return true;
	}
}
