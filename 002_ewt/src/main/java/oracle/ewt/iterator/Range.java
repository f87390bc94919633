package oracle.ewt.iterator;

/**
 * The integers from a lower to an upper limit, both included.
 */
public class Range
{
  public Range(int lowerLimit, int upperLimit)
  {
    _lower = lowerLimit;
    _upper = upperLimit;
  }

  public int getLowerLimit()
  {
    return _lower;
  }

  public int getUpperLimit()
  {
    return _upper;
  }

  /**
   * Returns true if the value lies between the limits.
   */
  public boolean inRange(int value)
  {
    return (value >= _lower) && (value <= _upper);
  }

  private int _lower;
  private int _upper;
}
