package oracle.jdevimpl.vcs.git.commithistory;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;

/**
 * The context menu of the commit history: compare with the previous commit, create a tag and
 * export the commit.
 */
public class GITCommitVersionMenuListener implements ContextMenuListener {
  private static final String[] COMMANDS = { GITCommitVersionCompare.COMMAND_ID,
    "oracle.jdeveloper.git.commithistory.createtag", "oracle.jdeveloper.git.commithistory.exportcommit" };

  @Override
  public void menuWillShow(ContextMenu menu) {
    for (String command : COMMANDS) {
      menu.add(menu.createMenuItem(IdeAction.find(Ide.findOrCreateCmdID(command))));
    }
  }

  @Override
  public void menuWillHide(ContextMenu menu) {
  }

  @Override
  public boolean handleDefaultAction(Context context) {
    return false;
  }
}
