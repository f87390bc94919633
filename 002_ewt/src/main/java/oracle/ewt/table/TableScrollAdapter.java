package oracle.ewt.table;

/**
 * An abstract adapter class for receiving table scroll events.
 * The methods in this class are empty. This class is provided as a
 * convenience for easily creating listeners by extending this class
 * and overriding only the methods of interest.
 * @see TableScrollListener
 */
public abstract class TableScrollAdapter
  implements TableScrollListener
{

  /**
   * Invoked when first visible column is being changed.
   * Subclasses of TableScrollAdapter should overrides
   * the methods it is interested in.
   * @see TableScrollListener
   */
  public void columnScrolling(TableEvent e)
  {
  }

  /**
   * Invoked when first visible row is being changed.
   * Subclasses of TableScrollAdapter should overrides
   * the methods it is interested in.
   * @see TableScrollListener
   */
  public void rowScrolling(TableEvent e)
  {
  }

  /**
   * Invoked when first visible column has been changed.
   * Subclasses of TableScrollAdapter should overrides
   * the methods it is interested in.
   * @see TableScrollListener
   */
  public void columnScrolled(TableEvent e)
  {
  }

  /**
   * Invoked when first visible row has been changed.
   * Subclasses of TableScrollAdapter should overrides
   * the methods it is interested in.
   * @see TableScrollListener
   */
  public void rowScrolled(TableEvent e)
  {
  }
}
