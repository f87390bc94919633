package oracle.bali.share.sort;

/**
 * Lexical Comparator supports the comparison of String objects.
 *
 * @see Sortable
 */
public class LexiComparator 
  implements Comparator
{

  public static Comparator getComparator()
  {
    // Eagerly created, so it is always the same shared instance.
    return _sInstance;
  }

  private LexiComparator()
  {
  }

  /**
   * Compares two strings.
   * The two objects are cast to Strings and compared.
   *
   * @param a the first String object to compare
   * @param b the second String object to compare
   *
   * @return  negative number if a < b, positive if a > b, and 0
   *          if they are equal.
   */
  public int compare(
    Object a,
    Object b)
  {
    // No null handling: a null a throws NullPointerException, and the order is String.compareTo's
    // UTF-16 code-unit order, not locale-aware.
    return ((String) a).compareTo((String) b);
  }

  private static final Comparator _sInstance = new LexiComparator();

}
