/*
 * Handles the IDE command registered under ListenerAddin.VIEW_TYPE: update always enables it, and
 * handleEvent shows the shared listener window. Both methods return true only for that command id
 * and return false for any other.
 */
package oracle.dbtools.listener;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

public class ListenerViewController implements Controller {
	final static int _viewListenerActionId;

	static {
		// Resolved once when the class loads; find-or-create yields the same id for the same name,
		// so comparisons against later actions match.
		_viewListenerActionId = Ide.findOrCreateCmdID(ListenerAddin.VIEW_TYPE);
	}

	public ListenerViewController() {
		super();
	}

	public boolean update(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == _viewListenerActionId) {
			ideAction.setEnabled(true);
			return true;
		}
		return false;
	}

	public boolean handleEvent(IdeAction ideAction, Context context) {

		if (ideAction.getCommandId() == _viewListenerActionId) {
			DockUtil.showDockableWindow(ListenerAddin.getListenerWindow());
			return true;
		}
		return false;
	}
}
