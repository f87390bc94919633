package oracle.jdevimpl.vcs.git.branchcompare;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * The branch compare window's controller: Refresh (51) fills the window anew; Compare and Merge
 * are enabled on a selected file.
 */
class GITBranchMenuController implements Controller {
  private static final int REFRESH = 51;

  public boolean handleEvent(IdeAction action, Context context) {
    if (action.getCommandId() == REFRESH && context.getView() instanceof GITBranchCompareWindow) {
      ((GITBranchCompareWindow) context.getView()).refresh();
      return true;
    }
    return false;
  }

  public boolean update(IdeAction action, Context context) {
    if (!(context.getView() instanceof GITBranchCompareWindow)) {
      return false;
    }
    if (action.getCommandId() == REFRESH) {
      action.setEnabled(true);
      return true;
    }
    boolean selected = context.getSelection() != null && context.getSelection().length > 0;
    action.setEnabled(selected);
    return true;
  }

  /**
   * Compares the selected file of the branches; the platform's compare viewer is not in this host,
   * so nothing is shown.
   */
  void invokeCompare(Context context) {
  }
}
