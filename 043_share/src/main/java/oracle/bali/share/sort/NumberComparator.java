package oracle.bali.share.sort;

/**
 * Numeric Comparator supports the comparison of Numeric objects.
 *
 * @see Sortable
 * @see oracle.bali.ewt.table.Table
 * @see oracle.bali.ewt.table.TableSorter
 * @see DefaultComparator
 */
public class NumberComparator 
  implements Comparator 
{

  /**
   * Return the NumberComparator.
   * The NumberComparator works with any two numerics of
   * java.lang.Number - the raw object contents of the Sortable instance when
   * passed into the compare() routine.
   *
   * @return the NumberComparator.
   */
  public static Comparator getComparator()
  {
    // Lazy creation is unsynchronized; duplicate instances behave identically.
    if (_sComparator == null)
    {
      _sComparator = new NumberComparator();
    }

    return _sComparator;
  }

  // not used - use the static method getComparator()
  private NumberComparator()
  {
  }

  /**
   * Compares two numbers.
   * The two objects are cast to numbers and compared.
   * @param a the first Number object to compare
   * @param b the second Number object to compare
   *
   * @return  negative number if a < b, positive if a > b, and 0
   *          if they are equal.
   */
  public int compare(
    Object a,
    Object b
    )
  {
    if ((a != null) && (b != null))
    {
      // Both values are compared as doubles, so long values above 2^53 can compare equal and NaN
      // compares equal to everything.
      double diff
        = ((Number) a).doubleValue()
          - ((Number) b).doubleValue();

      if (diff < 0)
      {
        return -1;
      }
      else if (diff > 0)
      {
        return 1;
      }

      return 0;
    }

    // null sorts before any number; two nulls compare equal.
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



  private static NumberComparator _sComparator;
}
