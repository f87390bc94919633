package oracle.bali.share.sort;

/**
 * Boolean Comparator supports the comparison of Boolean objects.
 *
 * @see Sortable
 * @see oracle.bali.ewt.table.Table
 * @see oracle.bali.ewt.table.TableSorter
 * @see DefaultComparator
 */
public class BooleanComparator 
  implements Comparator 
{

  /**
   * Return the BooleanComparator.
   * The BooleanComparator works with any two Boolean's 
   *
   * @return the BooleanComparator.
   */
  public static Comparator getComparator()
  {
    // Lazy creation is unsynchronized, so concurrent first calls may build separate instances;
    // they behave identically.
    if ( _sComparator == null )
    {
      _sComparator = new BooleanComparator();
    }
    return _sComparator;
  }

  // not used - use the static method getComparator()
  private BooleanComparator()
  {
  }

  /**
   * Compares two Booleans.
   * The two objects are cast to Booleans and compared; false sorts before true.
   * @param a the first Boolean object to compare
   * @param b the second Boolean object to compare
   *
   * @return  negative number if a < b, positive if a > b, and 0
   *          if they are equal.
   */
  public int compare(
    Object a,
    Object b
    )
  {
    if (a != null && b != null)
    {
      boolean ab = (Boolean)a;
      boolean bb = (Boolean)b;
      if ( ab == bb)
      {
        return 0;
      }
      else
      {
        // Unequal values with a true on the left means a > b, so false sorts before true.
        return ab ? 1 : -1;
      }
    }

    // null sorts before any non-null value and equals only another null.
    if (a == b)
    {
      return 0;
    }
    else if (a != null)
    {
      return 1;
    }
    else
    {
      return -1;
    }

  }

  

  private static BooleanComparator _sComparator;
}
