package oracle.bali.share.collection;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * A Dictionary-based Map implementation optimized for small number of 
 * keys and values.  That is, ArrayMap sacrifices processing speed
 * (<i>O</i><b>(</b><i>n</i><b>)</b> rather than 
 * <i>O</i><b>(1)</b>) to minimize the object's footprint.
 */
public class ArrayMap extends Dictionary
                     implements Cloneable
{
  /** core array */
  private Object[] _array;
  /**
   * Number of mappings in use; pairs occupy _array[0.._size*2-1] and any slots after that are
   * null.
   */
  private int _size;
  /**
   * Number of extra pairs allocated when put finds the array full; the constructor rejects values
   * below 1.
   */
  private int _increment;

  /**
   * Constructs an ArrayMap with an initial capacity of 0 and an increment
   * size of 1 (see {@link ArrayMap#ArrayMap(int,int)}).
   */
  public ArrayMap()
  {
    this( 0, 1);
  }

  /**
   * Constructs an ArrayMap with the specified capacity and an increment size
   * of 1 (see {@link ArrayMap#ArrayMap(int,int)}).
   */
  public ArrayMap( int initialCapacity)
  {
    this( initialCapacity, 1);
  }

  /**
   * Constructs an ArrayMap with the specified initial capacity and increment
   * size.
   * @param initialCapacity the initial capacity of the map
   * @param capacityIncrement the amount by which the capacity is
   *        incremented when this map overflows
   * @throws IllegalArgumentException if the specified initial capacity
   *         is negative or the increment is less than 1
   */
  public ArrayMap(int initialCapacity, int capacityIncrement)
  {
    super();
    
    if (capacityIncrement < 1 || initialCapacity < 0)
    {
      throw new IllegalArgumentException();
    }

    if (initialCapacity > 0)
    {
      // Each mapping takes two slots, key then value, so a capacity of 3 allocates 6 elements.
      _array = new Object[initialCapacity*2];
    }
    _increment = capacityIncrement;
  }
  /**
   * Constructs an ArrayMap with the specified map
   * @param map the map of with which to initialize this map
   */
  public ArrayMap( Dictionary map)
  {
    if (map != null)
    {
      int count = map.size();
      if (count > 0)
      {
        // The array is filled exactly, so the first put of a new key must grow it.
        _array = new Object[count*2];
        _size = count;
        Enumeration keys = map.keys();
        int index = 0;
        while (keys.hasMoreElements())
        {
          Object key = keys.nextElement();
          _array[index++] = key;
          _array[index++] = map.get( key);
        }
      }
    }
    _increment = 1;
  }

  //
  // DICTIONARY METHODS
  //

  public Object clone()
  {
    try
    {
      ArrayMap result = (ArrayMap) super.clone();
      // Only the array is copied; keys and values are shared between the original and the clone.
      result._array = (_array == null) ? null : _array.clone();
      result._size = _size;
      result._increment = _increment;
      return result;
    }
    catch (CloneNotSupportedException cnse)
    {
      // cannot happen, this class is Cloneable
      return null;
    }
  }

  /**
   * Sums, over all mappings, the key's hash code XORed with the value's
   * hash code.
   */
  public int hashCode()
  {
    Object[] array = _array;
    if (array == null)
    {
      return 0;
    }
    int result = 0;
    int total = size()*2;
    for (int i = 0; i < total; i+=2)
    {
      Object key = array[i];
      Object value = array[i+1];
      // XOR pairs each key with its value and the sum ignores order, so two maps holding the same
      // pairs hash alike whatever their slot order.
      result += (((key == null)? 0 : key.hashCode())
                     ^((value == null)? 0 : value.hashCode()));
    }
    return result;
  }

  public boolean equals( Object o)
  {
    if (o == this)
    {
      return true;
    }

    if (!(o instanceof Dictionary))
    {
      return false;
    }
    Dictionary otherMap = (Dictionary) o;
    
    int total = size();
    if (otherMap.size() != total)
    {
      return false;
    }

    Object[] array = _array;
    
    for (int i = 0; i < total; i++)
    {
      Object thisKey = _array[i*2];
      Object thisValue = _array[i*2+1];
      Object otherValue = otherMap.get( thisKey);
      // Values compared with ==, then equals, so the map's own null slots never count as different
      // from each other.
      if (thisValue != otherValue 
            && (thisValue == null || !thisValue.equals( otherValue)))
      {
        return false;
      }
    }
    return true;
  }

  public int size()
  {
    return _size;
  }

  public boolean isEmpty()
  {
    return (_size == 0);
  }

  // The caller beware:  This objectively can cause concurrency issues.

  public Enumeration keys()
  {
    int total = _size;
    if (total == 0)
    {
      return null;
    }
    else
    {
      // Starts at the last key, (2-1)*2 = 2 for two mappings, and walks backwards two slots at a
      // time, so keys come out newest-added-last order reversed.
      return new EveryOtherEnumeration( _array, (total-1)*2);
    }
  }

  // The caller beware:  This objectively can cause concurrency issues.

  public Enumeration elements()
  {
    int total = _size;
    if (total == 0)
    {
      return null;
    }
    else
    {
      // Starts at the last value, 2*2-1 = 3 for two mappings, the odd slot after that key.
      return new EveryOtherEnumeration( _array, total*2-1);
    }
  }

  public Object get( Object key)
  {
    return getByEquality( _array, key);
  }

  public Object put( Object key, Object value)
  {
    // Null values are not stored; putting null removes the key and returns its old value.
    if (value == null)
    {
      return remove( key);
    }

    synchronized( this)
    {
      Object[] array = _array;
      Object oldValue = getByEquality( array, key);
      // A null old value means the key is absent, since null values are never stored.
      if (oldValue == null)
      {
        // Pairs fill from the front, so the first free key slot is _size*2; for 3 mappings that is
        // slot 6.
        int nextSlot = _size * 2;
        if (array != null 
            && nextSlot < array.length)
        {
          // there is room left at the end of the array
          array[nextSlot] = key;
          array[nextSlot+1] = value;
        }
        else
        {
          // need to increase the capacity
          _array = _addToArray( array, key, value, _increment);
        }

        _size++;
      }
      else
      {
        // The key exists, so the static put overwrites its value in place and returns the same
        // array.
        _array = put( array, key, value);
      }
      return oldValue;
    }
  }

  public Object remove( Object key)
  {
    synchronized( this)
    {
      // quick return
      Object[] array = _array;
      // The lookup tries identity before equality, so an identical key is found even if its equals
      // method would not match.
      Object oldValue = get( array, key);
      if (oldValue == null)
      {
        return null;
      }
    
      // remove in place, without copying the array
      remove( array, key, false);
      // Removing in place shifts later pairs down and nulls the last pair of the whole array,
      // keeping pairs packed from the front.
      _size--;
 
      return oldValue;
    }
  }

  /**
   * Adds all the mappings in the given map to this map.
   * @param newMap to add
   */
  public boolean addAll( ArrayMap newMap)
  {
    if (newMap == null)
    {
      return false;
    }
    
    Object[] newArray;
    int newTotal;
    // The size and a copy of the array are taken under the other map's lock; its pairs are read
    // afterwards from that copy.
    synchronized( newMap)
    {
      newTotal = newMap._size;
      if (newTotal == 0)
      {
        return false;
      }
      newArray = newMap._array.clone();
    }

    synchronized( this)
    {      
      if (_size == 0)
      {
        // easy, clone it and be done with it
        if (_array == null || _array.length <= newTotal * 2)
        {
          _array = newArray.clone();
        }
        else
        {
          System.arraycopy( newArray, 0, _array, 0, newTotal * 2);
        }
        _size = newTotal;
        return true;
      }
      else
      {
        // merge the new mappings one by one
        boolean changed = false;
        for (int i = 0; i < newTotal; i++)
        {
          // Changed is set when a key is newly added or an existing key got a different value.
          if (put( newArray[i*2], newArray[i*2+1]) != newArray[i*2+1])
          {
            changed = true;
          }
        }
        return changed;
      }
    }
  }

  /**
   * Removes all the mappings.
   */
  public void clear()
  {
    synchronized( this)
    {
      int total = _size;
      if (total > 0)
      {
        // Slots are nulled, not reallocated, so the capacity is kept for later puts.
        for (int i = 0, itotal = total*2; i < itotal; i++)
        {
          _array[i] = null;
        }
        _size = 0;
      }
    }
  }

  //
  // UTILITIES INVOLVING ARRAYS
  //

  /**
   * Returns the mapping associated with <i>key<b>, or <i>null<b>, if 
   * no such mapping exists.
   * @param array of key/value pairs
   * @param key to look up mapping (the associated value)
   * @return the value associated with <i>key<b>
   */
  public static Object get( Object[] array, Object key)
  {
    // look up by identity first, then by equality
    Object result = getByIdentity( array, key);

    // Falls back to equality only when identity finds nothing.
    return (result != null)? result : getByEquality( array, key);
  }

  public static Object getByIdentity( Object[] array, Object key)
  {
    if (array != null)
    {
      for (int i = 0, total = array.length; i < total; i+=2)
      {
        if (array[i] == key)
        {
          return array[i+1];
        }
      }
    }
    return null;
  }

  public static Object getByEquality( Object[] array, Object key)
  {
    if (array != null)
    {
      for (int i = 0, total = array.length; i < total; i+=2)
      {
        Object akey = array[i];
        // A null key slot marks the end of the used pairs, so the search stops there.
        if (akey != null)
        {
          if (akey.equals( key))
          {
            return array[i+1];
          }
        }
        else
        {
          // a null in mapping implies the end of the full list
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Trivial map data structure that unfortunately doesn't give good 
   * performance with large numbers of entries.  This implementation
   * <i>doesn't <i>throw a NPE if the key or value is null!  Most
   * client code would need to more specific to ensure significant
   * bugs don't result.
   * @param array over which the operation should take place
   */
  public static Object[] put( Object[] array, Object key, Object value)
  {
    if (array != null)
    {
      for (int i = 0, total = array.length; i < total; i+=2)
      {
        Object k = array[i];
        // The test matches a null key by identity, so this can also find the first empty slot of a
        // part-full array and write into it.
        if ((k != null && k.equals( key)) || k == key)
        {
          array[i+1] = value;
          return array;
        }
      }
    }

    // key not found: add a new mapping at the front of a new array
    return _addToArray( array, key, value, 1);
  }

  /**
   * Returns a copy of the array without the mapping for the key.
   * @param array to remove
   * @param key identifying the mapping to remove
   */
  public static Object[] remove( Object[] array, Object key)
  {
    return remove( array, key, true);
  }

  public static Object[] remove( Object[] array, Object key, boolean copy)
  {
    if (array != null)
    {
      for (int i = 0, total = array.length; i < total; i+=2)
      {
        Object k = array[i];
        if ((k != null && k.equals( key)) || k == key)
        {
          Object[] newArray = array;
          if (copy)
          {
            // The copy is one pair shorter; for length 6 and a match at 2, slots 0..1 and 4..5 are
            // kept.
            newArray = new Object[total - 2];
            System.arraycopy( array, 0, newArray, 0, i);
          }
          // Shifts the pairs after the match down by two; in place, the last pair then appears
          // twice until cleared below.
          System.arraycopy( array, i+2, newArray, i, total - i - 2);
          // clear the vacated last pair when removing in place
          if (!copy)
          {
            array[total-1] = null; // the last element is always the value
            array[total-2] = null;
          }
          return newArray;
        }
      }
    }

    return array;
  }

  public static Enumeration getKeys( Object[] array)
  {
    if (array == null)
    {
      return null;
    }

    // Starts from the last key slot; an empty array gives -2, so no elements are returned.
    return new EveryOtherEnumeration( array, array.length-2);
  }

  public static Enumeration getValues( Object[] array)
  {
    if (array == null)
    {
      return null;
    }

    return new EveryOtherEnumeration( array, array.length-1);
  }
  
  private static Object[] _addToArray( Object[] oldArray, Object key, Object value, int capacity)
  {
    int oldLength = 0;
    Object[] newArray = null;
    if (oldArray != null)
    {
      oldLength = oldArray.length;
      // Grows by capacity pairs; the new pair takes slots 0 and 1 and the old content starts at
      // slot 2, so for a capacity above 1 the spare null slots come at the end.
      newArray = new Object[oldLength + 2*capacity];
      System.arraycopy( oldArray, 0, newArray, 2, oldLength);
    }
    else
    {
      newArray = new Object[2*capacity];
    }
    newArray[0] = key;
    newArray[1] = value;
    return newArray;
  }
}
