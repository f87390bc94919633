/* Stand-in for the IDE platform's MultiTransferable: several dragged items at once; as a tree
   node transferable it gives the first item's node. */
package oracle.ideimpl.explorer.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class MultiTransferable implements Transferable {
    private final List<Transferable> parts;

    public MultiTransferable(List<Transferable> parts) {
        this.parts = parts;
    }

    public List<Transferable> getTransferables() {
        return parts;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return parts.isEmpty() ? new DataFlavor[0] : parts.get(0).getTransferDataFlavors();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return !parts.isEmpty() && parts.get(0).isDataFlavorSupported(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (parts.isEmpty()) {
            throw new UnsupportedFlavorException(flavor);
        }
        return parts.get(0).getTransferData(flavor);
    }
}
