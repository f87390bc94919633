/*
 * Opens a dialog to load, refresh, unload or flush a cache group. setArgs must supply the action
 * word before launch runs. launch picks the help topic from the word, ignoring case and
 * surrounding spaces, and passes the word to the panel, the title key and the completion message.
 * The object-action refresh is blocked, and the controller's post-process callback goes to the
 * dialog instead.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public final class CGWhere extends AbstractMenuAction {

    private String action;

    public CGWhere() {
        super();
    }

    public void launch() {
        DBObject dbo = getDBObject();
        ObjectActionController.ObjectActionPostProcess cb = ObjectActionController.getPostProcessCallback(getObjectAction(), dbo);
        setBlockOACRefresh(true);
        // Stays null for any other action word, so the dialog then gets no help topic.
        String helpid = null;
        
        // setArgs must have been called first; a null action throws here.
        String actionlc = action.toLowerCase().trim();
        
        if (actionlc.equals("load") || actionlc.equals("refresh")) {
            helpid = "f1_ott_cache_load_refresh_group_html";
            
        } else if (actionlc.equals("unload")) {
            helpid = "f1_ott_cache_unload_group_html";
            
        } else if (actionlc.equals("flush")) {
            helpid = "f1_ott_cache_flush_group_html";
        }
        
         // The title key and the message argument use the action exactly as given, so its case
         // must match the message keys.
         new TTDialog(dbo, new CGWherePanel(dbo, action), Messages.getString("CGWhere." + action),
                helpid, 
                String.format(Messages.getString("CGWhere.actOnTheCGDone"), action), cb);
    }

    public final void setArgs(String action) {
        this.action = action;
    }
}
