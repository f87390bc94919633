/*
 * Menu action that opens the worksheet wizard with the selected database object's name as the
 * preset connection name. It is always enabled, ignores its arguments and logs any failure at
 * severe level.
 */
package oracle.dbtools.worksheet.editor;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorksheetOpenAction extends AbstractMenuAction {

	@Override
	public boolean isEnabled(Context context) {
		return true;
	}

	@Override
	public void launch() {
		try {
			// Failures opening the wizard are logged.
			WorksheetOpenController.openWorksheetWizard(getDBObject().getObjectName());
		} catch (Exception e) {
			Logger.getLogger(WorksheetOpenAction.class.getName()).log(Level.SEVERE, "Unable to open worksheet wizard", e);
		}
	}

	@Override
	public void setArgs(String args) {
		// arguments are not used
	}

}
