/*
 * Shows the database navigator: the inherited handleEvent and update act only on DB_NAV_CMD_ID,
 * showing DBNavigatorManager's window; NO_TOOLBAR_CMD_ID gives no toolbar toggle.
 */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * The controller of View &gt; Connections: shows the database navigator.
 */
public class DBNavigatorViewController extends NavigatorMenuController {
    private static final String DB_NAV_CMD = "DatabaseNavigator.SHOW_NAVIGATOR"; // NOI18N
    /**
     * Found or created from the command name once, when the class loads.
     */
    private static final int DB_NAV_CMD_ID = Ide.findOrCreateCmdID(DB_NAV_CMD);

    public DBNavigatorViewController() {
        super(DB_NAV_CMD_ID, NO_TOOLBAR_CMD_ID);
    }

    @Override
    protected NavigatorManager getNavMgr() {
        return DBNavigatorManager.getInstance();
    }
}
