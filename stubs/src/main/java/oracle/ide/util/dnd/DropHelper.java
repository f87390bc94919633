/* Stand-in for the IDE platform's DropHelper: takes what is dropped on a navigator row. */
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public interface DropHelper {
  /** Whether the tree node takes data of these flavors with the drop action (a DnDConstants action). */
  boolean canTransferData(Object target, DataFlavor[] flavors, int action);

  /** Drops the data on the tree node; whether it was taken. */
  boolean transferData(Object target, Transferable[] transferables, int action);

  /** Among the helpers of one row, the heavier is asked first. */
  float getWeight();
}
