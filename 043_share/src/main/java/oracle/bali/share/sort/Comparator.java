package oracle.bali.share.sort;

/**
 * Orders two objects for the sorts of <tt>Sort</tt>.
 *
 * @see Sort
 */
public interface Comparator
{
  /**
   * @return a negative number if a &lt; b, a positive one if a &gt; b,
   *         and 0 if they are equal.
   */
  public int compare(Object a, Object b);
}
