package oracle.ewt.grid;

/**
 * Adapter class for the GridFocusListener interface.
 */
abstract public class GridFocusAdapter
  implements GridFocusListener
{
  /**
   * Called before the specified cell gets the focus.
   * @param e The associated GridEvent.
   */
  public void focusCellChanging(GridEvent e)
  {
  }

  /**
   * Called after the specified cell gets the focus.
   * @param e The associated GridEvent.
   */
  public void focusCellChanged(GridEvent e)
  {
  }
}
