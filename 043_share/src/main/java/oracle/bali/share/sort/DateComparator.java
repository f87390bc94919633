package oracle.bali.share.sort;

import java.util.Date;

/**
 * Date Comparator supports the comparison of Dates.
 *
 * @see Sortable
 * @see oracle.bali.ewt.table.Table
 * @see oracle.bali.ewt.table.TableSorter
 * @see DefaultComparator
 */
public class DateComparator 
  implements Comparator 
{

  /**
   * Return the DateComparator.
   * The DateComparator works with any two dates of
   * java.util.Date - the raw object contents of the Sortable instance when
   * passed into the compare() routine.
   *
   * @return the DateComparator.
   */
  public static Comparator getComparator()
  {
    // Lazy creation is unsynchronized; duplicate instances behave identically.
    if ( _sComparator == null )
    {
      _sComparator = new DateComparator();
    }
    return _sComparator;
  }

  // not used - use the static method getComparator()
  private DateComparator()
  {
  }

  /**
   * Compares two dates.
   * The two objects are cast to dates and compared.
   * @param a the first date object to compare
   * @param b the second date object to compare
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
      Date aDate = (Date)a;
      Date bDate = (Date)b;

      // Date.equals compares millisecond times, so this ordering matches getTime().
      if (aDate.equals(bDate))
      {
        return 0;
      }
      else if (aDate.after(bDate))
      {
        return 1;
      }
      else
      {
        return -1;
      }
    }

    // null sorts before any date; two nulls compare equal.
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

  

  private static DateComparator _sComparator;
}
