package oracle.ewt.table;

/**
 * Empty bodies for both callbacks, so subclasses override only the focus event they need.
 */
public abstract class TableFocusAdapter
  implements TableFocusListener
{
  /**
   * @param event A TableEvent instance.
   */
  public void focusCellChanging(TableEvent event) { }

  /**
   * @param event A TableEvent instance.
   */
  public void focusCellChanged(TableEvent event) { }
}
