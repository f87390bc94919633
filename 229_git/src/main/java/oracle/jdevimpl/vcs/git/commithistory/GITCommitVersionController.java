package oracle.jdevimpl.vcs.git.commithistory;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * The controller of the commit history's actions: they apply to the repository the window shows.
 */
public class GITCommitVersionController implements Controller {
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    return false;
  }

  @Override
  public boolean update(IdeAction action, Context context) {
    action.setEnabled(context != null && context.getProperty(GITCommitVersionDockableWindow.COMMIT_GIT_ROOT) != null);
    return true;
  }
}
