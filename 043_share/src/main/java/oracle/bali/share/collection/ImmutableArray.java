package oracle.bali.share.collection;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A wrapper for an immutable array.  Clients of this class are <b>prohibited</b> 
 * from mutating elements of the array, otherwise the behaviors of this class and 
 * its clients are undefined.
 * <p>
 * This implementation does not go through heroic efforts to ensure
 * immutability (i.e., a "defensive copy"); for example, <i>get()</i>
 * returns the element directly rather than a copy of it.
 */
public class ImmutableArray
{
  private Object[] _array;

  /**
   * Construct an empty array.
   */
  public ImmutableArray()
  {
    super();
    _array = new Object[0];
  }
  
  /**
   * Construct an array copy of the specified array.
   */
  public ImmutableArray(Object[] array)
  {
    // The clone is shallow: the array is private but its elements are shared with the caller, and
    // a null array throws NullPointerException.
    _array = array.clone();
  }

  /**
   * Construct an array copy of the specified vector.
   */
  public ImmutableArray(Vector vector)
  {
    // A null vector produces an empty array rather than an exception.
    if (vector == null)
      _array = new Object[0];
    else
    {
      int count = vector.size();
      _array = new Object[count];
      for (int i=0; i<count; ++i)
      {
        _array[i] = vector.elementAt(i);
      }
    }
  }

  /**
   * Construct an array copy of the elements in an enumeration.
   * Enumeration elements will be added to the array in the order 
   * returned by nextElement().
   */
  public ImmutableArray(Enumeration enumeration)
  {
    if (enumeration == null)
    {
      _array = new Object[0];
    }
    else
    {
      // Elements are buffered first because an Enumeration gives no count in advance.
      int count = 0;
      Vector v = new Vector();
      while (enumeration.hasMoreElements())
      {
        v.addElement(enumeration.nextElement());
        ++count;
      }
      _array = new Object[count];
      for (int i=0; i<count; ++i)
      {
        _array[i] = v.elementAt(i);
      }
    }
  }

  public Object get(int index) throws ArrayIndexOutOfBoundsException
  {
    return _array[index];
  } 

  public int size() 
  {
    return _array.length;
  }

  /**
   * Returns whether this array is equal to the specified array.  
   * Two arrays are equal if they are the same size and have equal elements.
   */
  public boolean equals(Object o)
  {
    // The instanceof test is false for null, so equals(null) returns false.
    if (o instanceof ImmutableArray == false)
      return false;
    if (o == this)
      return true;
    
    Object[] array1 = this._array;
    Object[] array2 = ((ImmutableArray) o)._array;
    if (array1.length != array2.length)
      return false;
  
    // The loop runs from the end, but the result equals a front-to-back comparison.
    for (int i=array1.length-1; i>=0; --i)
    {
      Object object1 = array1[i];
      Object object2 = array2[i];
      if (object1 == null)
      {
        if (object2 != null)
          return false;
      }
      else
      {
        if (object1.equals(object2) == false)
          return false;
      }
    }
    return true;
  }

  /**
   * Returns the hash code for this array.
   */
  public int hashCode()
  {
    Object[] array = _array;
    int total = 1;
    for (int i=0; i<array.length; ++i)
    {
      Object obj = array[i];
      int objHashCode = (obj == null) ? 0 : obj.hashCode(); 
      // Uses 31 as multiplier with a starting value of 1, so the empty array hashes to 1 and equal
      // arrays have equal hash codes.
      total = 31*total + objHashCode;
    }
    return total;
  }
}
