package oracle.bali.share.datatransfer;

import java.awt.datatransfer.DataFlavor;

/**
 * TransferUtils is a collection of static methods that help in
 * Transferable implementations.
 */
public class TransferUtils
{
  /**
   * Get returns the DataFlavor of a given object
   */
  public static DataFlavor getDataFlavor(
    Object object
    )
  {
    return getDataFlavor(object.getClass());
  }

  /**
   * Get returns the DataFlavor of a given class
   */
  public static DataFlavor getDataFlavor(
    Class type
    )
  {
    if (type.equals(String.class))
    {
      return DataFlavor.stringFlavor;
    }
    else
    {
      // A non-String class gets an application/x-java-serialized-object flavor whose
      // human-readable name is the class name.
      return new DataFlavor(type, type.getName());
    }
  }

  /**
   * Returns whether a Transferable instance supports an array of data
   * flavors or not.
   *
   * @param flavors  Array of <code>DataFlavors</code> to check against.
   * @param flavor   <code>DataFlavors</code> being tested.
   *
   * @return  Whether any of <code>flavors</code> supports <code>flavor</code> or not.
   */
  public static boolean supportsDataFlavor(
    DataFlavor[]  flavors,
    DataFlavor    flavor
    )
  {
    // Returns true on the first match; an empty array never supports anything.
    for (int i = 0; i < flavors.length; i++)
    {
      if ( supportsDataFlavor(flavors[i], flavor) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns whether the cadidate data flavor can be satisfied by
   * a object with data flavor <code>flavor</code>.
   *
   * @param flavor     DataFlavor being tested
   * @param candidate  Candidate DataFlavor to be satisfied.
   *
   * @return  True if flavor supports candidate
   */
  public static boolean supportsDataFlavor(
    DataFlavor    flavor,
    DataFlavor    candidate
    )
  {
    // Exact equality is checked first; otherwise the MIME types must match and the candidate's
    // representation class must be assignable from ours, e.g. we offer ArrayList and the caller
    // asks for List.
    if ( flavor.equals(candidate) )
    {
      return true;
    }
    else if ( flavor.isMimeTypeEqual(candidate) )
    {
      return
        candidate.getRepresentationClass().isAssignableFrom(
          flavor.getRepresentationClass()
          );
    }

    return false;
  }

  private TransferUtils()
  {
  }
  
}
