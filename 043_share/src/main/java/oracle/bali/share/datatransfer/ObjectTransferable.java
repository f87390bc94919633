package oracle.bali.share.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

//------------------------------------------------------------------------------
// ObjectTransferable
//------------------------------------------------------------------------------

/**
 * This class is useful when we need a <code>Transferable</code> that can
 * provide an object.  Requests for flavors whose representation class is
 * a supertype of the object's class are also satisfied.
 */
public abstract class ObjectTransferable
  implements Transferable
{
  /**
   * Creates an appropriate <code>Transferable</code> for the Object.
   *
   * @param object  Object to make the data for.
   *
   * @return  A <code>Transferable</code> object for the Object
   *
   * @pre object != null
   */
  public static Transferable createTransferable(Object object)
  {
    // Strings get StringSelection instead of UpFront, so they also offer the flavors
    // StringSelection provides, not just one object flavor.
    if (object instanceof String)
    {
      // A string gets the JDK's StringSelection
      return new StringSelection((String)object);
    }

    Class type = object.getClass();

    if (object instanceof Object[])
    {
      // Primitive arrays such as int[] are not Object[], so they skip this block and offer only the
      // array's own flavor.
      Object[] array = (Object[])object;

      // A single non-null element also makes the element's own flavors available; UpFront comes
      // first, so the array itself wins when both support a flavor.
      if (array.length == 1 && array[0]!=null )
      {
        // A single-element array also offers the flavors of its element
        Object arrayContentsObject = array[0];
        // Recursion handles nested cases, so a one-element array holding a String also offers the
        // string flavors.
        Transferable transferableContents = 
            createTransferable(arrayContentsObject);

        return new CompoundTransferable(
                      new UpFront(type, object), 
                      transferableContents
                      );
      }
    }
    // Empty arrays, arrays of two or more elements, and arrays with a null element offer only the
    // array's own flavor.
    return new UpFront(type, object);
  }

  /**
   * Creates a new <code>ObjectTransferable</code>.
   * The Data Flavor will be for the type of the object.
   *
   * @pre type != null
   */
  protected ObjectTransferable(Class type)
  {
    // The flavor is fixed at construction from the given class, not from the data, so a subclass
    // passed as type narrows what is accepted.
    _objectFlavor = TransferUtils.getDataFlavor(type);
  }

  /**
   * Gets the the data flavors that this transferable supports.
   */
  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { _objectFlavor };
  }

  /**
   * Test to see if the data flavor given is supported by the transferable
   *
   * @param flavor DataFlavor to be tested for support
   *
   * @return true if flavor supported, false if not
   */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    // A request succeeds when the MIME types match and the requested representation class is a
    // supertype of ours, so a request for Object is satisfied.
    return TransferUtils.supportsDataFlavor(_objectFlavor, flavor);
  }

  /**
   * Returns the transferable data in the given flavor.
   * @param flavor The flavor to create the data for.  See
   *           {@link #isDataFlavorSupported(DataFlavor)}.
   *
   * @return  The transfer data.
   * @throws java.awt.datatransfer.UnsupportedFlavorException
   * @throws java.io.IOException
   */
  public final Object getTransferData(
    DataFlavor      flavor
    )
    throws UnsupportedFlavorException, IOException
  {
    // getTransferData is final so this flavor check cannot be bypassed; subclasses supply only the
    // flavor-free variant.
    if (isDataFlavorSupported(flavor))
    {
      return getTransferData();
    }

    throw new UnsupportedFlavorException(flavor);
  }

  // Protected methods -------------------------------------------------------

  /**
   * Gets the transfer data for the specific data type that the subtype
   * created this for.  If the subtype of ObjectTransferable asks for it,
   * they should be able to return the exact data that was passed in to it.
   *
   * @return  The transfer data.
   */
  protected abstract Object getTransferData();

  // Instance variables ------------------------------------------------------

  private DataFlavor                      _objectFlavor;


  /**
   * Implementation of ObjectTransferable that will return a client-provided
   * Object up-front.
   */
  private static class UpFront
    extends ObjectTransferable
  {
   /**
    * Creates a new <code>UpFront</code> instance.
    *
    * @pre data != null
    */
    public UpFront(
      Class   type,
      Object  data
      )
    {
      super(type);
      _data = data;
    }

    protected Object getTransferData()
    {
      return _data;
    }

    // Instance variables --------------------------------------------------
    private Object _data;
  }
}
