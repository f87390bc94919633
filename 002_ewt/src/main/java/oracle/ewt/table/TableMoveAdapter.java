package oracle.ewt.table;

/**
 * An abstract adapter class for
 * receiving table column and row move events.
 * The methods in this class are empty, this class is provided as a
 * convenience for easily creating listeners by extending this class
 * and overriding only the methods of interest.
 * @see TableMoveListener
 */
public abstract class TableMoveAdapter
  implements TableMoveListener
{

  /**
   * Invoked when a column is being moved.
   * Subclasses of TableMoveAdapter should overrides
   * the methods it is interested in.
   * @see TableMoveListener
   */
  public void columnMoving(TableEvent e)
  {
  }

  /**
   * Invoked when a column has been moved.
   * Subclasses of TableMoveAdapter should overrides
   * the methods it is interested in.
   * @see TableMoveListener
   */
  public void columnMoved(TableEvent e)
  {
  }

  /**
   * Invoked when a row is being moved.
   * Subclasses of TableMoveAdapter should overrides
   * the methods it is interested in.
   * @see TableMoveListener
   */
  public void rowMoving(TableEvent e)
  {
  }

  /**
   * Invoked when a row has been moved.
   * Subclasses of TableMoveAdapter should overrides
   * the methods it is interested in.
   * @see TableMoveListener
   */
  public void rowMoved(TableEvent e)
  {
  }
}
