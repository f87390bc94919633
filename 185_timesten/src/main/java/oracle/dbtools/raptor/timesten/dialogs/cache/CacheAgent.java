/*
 * Opens either the dialog for starting and stopping the cache agent or the dialog for setting the
 * cache admin user, chosen by the argument string. The same string goes to the panel. The
 * object-action refresh is blocked in favour of the controller's post-process callback. The menu
 * item is enabled only where TimesTenUtil.isMenuEnabledForGridDatatabase allows it.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class CacheAgent extends AbstractMenuAction {

    String parm = "";

    public CacheAgent() {
        super();
    }

    public void launch() {
        DBObject dbo = getDBObject();
        // Case-sensitive prefix test: any parm beginning with "Start" picks the agent dialog;
        // anything else, including the empty default, picks the admin user dialog.
        boolean start = (parm.startsWith("Start"));
        String title = (start ? Messages.getString("CacheAgent.startingStoppingTheCahceAgent")
                : Messages.getString("CacheAgent.settingTheCacheAdminUser"));
        String help = (start ? "f1_ott_cache_start_stop_agent_html" : "f1_ott_cache_set_cache_admin_user_html");
        ObjectActionController.ObjectActionPostProcess cb = ObjectActionController.getPostProcessCallback(getObjectAction(), dbo);
        setBlockOACRefresh(true);
        new TTDialog(dbo, new CacheAgentPanel(dbo, parm), title, help, "#0#.", cb);
    }

    public final void setArgs(String parm) {
        this.parm = parm;
    }

    @Override
    public boolean isEnabled(Context context) {
        return (TimesTenUtil.isMenuEnabledForGridDatatabase(context));
    }
}
