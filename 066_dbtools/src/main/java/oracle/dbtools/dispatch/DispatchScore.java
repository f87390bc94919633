package oracle.dbtools.dispatch;

/**
 * Represents a measure of how well a dispatchable item is suited to its request.
 */
public interface DispatchScore extends Comparable<DispatchScore> {


  /**
   * Determines if this can be dispatched to.
   * 
   * @return true if this can be used.
   */
  boolean isMatch();

  /**
   * Compare this to another score. This is used to determine which dispatcher
   * is likely to be the best match for the request.
   */
  @Override
  public int compareTo(DispatchScore o);
  
  /**
   * Shared score for "no match". Its compareTo returns 0 against another CannotDispatch and
   * Integer.MIN_VALUE against any other score.
   */
  public static final DispatchScore CANNOT_DISPATCH = new CannotDispatch();
  
  static final class CannotDispatch implements DispatchScore {

    private CannotDispatch(){}

    @Override
    public boolean isMatch() {
      return false;
    }

    @Override
    public int compareTo(DispatchScore o) {
      if (o instanceof CannotDispatch) return 0;
      return Integer.MIN_VALUE;
    }
  }
}
