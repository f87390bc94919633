package oracle.ewt.dataSource;

import java.util.Enumeration;

import oracle.ewt.event.ListenerManager;

/**
 * A <code>OneDDataSource</code> which will merely return undefined
 * values for each element but will behave as if it had real data.
 **/
public class NullOneDDataSource implements OneDDataSource
{
  /**
   * Creates a new NullOneDDataSource with the specified initial
   * number of items.
   * <p>
   * @param initialItemCount the number of items in the data source
   **/
  public NullOneDDataSource(int initialItemCount)
  {
    // No range check is made; a negative count is stored as given.
    _itemCount = initialItemCount;
  }

  /**
   * Returns the number of items underlying the data source.
   * <p>
   * @return the number of items underlying the data source
   **/
  @Override
  public int getItemCount()
  {
    return _itemCount;
  }

  /**
   * Always returns <code>null</code>; this data source holds no data.
   * <p>
   * @param index the index of the desired data
   * @return <code>null</code>
   **/
  @Override
  public Object getData(int index)
  {
    return null;
  }

  /**
   * Does nothing; this data source holds no data.
   * <p>
   * @param index the index of the desired data
   * @param data the new data for the item at the specified index
   **/
  @Override
  public void setData(int index, Object data)
  {
  }

  /**
   * Adds the specified listener to this data source.
   * <p>
   * @param listener the listener to be added.
   **/
  @Override
  public void addDataSourceListener(OneDDataSourceListener listener)
  {
    if (_manager == null)
    {
      _manager = new ListenerManager();
    }

    _manager.addListener(listener);
  }

  /**
   * Removes the specified listener from this data source.
   * <p>
   * @param listener the listener to be removed.
   **/
  @Override
  public void removeDataSourceListener(OneDDataSourceListener listener)
  {
    if (_manager != null)
    {
      _manager.removeListener(listener);
    }
  }

  /**
   * Adds items to the data source.
   * <p>
   * @param index the index at which to add the items
   * @param number the number of items to add
   **/
  public void addItems(int index, int number)
  {
    // The count changes before listeners run, so they see the new size. Nothing checks that the
    // index lies within the range.
    _itemCount += number;

    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    OneDDataSourceEvent e =
      new OneDDataSourceEvent(this,
                              2001,
                              index, number);
    while (listeners.hasMoreElements())
    {
      ((OneDDataSourceListener) listeners.nextElement()).
        itemsAdded(e);
    }
  }


  /**
   * Removes items from the data source.
   * <p>
   * @param index the index at which to remove the items
   * @param number the number of items to remove
   **/
  public void removeItems(int index, int number)
  {
    // Nothing prevents the count from going negative when more items are removed than exist.
    _itemCount -= number;

    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    OneDDataSourceEvent e =
      new OneDDataSourceEvent(this,
                              2002,
                              index, number);
    while (listeners.hasMoreElements())
    {
      ((OneDDataSourceListener) listeners.nextElement()).
        itemsRemoved(e);
    }

  }


  private ListenerManager _manager;
  private int _itemCount;
}
