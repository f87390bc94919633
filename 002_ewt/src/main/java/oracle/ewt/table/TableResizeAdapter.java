package oracle.ewt.table;

/**
 * An abstract adapter class for
 * receiving table column and row resize events.
 * The methods in this class are empty, this class is provided as a
 * convenience for easily creating listeners by extending this class
 * and overriding only the methods of interest.
 * @see TableResizeListener
 */
public abstract class TableResizeAdapter
  implements TableResizeListener
{
  /**
   * Invoked when a column is being resized.
   * Subclasses of TableResizeAdapter should overrides
   * the methods it is interested in.
   * @see TableResizeListener
   */
  public void columnResizing(TableEvent e)
  {
  }

  /**
   * Invoked when a column has been resized.
   * Subclasses of TableResizeAdapter should overrides
   * the methods it is interested in.
   * @see TableResizeListener
   */
  public void columnResized(TableEvent e)
  {
  }

  /**
   * Invoked when a row is being resized.
   * Subclasses of TableResizeAdapter should overrides
   * the methods it is interested in.
   * @see TableResizeListener
   */
  public void rowResizing(TableEvent e)
  {
  }

  /**
   * Invoked when a row has been resized.
   * Subclasses of TableResizeAdapter should overrides
   * the methods it is interested in.
   * @see TableResizeListener
   */
  public void rowResized(TableEvent e)
  {
  }
}
