package oracle.ewt.iterator;

import java.util.NoSuchElementException;

import oracle.bali.share.util.IntegerUtils;

/**
 * Iterate over numbers INCLUDING the lower limit. If you say
 * isIteratingForward(), the lower limit will be included. For
 * explanation about the semantics of <tt>isIteratingForward</tt>,
 * <tt>nextElement</tt>, and <tt>hasMoreElements</tt>, see {@link
 * Iterator}.
 *
 */
public class NumericIterator implements Iterator
{
  /**
   * The iterator starts at the lower limit, moving forward. The first step returns the starting
   * value itself rather than the one after it.
   */
  public NumericIterator(Range range)
  {
    if (range == null)
      throw new NullPointerException();

    _range = range;
    _forward = true;
    // Starts at the lower limit in either direction, so reversing without calling setValue yields
    // only that one value.
    _count = range.getLowerLimit();
    _iteratedOnce = false;
  }

  /**
   * Get the range of values over which this iterator is iterating.
   */
  public Range getRange()
  {
    return _range;
  }

  /**
   * Directly set the current value of the iterator without advancing
   * to that value. The value must be within {@link #getRange range}
   * of this iterator.
   */
  public void setValue(int value)
  {
    if (!getRange().inRange(value))
      throw new IllegalArgumentException();

    _count = value;
    // Resets the first-step flag, so the next step returns this value.
    _iteratedOnce = false;
  }

  /**
   * Get the current value of the iterator. Before the first step this
   * is the starting value, which the first step returns itself.
   */
  public int getValue()
  {
    return _count;
  }

  /**
   * Advances the iterator to the next <tt>Object</tt> based on the
   * iteration behavior. The value of the returned <tt>Object</tt> is
   * computed as {@link #getValue current value} plus the iteration
   * increment. If no such value can be found, a
   * <tt>NoSuchElementException</tt> is thrown. Internally, an
   * instance of <tt>Integer</tt> is returned.
   *
   * @see #skip(int)
   */
  public final Object nextElement()
  {
    return skip(1);
  }

  /**
   * Set whether or not this iterator iterates forward from the start
   * address, or in reverse order from the start address.
   */
  public void setIteratingForward(boolean forward)
  {
    _forward = forward;
  }

  /**
   * Return the current state of this iterator. If the Iterator is
   * iterating from the start to the end, this returns true. If it is
   * iterating from the end to the beginning, this returns false.
   */
  public boolean isIteratingForward()
  {
    return _forward;
  }

  /**
   * Can this iterator iterate over at least one more element?
   */
  public final boolean hasMoreElements()
  {
    return remainingElements(1) == 1;
  }

  /**
   * Advances the iterator to a different element based on the
   * iteration behavior. The default is to move to the nextValue
   * element. If no value can be found, a <tt>NoSuchElementException</tt>
   * will be thrown.
   *
   * @param increment Signed increase to value.
   * @return
   *     A new value from value iterator.
   * @exception
   *     NoSuchElementException
   *      if there is no next element
   * @see NumericIterator#nextElement()
   */
  public Object skip(int increment)
  {
    // A zero increment returns the current value without moving and without using up the first
    // step.
    if (increment == 0)
      return IntegerUtils.getInteger(_count);

    isIteratingForward();

    // Moves only if the whole increment fits. For example, with range 0..9 and a fresh iterator,
    // skip(3) sees 3 remaining, spends one step on the start value, and leaves the count at 2: the
    // elements are 0, 1 and 2.
    if (remainingElements(increment) == increment)
    {
      if (!_iteratedOnce)
      {
        // The first step counts the starting value itself
        _iteratedOnce = true;
        increment--;
      }

      if (isIteratingForward())
        _count += increment;
      else
        _count -= increment;

      return IntegerUtils.getInteger(_count);
    }
    else
    {
      // Not enough elements remain for this increment
      throw new NoSuchElementException();
    }
  }

  /**
   * The total number of remaining elements to be returned by this
   * iterator. The prospectiveIncrement is the hypothetical increment
   * to be applied to the iterator (if it were applied). For example,
   * if there are four elements remaining and the current increment is
   * +1, you would call <tt>remainingElements(4)</tt> to see how many
   * remaining elements are returned by the iterator with a
   * hypothetical increment of 4. This is negative for a negative
   * increment, counting the elements in the opposite direction.
   * @see #hasMoreElements()
   */
  public int remainingElements(int prospectiveIncrement)
  {
    if (prospectiveIncrement == 0)
      return 0;

    if (prospectiveIncrement < 0)
    {
      // Count in the opposite direction, then restore the direction
      boolean oldDir = isIteratingForward();
      setIteratingForward(!oldDir);

      prospectiveIncrement = -prospectiveIncrement;
      // The count is taken in the reversed direction and negated, so a negative increment returns
      // a negative result.
      int remainder = -remainingElements(prospectiveIncrement);

      setIteratingForward(oldDir);
      return remainder;
    }

    int count = _count;
    Range range = _range;

    int remainder;
    if (isIteratingForward())
      remainder = range.getUpperLimit() - count;
    else
      remainder = count - range.getLowerLimit();
    // Before the first step, the current value itself still counts as remaining.
    if (!_iteratedOnce)
      ++remainder;
    // Capped at the requested increment, so callers can test for equality. For example, with range
    // 0..9, the count at 7 and moving forward, remainingElements(4) returns 2.
    if (prospectiveIncrement < remainder)
      remainder = prospectiveIncrement;

    return remainder;
  }

  /** The limits within which we iterate */
  private Range _range;

  /** The direction in which we are iterating */
  private boolean _forward;

  /** The current value */
  private int _count;

  /** did we get the first value already? */
  private boolean _iteratedOnce;
}
