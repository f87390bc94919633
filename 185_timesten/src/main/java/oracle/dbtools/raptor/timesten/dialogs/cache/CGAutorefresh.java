/*
 * Menu action that opens a TimesTen dialog for changing a cache group's autorefresh settings.
 * launch fetches the post-process callback for the selected object before it blocks the controller
 * refresh. It then passes the object, a new CGAutorefreshPanel, a title, a help topic id and a
 * success message to TTDialog. The message keeps the literal #OBJECT_NAME# placeholder for later
 * substitution.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.text.MessageFormat;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class CGAutorefresh extends AbstractMenuAction
    {

    public void launch()
        { // launch
        DBObject dbo = getDBObject();
        ObjectActionController.ObjectActionPostProcess postProcess = ObjectActionController.getPostProcessCallback(super.getObjectAction(), dbo);
        setBlockOACRefresh(true);
        new TTDialog
            (dbo,
             new CGAutorefreshPanel(dbo),
             Messages.getString("CGAutorefresh.autoRefresh"),
             "f1_ott_cache_autorefresh_cache_html",
             MessageFormat.format(Messages.getString("CGAutorefresh.cacheGroupHasBeenUpdated"), "#OBJECT_NAME#"), postProcess);
        }  // launch

    /**
     * The action takes no arguments, so any value passed in is ignored.
     */
    public final void setArgs(String args) {}


    @Override
    
    public boolean isEnabled(Context context) {
    	// Disabled whenever TimesTenUtil reports a grid database for this context.
    	return TimesTenUtil.isMenuEnabledForGridDatatabase(context);
    } // isEnabled    

    }
