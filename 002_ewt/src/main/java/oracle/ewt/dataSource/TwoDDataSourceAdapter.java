package oracle.ewt.dataSource;

/**
 * Provides a default implementation for all of the
 * methods of the TwoDDataSourceListener.
 **/
public class TwoDDataSourceAdapter 
  implements TwoDDataSourceListener
{
  /**
   * Callback used to notify listeners of a data 
   * change that occurred when rows were added to
   * the data source.
   * <p>
   * @param e event data
   **/
  @Override
  public void rowsAdded(TwoDDataSourceEvent e)
  { }

  /**
   * Callback used to notify listeners of a data 
   * change that occurred when rows were removed
   * from the data source.
   * <p>
   * @param e event data
   **/
  @Override
  public void rowsRemoved(TwoDDataSourceEvent e)
  { }

  /**
   * Callback to notify listeners that one or more 
   * rows in the data source has changed.
   * <p>
   * @param e event data
   **/
  @Override
  public void invalidateRows(TwoDDataSourceEvent e)
  { }

  /**
   * Callback used to notify listeners of a data 
   * change that occurred when columns were added to
   * the data source.
   * <p>
   * @param e event data
   **/
  @Override
  public void columnsAdded(TwoDDataSourceEvent e) 
  { }

  /**
   * Callback used to notify listeners of a data 
   * change that occurred when columns were removed
   * from the data source.
   * <p>
   * @param e event data
   **/
  @Override
  public void columnsRemoved(TwoDDataSourceEvent e)
  { }

  /**
   * Callback to notify listeners that one or more 
   * columns in the data source has changed.
   * <p>
   * @param e event data
   **/
  @Override
  public void invalidateColumns(TwoDDataSourceEvent e)
  { }


  /**
   * Callback to notify listeners that one or more 
   * cells in the data source has changed.
   * <p>
   * @param e event data
   **/
  @Override
  public void invalidateCells(TwoDDataSourceEvent e)
  { }

}
