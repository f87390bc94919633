package oracle.bali.share.collection;

import java.util.Enumeration;

/**
 * An array-based Enumeration implementation.  This implementation,
 * unlike the Vector implementation from java.util, is not synchronized
 * and doesn't perform nearly as many checks per element call as Vector does.
 */
public class ArrayEnumeration implements Enumeration
{
  /** core array */
  private Object[] _items;

  /** current index */
  private int _index;

  /** shared array used when no items are given */
  private static final Object[] _EMPTY_ITEMS = new Object[0];

  /**
   * Constructs an Enumeration.
   * @param items array from which elements are enumerated
   */
  public ArrayEnumeration(Object[] items)
  {
    // A null array is treated as empty, so hasMoreElements() is false at once instead of throwing
    // a NullPointerException.
    _items = (items != null)? items : _EMPTY_ITEMS;
  }

  /**
   * Returns true until the last element has been enumerated.
   */
  public boolean hasMoreElements()
  {
    return _index < _items.length;
  }

  /**
   * Returns the next element in the Enumeration.  This method returns the
   * next element of the Enumeration until <code>hasMoreElements()</code>
   * returns false.  Then repeated calls to this method cause an
   * ArrayIndexOutOfBoundsException.
   * <p>
   * This method does <i>not<i> check for a null item in the array.  The
   * caller will need to check for that if desired.
   */
  public Object nextElement()
  {
    // Reads before incrementing, so a call past the end throws before _index changes.
    Object item = _items[_index];
    _index++;
    return item;
  }
}
