package oracle.ewt.grid;

/**
 * Adapter class for the GridCellSelectListener interface.
 *
 * Use this class to create a listener class without stubbing out
 * methods that aren't needed. Extend this class and override the methods
 * which are interesting.
 *
 */
abstract public class GridCellSelectAdapter
  implements GridCellSelectListener
{
  /**
   * Does nothing; subclasses override only the selection notifications they need.
   */
  public void cellSelecting(GridEvent e)
  {
  }

  public void cellSelected(GridEvent e)
  {
  }

  public void cellDeselecting(GridEvent e)
  {
  }

  public void cellDeselected(GridEvent e)
  {
  }
}
