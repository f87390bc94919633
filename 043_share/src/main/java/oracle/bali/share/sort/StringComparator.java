package oracle.bali.share.sort;

import java.text.Collator;

/**
 * String Comparator supports the comparison of String objects.
 *
 * @see Sortable
 * @see oracle.bali.ewt.table.Table
 * @see oracle.bali.ewt.table.TableSorter
 * @see DefaultComparator
 */
public class StringComparator implements Comparator
{
  /**
   * Creates a string comparator based on the specified Collator.
   *
   * @param collator  the Collator to be used for comparing the strings
   */
  public StringComparator(Collator collator)
  {
    _collator = collator;
  }

  /**
   * Compares two items as strings using the Collator specified
   * at construction.  The objects are converted to strings using the
   * <code>toString()</code> method before comparing.
   *
   * @param a the first object to compare
   * @param b the second object to compare
   *
   * @return  negative number if a < b, positive if a > b, and 0
   *          if they are equal.
   */
  public int compare(Object a, Object b)
  {
    // null sorts before any non-null value; two nulls compare equal.
    if ((a == null) || (b == null))
    {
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

    // Objects of any type are compared by their toString() text, so 10 sorts before 9.
    String s1 = a.toString();
    String s2 = b.toString();

    // The collator's locale and strength decide the order; a null collator fails here on the first
    // non-null pair.
    return _collator.compare(s1, s2);
  }


  // INSTANCE VARIABLES ------------------------------------------------------

  /**
   * _collator is the Collator used for comparing the string values
   * of the objects passed to <code>compare()</code>.
   */
  private Collator _collator;
}
