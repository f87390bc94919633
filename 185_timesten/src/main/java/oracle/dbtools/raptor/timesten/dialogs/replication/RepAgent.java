/*
 * Menu action that opens the dialog for starting or stopping the replication agent on the selected
 * database object. The framework's setArgs stores an argument that launch later hands to
 * RepAgentPanel. Whether the entry is enabled is decided entirely by
 * TimesTenUtil.isMenuEnabledForGridDatatabase.
 */
package oracle.dbtools.raptor.timesten.dialogs.replication;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class RepAgent extends AbstractMenuAction {
    String parm;

    public RepAgent() {
        super();
    }

    public void launch() {
        DBObject item = getDBObject();
        ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(),item);
        
        // Refresh is blocked here, while the post-process callback obtained above goes to the
        // dialog.
        setBlockOACRefresh(true);
        new TTDialog(item,
            new RepAgentPanel(item,parm),
            Messages.getString("RepAgent.startOrStopTheReplicationAgent"),
            "f1_ott_start_stop_replication_agent_html",
            "#0#.",
            callback);
    }

    /**
     * The argument is stored unchecked, so a null reaches RepAgentPanel as null; it must be set
     * before launch to have any effect.
     */
    public final void setArgs(String eparm) { 
        parm = eparm;
    }
    public boolean isEnabled(Context context) {
        return TimesTenUtil.isMenuEnabledForGridDatatabase(context);
    }
}
