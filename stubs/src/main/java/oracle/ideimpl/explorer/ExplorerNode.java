/* Stand-in for the IDE platform's ExplorerNode: a node of an explorer's tree, its element the user
   object. */
package oracle.ideimpl.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExplorerNode extends DefaultMutableTreeNode {
  protected ExplorerNode(Object data) {
    super(data);
  }
}
