package oracle.ewt.grid;

/**
 * Adapter class for the GridColSelectListener interface.
 *
 * Use this class to create a listener class without stubbing out
 * methods that aren't needed. Extend this class and override the methods
 * which are interesting.
 *
 */
abstract public class GridColSelectAdapter
  implements GridColSelectListener
{
  /**
   * Does nothing; subclasses override only the selection notifications they need.
   */
  public void columnSelecting(GridEvent e)
  {
  }

  public void columnSelected(GridEvent e)
  {
  }

  public void columnDeselecting(GridEvent e)
  {
  }

  public void columnDeselected(GridEvent e)
  {
  }
}
