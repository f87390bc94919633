/* Stand-in for the IDE platform's TreeCellCheckedListener: told when a node's check box is checked
   or unchecked. */
package oracle.ide.controls.tree;

import java.util.EventListener;

public interface TreeCellCheckedListener extends EventListener {
  void cellChecked(TreeCellCheckedEvent event);

  void cellUnchecked(TreeCellCheckedEvent event);
}
