package oracle.ewt.dataSource;

import java.util.Enumeration;

import oracle.ewt.event.ListenerManager;

/**
 * Abstract class that provides an implementation of the listener
 * management methods of the <code>TwoDDataSource</code> interface.
 * <p>
 **/
public abstract class AbstractTwoDDataSource
  implements TwoDDataSource
{
  /**
   * Returns the number of columns underlying the data source.
   * <p>
   * @return the number of columns underlying the data source
   **/
  @Override
  public abstract int getColumnCount();

  /**
   * Returns the number of rows underlying the data source.
   * <p>
   * @return the number of rows underlying the data source
   **/
  @Override
  public abstract int getRowCount();

  /**
   * Returns the data for the cell at the specified column and row.
   * <p>
   * @param column the desired column
   * @param row the desired row
   * @return the data for the cell
   **/
  @Override
  public abstract Object getData(int column, int row);

  /**
   * Sets the data in the cell at the specified column and row.
   * <p>
   * @param column the desired column
   * @param row the desired row
   * @param data the new data for the cell
   **/
  @Override
  public abstract void setData(int column, int row, Object data);


  /**
   * Adds the specified listener to this data source.
   * <p>
   * @param listener the listener to be added.
   **/
  @Override
  public void addDataSourceListener(TwoDDataSourceListener listener)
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
  public void removeDataSourceListener(TwoDDataSourceListener listener)
  {
    if (_manager != null)
    {
      _manager.removeListener(listener);
    }
  }


  /**
   * Fires off a row or column data source event of the specified
   * type with the specified affected region.
   * <p>
   * Nothing is fired when the count is zero.
   **/
  protected void fireDataSourceEvent(int id, int start, int count)
  {
    // An empty range is not reported, so listeners never see a zero-count row or column event.
    if (count != 0)
    {
      _deliverEvent(new TwoDDataSourceEvent(this, id, start, count));
    }
  }

  /**
   * Fires off a cell data source event of the specified type with
   * the specified affected region.
   * <p>
   * Nothing is fired when either countX or countY is zero.
   **/
  protected void fireDataSourceEvent(
    int id, int x, int countX, int y, int countY
  )
  {
    // A cell region with no width or no height covers no cells and is not reported.
    if (countX != 0 && countY != 0)
    {
      _deliverEvent(
        new TwoDDataSourceEvent(this, id, x, countX, y, countY)
      );
    }
  }


  /**
   * Dispatches by the event id: 2001 to 2003 go to column callbacks, 2004 to 2006 to row callbacks
   * and 2007 to the cell callback. Unknown ids reach no listener.
   */
  private void _deliverEvent(TwoDDataSourceEvent e)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    switch (e.getID())
    {
      case 2001: // columns added
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            columnsAdded(e);
        }
        break;

      case 2002: // columns removed
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            columnsRemoved(e);
        }
        break;

      case 2003: // columns invalidated
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            invalidateColumns(e);
        }
        break; 

      case 2004: // rows added
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            rowsAdded(e);
        }
        break;

      case 2005: // rows removed
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            rowsRemoved(e);
        }
        break;

      case 2006: // rows invalidated
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            invalidateRows(e);
        }
        break;

      case 2007: // cells invalidated
        while (listeners.hasMoreElements())
        {
          ((TwoDDataSourceListener) listeners.nextElement()).
            invalidateCells(e);
        }
        break;
    }
  }


  private ListenerManager _manager;
}
