package oracle.ewt.grid;

/**
 * Adapter class for the GridScrollListener interface.
 */
abstract public class GridScrollAdapter
  implements GridScrollListener
{
  /**
   * Called before the grid is scrolled.
   */
  public void columnScrolling(GridEvent e)
  {
  }

  /**
   * Called before the grid is scrolled.
   */
  public void rowScrolling(GridEvent e)
  {
  }

  /**
   * Called after the grid is scrolled.
   */
  public void columnScrolled(GridEvent e)
  {
  }

  /**
   * Called after the grid is scrolled.
   */
  public void rowScrolled(GridEvent e)
  {
  }
}
