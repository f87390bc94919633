package oracle.ewt.dataSource;

import java.util.Enumeration;

import oracle.ewt.event.ListenerManager;

/**
 * Abstract class that provides an implementation of the listener
 * management methods of the <code>OneDDataSource</code> interface.
 * <p>
 **/
public abstract class AbstractOneDDataSource
  implements OneDDataSource
{
  /**
   * Returns the number of items underlying the data source.
   * <p>
   * @return the number of items underlying the data source
   **/
  @Override
  public abstract int getItemCount();

  /**
   * Returns the data for the item at the specified index.
   * <p>
   * @param index the index of the desired data
   * @return the data for the item at the specified index
   **/
  @Override
  public abstract Object getData(int index);

  /**
   * Sets the data for the item at the specified index.
   * <p>
   * @param index the index of the desired data
   * @param data the new data for the item at the specified index
   **/
  @Override
  public abstract void setData(int index, Object data);


  /**
   * Adds the specified listener to this data source.
   * <p>
   * @param listener the listener to be added.
   **/
  @Override
  public void addDataSourceListener(OneDDataSourceListener listener)
  {
    // The manager is created on the first add, so a source nobody listens to never allocates one.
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
   * Fires off a data source event of the specified type with the
   * specified affected region.
   **/
  protected void fireDataSourceEvent(int id, int start, int count)
  {
    // With no listener ever added there is nothing to notify, so no event object is built.
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    // One event instance is shared by every listener for this firing.
    OneDDataSourceEvent e =
      new OneDDataSourceEvent(this, id, start, count);

    // Only ids 2001 to 2003 reach listeners; any other id builds the event and then drops it
    // silently.
    switch (id)
    {
      case 2001: // items added
        while (listeners.hasMoreElements())
        {
          ((OneDDataSourceListener) listeners.nextElement()).
            itemsAdded(e);
        }
        break;

      case 2002: // items removed
        while (listeners.hasMoreElements())
        {
          ((OneDDataSourceListener) listeners.nextElement()).
            itemsRemoved(e);
        }
        break;

      case 2003: // items invalidated
        while (listeners.hasMoreElements())
        {
          ((OneDDataSourceListener) listeners.nextElement()).
            invalidateItems(e);
        }
        break;
    }
  }


  private ListenerManager _manager;
}
