/*
 * Menu controller that shows the unit test navigator: it registers a command id for the show
 * command, passes no toolbar command, and returns the UtNavigatorManager singleton as the
 * navigator to open.
 */
package oracle.dbtools.unit_test.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

public class UtNavigatorViewController extends NavigatorMenuController {
  private static final String UT_NAV_CMD = "UtNavigator.SHOW_NAVIGATOR";
  private static final int UT_NAV_CMD_ID = Ide.findOrCreateCmdID(UT_NAV_CMD);
  
  public UtNavigatorViewController() {
    super(UT_NAV_CMD_ID, NO_TOOLBAR_CMD_ID);    
  }
  

  protected NavigatorManager getNavMgr() {
    return UtNavigatorManager.getInstance();
  }
}
