/* Stand-in for the IDE platform's DragHelper: makes the data a drag of a navigator row carries. */
package oracle.ide.util.dnd;

import java.awt.datatransfer.Transferable;

public interface DragHelper {
  /** The data a drag of the tree node carries, or null when it can't be dragged. */
  Transferable createTransferable(Object node);
}
