/*
 * IDE controller that opens a new application-scan wizard for every event it receives. It passes
 * along the current context so that a selected node can seed the wizard, and it reports every
 * action as handled and enabled.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class ApplicationController implements Controller {

	public ApplicationController() {
		super();
	}

	public boolean handleEvent(final IdeAction ideAction, final Context context) {
		AppScanWiz wiz = new AppScanWiz();
		wiz.setContext(context);
		wiz.launch();
		return true;
	}

	public boolean update(final IdeAction ideAction, final Context context) {
		return true; // always return true
	}

	/**
	 * Creates one shared controller the first time it is called and returns that same one
	 * afterwards.
	 */
	public static ApplicationController getInstance() {
		if (m_controller == null) {
			m_controller = new ApplicationController();
		}
		return m_controller;
	}

	private static ApplicationController m_controller = null;
}
