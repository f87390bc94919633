package oracle.dbtools.worksheet.editor;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Context;

public class WorksheetOpenAction extends AbstractMenuAction {

	@Override
	public boolean isEnabled(Context context) {
		return true;
	}

	@Override
	public void launch() {
		try {
			// Failures opening the wizard are ignored, so the menu action fails without a message.
			WorksheetOpenController.openWorksheetWizard(getDBObject().getObjectName());
		} catch (Exception e) {
			/* ignore */
		}
	}

	@Override
	public void setArgs(String args) {
		// arguments are not used
	}

}
