/*
 * Combines several Transferable objects into one, so a single transfer offers every flavor that
 * any of them offers. The flavor list merges the parts' flavors in order and drops repeats.
 * Support checks and data requests go to the parts in array order, and the first part that
 * supports the flavor answers. The parts are fixed at construction and are never replaced.
 */
package oracle.bali.share.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * <code>Transferable</code> containing multiple <code>Transferable</code>
 * instances.
 */
public class CompoundTransferable
  implements Transferable
{
  /**
   * Creates a new <code>CompoundTransferable</code>
   *
   * @pre first != null
   * @pre second != null
   */
  public CompoundTransferable(
    Transferable first,
    Transferable second
    )
  {
    _transferables = new Transferable[] {first, second};
  }

  /**
   * Creates a new <code>CompoundTransferable</code>
   *
   * @pre transferables != null
   */
  public CompoundTransferable(
    Transferable[] transferables
    )
  {
    _transferables = new Transferable[transferables.length];

    // Copying the array means later changes to the caller's array do not alter this transferable's
    // parts.
    System.arraycopy(
      transferables, 0,
      _transferables, 0,
      transferables.length
      );
  }

  /**
   * Returns the union of the flavors of all contained transferables,
   * without duplicates.
   */
  public DataFlavor[] getTransferDataFlavors()
  {
    Transferable[] transferables = _transferables;

    Vector flavors = new Vector(transferables.length);

    for (int i = 0; i < transferables.length; i++)
    {
      DataFlavor[] nativeFlavors = transferables[i].getTransferDataFlavors();

      for (int j = 0; j < nativeFlavors.length; j++)
      {
        // Vector.contains compares with equals, so a flavor offered by two parts appears once, at
        // its first position: parts offering [A, B] and [B, C] give [A, B, C].
        if (!flavors.contains(nativeFlavors[j]))
        {
          flavors.addElement(nativeFlavors[j]);
        }
      }
    }

    DataFlavor[] real_flavors = new DataFlavor[flavors.size()];

    flavors.copyInto(real_flavors);

    return real_flavors;
  }

  public boolean isDataFlavorSupported(
    DataFlavor flavor
    )
  {
    Transferable[] transferables = _transferables;

    for (int i = 0; i < transferables.length; i++)
    {
      if (transferables[i].isDataFlavorSupported(flavor))
      {
        return true;
      }
    }

    return false;
  }

  public final Object getTransferData(
    DataFlavor flavor
    )
    throws UnsupportedFlavorException, IOException
  {
    Transferable[] transferables = _transferables;

    // Order matters: a flavor supported by both parts is served by the earlier one.
    for (int i = 0; i < transferables.length; i++)
    {
      // Find someone to support this flavor
      if (transferables[i].isDataFlavorSupported(flavor))
      {

        // Let them create the data
        return transferables[i].getTransferData(flavor);
      }
    }

    // This is also reached when the array is empty.
    throw new UnsupportedFlavorException(flavor);
  }

  // Instance variables ------------------------------------------------------

  private Transferable[] _transferables;
}
