package oracle.ewt.table;

/**
 * An abstract adapter class for receiving table row selection events.
 * The methods in this class are empty. This class is provided as a
 * convenience for easily creating listeners by extending this class
 * and overriding only the methods of interest.
 * @see TableRowSelectListener
 */
public abstract class TableRowSelectAdapter
  implements TableRowSelectListener
{

  /**
   * Invoked when a row is being selected.
   * Subclasses of TableRowSelectAdapter should overrides
   * the methods it is interested in.
   * @see TableRowSelectListener
   */
  public void rowSelecting(TableEvent e)
  {
  }

  /**
   * Invoked when a row has been selected.
   * Subclasses of TableRowSelectAdapter should overrides
   * the methods it is interested in.
   * @see TableRowSelectListener
   */
  public void rowSelected(TableEvent e)
  {
  }

  /**
   * Invoked when a row is being deselected.
   * Subclasses of TableRowSelectAdapter should overrides
   * the methods it is interested in.
   * @see TableRowSelectListener
   */
  public void rowDeselecting(TableEvent e)
  {
  }

  /**
   * Invoked when a row has been deselected.
   * Subclasses of TableRowSelectAdapter should overrides
   * the methods it is interested in.
   * @see TableRowSelectListener
   */
  public void rowDeselected(TableEvent e)
  {
  }
}
