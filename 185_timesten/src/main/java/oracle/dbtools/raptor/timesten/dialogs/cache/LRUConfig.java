/*
 * Opens the dialog for changing the usage-based thresholds, passing the argument string to the
 * panel. Refresh by the object-action controller is blocked, and its post-process callback goes to
 * the dialog. The menu item is enabled only where TimesTenUtil.isMenuEnabledForGridDatatabase
 * allows it.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class LRUConfig extends AbstractMenuAction {

    String parm = "";

    public LRUConfig() {
        super();
    }

    public void launch() {
        DBObject dbo = getDBObject();
        ObjectActionController.ObjectActionPostProcess cb = ObjectActionController.getPostProcessCallback(getObjectAction(), dbo);
        // The refresh is left to the callback handed to the dialog below.
        setBlockOACRefresh(true);

        new TTDialog(dbo, new LRUConfigPanel(dbo, parm), Messages.getString("LRUConfig.changingTheUsageBasedThreshold"),
                "f1_ott_change_memory_usage_thresholds_html",
                Messages.getString("LRUConfig.theUsageBasedThresholdsHaveBeenChanged"), cb);
    }

    public final void setArgs(String parm) {
        this.parm = parm;
    }

    @Override
    public boolean isEnabled(Context context) {
        return (TimesTenUtil.isMenuEnabledForGridDatatabase(context));
    }
}
