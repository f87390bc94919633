/* Stand-in for the IDE platform's TransferableContext: what is dragged out of a navigator, the
   context of the drag (its view and the selected elements). */
package oracle.ide.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import oracle.ide.Context;

public class TransferableContext implements Transferable {
  public static final DataFlavor contextFlavor = new DataFlavor(TransferableContext.class, "IDE Context");

  private final Context context;

  public TransferableContext(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /** The i-th element dragged (of the context's selection). */
  public Object get(int i) {
    return context.getSelection()[i];
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { contextFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return contextFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) {
      throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
    }
    return this;
  }
}
