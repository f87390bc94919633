/*
 * Enables the Access capture menu entry only when an Access install was found. The registry search
 * runs once, in the static block, when the class is loaded. update then either defers to the
 * parent controller or disables both the action and its menu item.
 */
package oracle.dbtools.migration.workbench.plugin.access;

import oracle.dbtools.migration.workbench.core.CaptureMenuController;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class MSAccessCaptureMenuController extends CaptureMenuController {
	
	static boolean s_isMSAccessInstalled = true;
	static
	{
		MSAccessInstallLocator locator = new MSAccessInstallLocator();
		MSAccessInstallLocator.AccessInstallInfo[] installed = locator.getInstalledVersions();
		if(null == installed || 0 == installed.length)
		    s_isMSAccessInstalled = false;
	}
	
	public boolean update(IdeAction action, Context context)
	{
		boolean iRet = true;
		
		if(s_isMSAccessInstalled)
			iRet = super.update(action, context);
		else
		{
		    // The ObjectAction is read from the action under this key. Both its action and its
		    // menu item are disabled, and true is still returned.
		    ObjectAction objAction = (ObjectAction)action.getValue("ObjectAction.KEY"); 
		    objAction.getAction().setEnabled(false);
		    objAction.getMenuItem().setEnabled(false);
	    }
		
		return iRet;
	}
}
