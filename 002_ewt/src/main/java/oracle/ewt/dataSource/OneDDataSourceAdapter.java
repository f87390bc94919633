package oracle.ewt.dataSource;

/**
 * An adapter class that provides default implementations of
 * the OneDDataSourceListener interface. 
 **/
public class OneDDataSourceAdapter 
  implements OneDDataSourceListener
{
  /**
   * Items were added to the data source.  Does nothing by default.
   * @param e the event
   **/
  @Override
  public void itemsAdded(OneDDataSourceEvent e)
  {
  }


  /**
   * Items were removed from the data source.  Does nothing by
   * default.
   * @param e the event
   **/
  @Override
  public void itemsRemoved(OneDDataSourceEvent e)
  {
  }


  /**
   * Items in the data source were invalidated.  Does nothing by
   * default.
   * @param e the event
   **/
  @Override
  public void invalidateItems(OneDDataSourceEvent e)
  {
  }

}
