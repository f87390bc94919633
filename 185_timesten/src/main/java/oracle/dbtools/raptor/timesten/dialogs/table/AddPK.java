/*
 * Menu action that opens the primary key dialog, either to create a key or to change its
 * parameters, depending on the action string. The string is CreatePK by default, and setArgs
 * replaces it only when non-null. It goes to AddPKPanel and selects the message keys for the title
 * and the completion text.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public final class AddPK extends AbstractMenuAction {

	private String action = "CreatePK";
	public static final String CreatePK = "CreatePK";
	public static final String ChangePK = "ChangePK";

	public AddPK() {
		super();
	}

    public void launch() {
        DBObject item = getDBObject();
        ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(),item);

        setBlockOACRefresh(true);
	    // Message keys are built from the action, so CreatePK gives AddPK.CreatePK_title and
	    // AddPK.CreatePK_done.
	    String prefix = "AddPK." + action + "_";
    	String key = "";
    	// Any action other than the two constants leaves the help key empty.
    	if (action.equals(CreatePK)) { key = "f1_ott_table_add_primary_key_html"; }
    	else if (action.equals(ChangePK)) { key = "f1_ott_table_change_params_pk_html"; }
    	
        new TTDialog(item, new AddPKPanel(item,action),
            Messages.getString(prefix+"title"), 
            key,Messages.getString(prefix+"done"), callback);
    }

    public final void setArgs(final String eaction) {
		if (eaction != null)   {	action = eaction; 	}
    }
}
