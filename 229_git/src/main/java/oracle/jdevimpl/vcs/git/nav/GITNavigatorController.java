/*
 * Takes over the IDE's Refresh action for nodes of the Git navigator and reloads each selected
 * node. handleEvent calls update first, so a reload happens only when every selected element is a
 * node of this package.
 */
package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.Context;
import oracle.ide.cmd.RevertNodeCommand;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * The repository navigator's controller of the IDE's actions it takes over: Refresh (51) reads the
 * selected Git nodes again.
 */
class GITNavigatorController implements Controller {
  /**
   * The IDE's command id for Refresh, compared with each action's id.
   */
  private static final int REFRESH = 51;

  public boolean handleEvent(IdeAction action, Context context) {
    // Declining any other action, or a selection update rejects, lets the IDE handle it.
    if (action.getCommandId() != REFRESH || !update(action, context)) {
      return false;
    }
    for (Element e : context.getSelection()) {
      RevertNodeCommand.reload((Node) e, false);
    }
    return true;
  }

  public boolean update(IdeAction action, Context context) {
    Element[] selection = context.getSelection();
    if (action.getCommandId() != REFRESH || selection == null || selection.length == 0) {
      return false;
    }
    for (Element e : selection) {
      // A single element from another package, such as a plain Node, turns down the whole
      // selection.
      if (!(e instanceof Node) || !e.getClass().getPackage().getName().equals(GITNavigatorController.class.getPackage().getName())) {
        return false;
      }
    }
    return true;
  }
}
