/* Stand-in for the IDE platform's TreeCellCheckedEvent: a check box of the tree (the event's
   source) changed. */
package oracle.ide.controls.tree;

import java.util.EventObject;

public class TreeCellCheckedEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public TreeCellCheckedEvent(Object source) {
    super(source);
  }
}
