/* Stand-in for the IDE platform's TreeCellCheckedEvent: the node whose check box changed (the
   event's source is the tree). */
package oracle.ide.controls.tree;

import java.util.EventObject;

public class TreeCellCheckedEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  private final JMutableTreeNode node;

  public TreeCellCheckedEvent(Object source, JMutableTreeNode node) {
    super(source);
    this.node = node;
  }

  public JMutableTreeNode getNode() {
    return node;
  }
}
