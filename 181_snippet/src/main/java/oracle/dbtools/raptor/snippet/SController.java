/*
 * Opens the snippet dockable window when the view-snippet command fires. update enables only that
 * command ID, and handleEvent returns false for any other command.
 */
package oracle.dbtools.raptor.snippet;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

/**
 * Controller to show the SnippetWindow.
 */
public class SController implements Controller
{
  private final static String VIEW_SNIPPET_CMD = "SnippetWindow.ViewSnippet";
  /**
   * Resolved once from the command string, so update and handleEvent compare against the same ID.
   */
  static int VIEW_SNIPPET_CMD_ID = Ide.findOrCreateCmdID(VIEW_SNIPPET_CMD);

  public boolean update(IdeAction ideAction, Context context) {
    return ideAction.getCommandId() == VIEW_SNIPPET_CMD_ID;
  }

  public boolean handleEvent(IdeAction ideAction, Context context) {
    final int cmd = ideAction.getCommandId();
    if (cmd == VIEW_SNIPPET_CMD_ID) {
      DockUtil.showDockableWindow(SnippetWindow.getInstance());
      return true;
    }
    return false;
  }
}
