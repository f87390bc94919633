package oracle.ewt.table;

/**
 * Empty bodies for every callback, so subclasses override only the cell selection events they
 * need.
 */
public abstract class TableCellSelectAdapter
  implements TableCellSelectListener
{
  /**
   * @param event A TableEvent instance.
   */
  public void cellSelecting(TableEvent event) { }

  public void cellSelected(TableEvent event) { }

  /**
   * @param event A TableEvent instance.
   */
  public void cellDeselecting(TableEvent event) { }

  public void cellDeselected(TableEvent event) { }
}
