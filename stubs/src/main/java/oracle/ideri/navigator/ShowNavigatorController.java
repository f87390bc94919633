/* Stand-in for the IDE platform's ShowNavigatorController: the show-navigator action shows the
   manager's window. */
package oracle.ideri.navigator;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;
import oracle.ide.docking.DockableView;

public abstract class ShowNavigatorController implements Controller {
  protected abstract DefaultNavigatorManager getNavigatorManager();

  public boolean handleEvent(IdeAction action, Context context) {
    DefaultNavigatorManager mgr = getNavigatorManager();
    DockableView w = (DockableView) mgr.getNavigatorWindow();
    if (action != mgr.getShowAction()) {
      return false;
    }
    DockUtil.showDockableWindow(w);
    return true;
  }

  public boolean update(IdeAction action, Context context) {
    action.setEnabled(true);
    return true;
  }
}
