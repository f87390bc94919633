/*
 * Adds the branch compare and branch merge actions and a refresh item to a context menu, and turns
 * the default action on a node into a compare through the compare window's controller.
 * menuWillShow calls addMenuItemRefresh last, which skips refresh when the menu already has it.
 */
package oracle.jdevimpl.vcs.git.branchcompare;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class GITBranchCompareMenuListener
  implements ContextMenuListener
{
	public GITBranchCompareMenuListener() {
    super();
  }

  public void menuWillShow(ContextMenu contextMenu) {
    contextMenu.add(contextMenu.createMenuItem(IdeAction.find(GITBranchCompare.COMMAND_ID), 1.65F));
    contextMenu.add(contextMenu.createMenuItem(IdeAction.find(Ide.findOrCreateCmdID(GITBranchMergeCommand.COMMAND_ID)), 9.8F));
    addMenuItemRefresh(contextMenu);
  }

  public void menuWillHide(ContextMenu contextMenu) {}

  public boolean handleDefaultAction(Context context) {
    Object object = context.getElement();
    if (object instanceof Node) {
    	final View view = context.getView();
		if (view instanceof GITBranchCompareWindow) {
			((GITBranchMenuController)((GITBranchCompareWindow)view).getController()).invokeCompare(context);
		}
      // Any Node counts as handled, even outside the compare window, where no compare runs.
      return true;
    }
    return false;
  }
  
  protected final void addMenuItemRefresh(ContextMenu popup) {
		// 51 is the id of the refresh command
		if (popup.getIndexOfCommandId(popup.getGUI(true), 51) >= 0) { return; }

		// Its 9.9f value sits just above the merge item's 9.8F.
		popup.add(popup.createMenuItem(IdeAction.find(51)), 9.9f);
	}
}
