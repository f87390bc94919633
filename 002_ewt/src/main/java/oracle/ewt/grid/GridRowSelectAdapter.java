package oracle.ewt.grid;

/**
 * Adapter class for the GridRowSelectListener interface.
 *
 * Use this class to create a listener class without stubbing out
 * methods that aren't needed. Extend this class and override the methods
 * which are interesting.
 *
 */
abstract public class GridRowSelectAdapter
  implements GridRowSelectListener
{
  /**
   * Does nothing; subclasses override only the selection notifications they need.
   */
  public void rowSelecting(GridEvent e)
  {
  }

  public void rowSelected(GridEvent e)
  {
  }

  public void rowDeselecting(GridEvent e)
  {
  }

  public void rowDeselected(GridEvent e)
  {
  }
}
