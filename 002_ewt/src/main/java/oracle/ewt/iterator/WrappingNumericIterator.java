package oracle.ewt.iterator;

/**
 * A NumericIterator that never runs out: past one limit of its range it goes
 * on from the other limit.
 */
public class WrappingNumericIterator extends NumericIterator
{
  public WrappingNumericIterator(Range range)
  {
    super(range);
  }

  @Override
  public int remainingElements(int prospectiveIncrement)
  {
    Range range = getRange();
    if (range.getUpperLimit() < range.getLowerLimit())
      return super.remainingElements(prospectiveIncrement);
    return prospectiveIncrement;
  }

  @Override
  public Object skip(int increment)
  {
    Range range = getRange();
    int lower = range.getLowerLimit();
    int size = range.getUpperLimit() - lower + 1;
    if ((increment == 0) || (size <= 0) ||
        (super.remainingElements(increment) == increment))
      return super.skip(increment);

    // Before the first step the current value itself is the first element.
    int value = getValue();
    boolean forward = isIteratingForward();
    int ahead = forward ? (range.getUpperLimit() - value) : (value - lower);
    if (super.remainingElements(Integer.MAX_VALUE) > ahead)
      increment = (increment > 0) ? increment - 1 : increment + 1;

    int target = value - lower + (forward ? increment : -increment);
    setValue(lower + Math.floorMod(target, size));
    // The value just set is the element reached.
    return super.skip(1);
  }
}
