/*
 * Controls the IDE command that shows the reports navigator. The command id is found or created
 * from a fixed command name and shared with ReportNavigatorManager, whose show action is looked up
 * by it. handleEvent passes the first such command to that action.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.awt.event.ActionEvent;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.navigator.NavigatorManager;
import oracle.ideri.navigator.DefaultNavigatorManager;
import oracle.ideri.navigator.ShowNavigatorController;

public class ReportNavigatorViewController extends ShowNavigatorController {
  private static final String RPT_NAV_CMD = "ReportNavigator.SHOW_NAVIGATOR";
  static final int RPT_NAV_CMD_ID = Ide.findOrCreateCmdID(RPT_NAV_CMD);
    private boolean m_inited;
  
  public ReportNavigatorViewController() {

  }

    public boolean handleEvent(IdeAction ideAction, Context context) {
      if( ideAction.getCommandId() == RPT_NAV_CMD_ID ) {
          // m_inited lets only the first matching command reach the show action; later ones, like
          // any other command, return false, reporting them as not handled here.
          if (!m_inited) {
              m_inited = true;
              ((NavigatorManager) ReportNavigatorManager.getInstance()).getShowAction()
                      .actionPerformed((ActionEvent) context.getEvent());
              return true;
          }
      }
      return false;
    }

    // Enables the menu item only for this controller's command.

    public boolean update(IdeAction ideAction, Context context) {
      if( ideAction.getCommandId() == RPT_NAV_CMD_ID ) {
        return true;
      }
      return false;
    }

  protected DefaultNavigatorManager getNavigatorManager() {
    return ReportNavigatorManager.getInstance();
  }
}
