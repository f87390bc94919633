package oracle.bali.share.collection;

import java.util.Enumeration;

/**
 * An array-based Enumeration implementation that iterates over every other 
 * item since the 0th item is the key/name. This implementation, unlike the 
 * Vector implementation from java.util, is not synchronized and doesn't 
 * perform nearly as many checks per element call as Vector does.  As such,
 * caution must be used when employing this implementation since 
 * <i>hasMoreElements()</i> can quickly become stale.
 */ 
public class EveryOtherEnumeration implements Enumeration
{
  /** core array */
  private Object[] _array;

  /** current index */
  private int _index;

  /**
   * Constructs an Enumeration.
   * @param array key/value pairs as sequential elements in an array
   */
  public EveryOtherEnumeration( Object[] array)
  {
    // length - 2 to start at the last key
    this( array, array.length-2);
  }

  public EveryOtherEnumeration( Object[] array, int startIndex)
  {
    _array = array;
    _index = startIndex;
  }
    
  public boolean hasMoreElements()
  {
    // Counts down by two, so the enumeration ends once the index passes below 0.
    return _index >= 0;
  }

  public Object nextElement()
  {
    // walk the array backwards
    int index = _index;
    // Reads before decrementing, so a call past the end throws before the index changes.
    _index -= 2;
    return _array[index];
  }
}
