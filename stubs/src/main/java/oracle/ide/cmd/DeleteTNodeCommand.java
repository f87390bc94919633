/* Stand-in for the IDE platform's DeleteTNodeCommand: removes the tree nodes of its context from the
   folders above them (the trees showing them follow the folders' messages). */
package oracle.ide.cmd;

import oracle.ide.controller.Command;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.model.Folder;

public class DeleteTNodeCommand extends Command {
  public DeleteTNodeCommand() {
    super(0);
  }

  public int doit() throws Exception {
    for (TNode n : ExplorerContext.getTNodes(getContext())) {
      if (n.getParent() instanceof TNode && ((TNode) n.getParent()).getData() instanceof Folder) {
        ((Folder) ((TNode) n.getParent()).getData()).remove(n.getData());
      }
    }
    return OK;
  }
}
