/*
 * Menu command that opens the REST navigator: it registers or reuses the
 * RestNavigator.SHOW_NAVIGATOR command id, declares no toolbar command, and hands the base
 * controller the RestNavigatorManager singleton to show.
 */
package oracle.dbtools.rest.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * Menu controller that shows the
 * REST Data Services Administration navigator.
 *
 */
public class RestNavigatorViewController extends NavigatorMenuController
{

   private static final String  REST_NAV_CMD = "RestNavigator.SHOW_NAVIGATOR";
   private static final int REST_NAV_CMD_ID = Ide.findOrCreateCmdID(REST_NAV_CMD);

   public RestNavigatorViewController()
   {
      super(REST_NAV_CMD_ID, NO_TOOLBAR_CMD_ID);
   }

   protected NavigatorManager getNavMgr()
   {
      return RestNavigatorManager.getInstance();
   }

}
