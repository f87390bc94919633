/*
 * Menu action that opens the dialog for adding usage-based aging to the selected object. The
 * action string defaults to "table", and setArgs replaces it only with a non-null value. launch
 * passes the string both to AddAgingUBPanel and into the dialog's completion message. The entry is
 * disabled on grid databases and otherwise follows the base class.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.text.MessageFormat;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class AddAgingUB extends AbstractMenuAction {
    private String action = "table";

    public AddAgingUB() {
        super();
    }

    public void launch() {
        DBObject item = getDBObject();
        ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(),item);
        setBlockOACRefresh(true);
        new TTDialog(item, new AddAgingUBPanel(item,action),
            Messages.getString("AddAgingUB.addUsageBased"),
            "f1_ott_add_aging_policy_html",
            MessageFormat.format(Messages.getString("AddAgingUB.usageBasedAgingOn"),action), callback);

    }

    public final void setArgs(String eaction) {
        if (eaction != null) {
            action = eaction;
        }
    }

    public boolean isEnabled(Context context) {
        // A current database object with a connection is needed here, since it is dereferenced
        // before the base-class check.
        if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection())){
        	return false;
        }
        return super.isEnabled(context);
    }
}
