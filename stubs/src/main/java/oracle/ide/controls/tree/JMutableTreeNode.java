/* Stand-in for the IDE platform's JMutableTreeNode: a tree node holding a JTreeCellData. */
package oracle.ide.controls.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class JMutableTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 1L;

  public JMutableTreeNode(JTreeCellData data) {
    super(data);
  }
}
