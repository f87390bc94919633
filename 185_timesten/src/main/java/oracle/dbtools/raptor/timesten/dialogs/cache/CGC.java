/*
 * Menu action that opens the create cache group dialog with a CGCPanel in a fixed 930 by 600 size.
 * Before the dialog is built, launch records in a static flag whether the connection's properties
 * mark it as isAcadia. CGCCGPanel reads that flag to decide which options to show.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Dimension;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class CGC extends AbstractMenuAction
    {

	/**
	 * Shared by all instances; stays null until the first launch sets it.
	 */
	private static Boolean isAcadia = null;

    public void launch()
        { // launch
        DBObject dbo = getDBObject();
        ObjectActionController.ObjectActionPostProcess postProcess = ObjectActionController.getPostProcessCallback(super.getObjectAction(), dbo);
        setBlockOACRefresh(true);
        // Must run before the panel is created, because the panel reads isAcadia while building
        // its GUI.
        setTTVersion(dbo);
        new TTDialog
            (dbo,
             new CGCPanel(dbo, null),
             Messages.getString("CGC.createCacheGroup"),
             "f1_ott_creating_cache_groups_html",null, postProcess, true, true, new Dimension(930, 600));
        }  // launch

    public final void setArgs(String args) {}
    
    @Override
    public boolean isEnabled(Context cntxt) {
    	boolean rtn=true;
    	
    	// Cache group creation is disabled on grid databases; otherwise the base action decides.
    	if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection())){
    		rtn=false;
    	}else{
			rtn = super.isEnabled(cntxt);
    	}
    	return rtn;
    }

    public static Boolean isAcadia() { return isAcadia; }
    
    private static void setTTVersion(DBObject dbo) {
		String cName = dbo.getConnectionName();		
		String dName = Connections.getDisplayName(cName);
		// Boolean.parseBoolean gives false for a missing property or any value other than "true",
		// ignoring case.
		isAcadia = Boolean.parseBoolean(X10ConnectionProperties.getTheInstance().getProperty(dName, "isAcadia"));
	}
    
    }
