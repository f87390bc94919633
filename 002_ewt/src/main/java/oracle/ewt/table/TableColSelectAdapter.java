package oracle.ewt.table;

/**
 * Empty bodies for every callback, so subclasses override only the column selection events they
 * need.
 */
public abstract class TableColSelectAdapter
  implements TableColSelectListener
{
  /**
   * @param event A TableEvent instance.
   */
  public void columnSelecting(TableEvent event) { }

  public void columnSelected(TableEvent event) { }

  /**
   * @param event A TableEvent instance.
   */
  public void columnDeselecting(TableEvent event) { }

  public void columnDeselected(TableEvent event) { }
}
