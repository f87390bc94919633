/* Stand-in for the IDE platform's CustomTree: the tree component of explorers and navigators. */
package oracle.ideimpl.explorer;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class CustomTree extends JTree {
  public CustomTree(TreeModel model) {
    super(model);
  }
}
