/*
 * Menu action that is always disabled but, if launched, shows an error dialog explaining why.
 */
package oracle.dbtools.migration.workbench.core.actions;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Context;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Stub for menu action entry disabled, but can show dialog why disabled 
 */
public class MigrationMoveCatalogToProjectStub extends AbstractMenuAction {

	public boolean isEnabled(Context paramContext) {
		// Disabled regardless of the context passed in.
		return false;
	}
	
	@Override
    public void launch() {
		Runnable showMessage = new Runnable() {
	        public void run() {
	        	  MessageDialog.error(null, Messages.getString("PluginNotSuitable"), Messages.getString("ProjecMergeTaskFailed"), null);
	        }
	    };
	    // Shows the dialog at once on the event thread; from any other thread it is queued there,
	    // because Swing dialogs must run on it.
	    if (SwingUtilities.isEventDispatchThread()) {
	        showMessage.run();
	    }
	    else {
	          SwingUtilities.invokeLater(showMessage);
	    }
    }
}
