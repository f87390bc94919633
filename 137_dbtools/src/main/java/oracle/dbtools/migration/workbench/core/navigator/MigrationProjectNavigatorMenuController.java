/*
 * Menu controller for the show-navigator command, with no toolbar command, that gives the
 * framework the singleton migration project navigator manager to display.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * Menu controller that shows the migration project navigator.
 *
 */
public class MigrationProjectNavigatorMenuController extends NavigatorMenuController {

	private static final String MIG_PRJ_NAV_CMD =
		 "MigrationProjectNavigator.SHOW_NAVIGATOR";

	/**
	 * Resolved once at class load from the command name.
	 */
	private static final int MIG_PRJ_NAV_CMD_ID = Ide.findOrCreateCmdID(MIG_PRJ_NAV_CMD);

	public MigrationProjectNavigatorMenuController() {
		super(MIG_PRJ_NAV_CMD_ID, NO_TOOLBAR_CMD_ID);
	}

	protected NavigatorManager getNavMgr() {
		return MigrationProjectNavigatorManager.getInstance();
	}

}
