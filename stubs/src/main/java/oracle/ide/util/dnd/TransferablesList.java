/* Stand-in for the IDE platform's TransferablesList: several transferables dragged at once. */
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

public class TransferablesList extends ArrayList<Transferable> implements Transferable {
  public static final DataFlavor TRANSFERABLE_LIST_FLAVOR = new DataFlavor(TransferablesList.class, "Transferables");

  public TransferablesList(List<Transferable> transferables) {
    super(transferables);
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { TRANSFERABLE_LIST_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return TRANSFERABLE_LIST_FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return this;
  }
}
