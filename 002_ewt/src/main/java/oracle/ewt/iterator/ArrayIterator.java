package oracle.ewt.iterator;

/**
 * An iterator that will iterate over an Object[]. This class provides
 * a bridge between the array world and the world in which arrays are
 * inaccessible.
 * @see NumericIterator
 */
public class ArrayIterator implements Iterator
{
  /**
   * Create an iterator over the array.
   * @param array The array to iterate over.
   * @param wrapping Whether or not to wrap the array.
   */
  public ArrayIterator(Object[] array,
                       boolean wrapping)
  {
    _array = array;
    _wrap = wrapping;

    // The range covers indices 0 through length-1, so an empty array gives the range (0, -1). A
    // null array throws a NullPointerException here.
    Range range = new Range(0, array.length - 1);
    if (wrapping)
      _numeric = new WrappingNumericIterator(range);
    else
      _numeric = new NumericIterator(range);
  }

  /**
   * Get the array that this object is iterating over.
   */
  public Object[] getArray()
  {
    return _array;
  }

  /**
   * Return whether or not this iterator is iterating over a wrapping
   * range.
   */
  public boolean isWrapping()
  {
    return _wrap;
  }

  /**
   * Set the zero-based index within the array to return.
   * @exception ArrayIndexOutOfBoundsException
   *     if the index lies outside the array
   */
  public void setIndex(int index)
  {
    // The index is checked against the array before it reaches the numeric iterator, which also
    // checks its range.
    if ((index >= 0) && (index < _array.length))
      _numeric.setValue(index);
    else
      throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * Return the current index being iterated over.
   */
  public int getIndex()
  {
    return _numeric.getValue();
  }

  /**
   * Advance the iterator along the range and return the next element.
   * We form the next element based on the range of this iterator.
   */
  public Object nextElement()
  {
    // The numeric iterator yields Integer indices, and each one is looked up in the array.
    return _array[((Integer) _numeric.nextElement()).intValue()];
  }

  /**
   * Set whether or not this iterator iterates forward from the start
   * address, or in reverse order from the start address.
   */
  public void setIteratingForward(boolean forward)
  {
    _numeric.setIteratingForward(forward);
  }

  /**
   * Return the current state of this iterator. If the Iterator is
   * iterating from the start to the end, this returns true. If it is
   * iterating from the end to the beginning, this returns false.
   */
  public boolean isIteratingForward()
  {
    return _numeric.isIteratingForward();
  }

  /**
   * Can this iterator iterate over at least one more element?
   */
  public boolean hasMoreElements()
  {
    return _numeric.hasMoreElements();
  }

  /**
   * Advances the iterator to a different element based on the
   * iteration behavior. The default is to move to the nextValue
   * element. If no value can be found, throw a NoSuchElementException.
   *
   * @see NumericIterator#nextElement()
   */
  public Object skip(int increment)
  {
    // A negative increment moves against the current direction. The same first-step rule as
    // NumericIterator applies.
    return _array[((Integer) _numeric.skip(increment)).intValue()];
  }

  /**
   * The total number of remaining elements to be returned by this
   * iterator. The prospectiveIncrement is the hypothetical increment
   * to be applied to the iterator (if it were applied). For example,
   * if there are four elements remaining and the current increment is
   * +1, you would call <tt>remainingElements(4)</tt> to see how many
   * remaining elements are returned by the iterator with a
   * hypothetical increment of 4.  This is negative for a negative
   * increment, counting the elements in the opposite direction.
   *
   * @see #hasMoreElements()
   */
  public int remainingElements(int prospectiveIncrement)
  {
    // Counts indices, which map one-to-one onto array elements.
    return _numeric.remainingElements(prospectiveIncrement);
  }

  private Object[] _array;
  private NumericIterator _numeric;
  private boolean _wrap;
}
