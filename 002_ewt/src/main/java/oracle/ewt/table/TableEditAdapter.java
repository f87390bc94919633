package oracle.ewt.table;

/**
 * Empty bodies for both callbacks, so subclasses override only the edit event they need.
 */
public abstract class TableEditAdapter
  implements TableEditListener
{
  /**
   * @param event A TableEvent instance
   */
  public void cellEditing(TableEvent event) { }

  /**
   * @param event A TableEvent instance
   */
  public void cellEdited(TableEvent event) { }
}
