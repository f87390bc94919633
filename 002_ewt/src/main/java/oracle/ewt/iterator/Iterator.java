package oracle.ewt.iterator;

import java.util.Enumeration;

/**
 * An enumeration that can run forwards or backwards and move by more than
 * one element at a time.
 */
public interface Iterator extends Enumeration
{
  public void setIteratingForward(boolean forward);

  public boolean isIteratingForward();

  /**
   * Moves by <code>increment</code> elements (against the direction when
   * negative) and returns the element reached.
   */
  public Object skip(int increment);

  /**
   * Returns how many of <code>prospectiveIncrement</code> elements remain,
   * at most <code>prospectiveIncrement</code>.
   */
  public int remainingElements(int prospectiveIncrement);
}
